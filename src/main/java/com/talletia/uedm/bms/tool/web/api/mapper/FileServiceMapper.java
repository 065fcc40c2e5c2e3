/*
 * MyBatis mapper for stored file metadata keyed by file id. It supports single and batch reads and
 * deletes, an upsert, and a lookup of file ids by a day string.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface FileServiceMapper {
    FileInfoVo selectByFileId(@Param("fileId") String fileId);

    int insertOrUpdate(FileInfoVo fileInfoVo);

    List<FileInfoVo> selectByFileIds(List<String> fileIds);

    void deleteFile(@Param("fileId") String fileId);

    void deleteFiles(List<String> fileIds);

    List<String> selectFilesByTime(String day);
}
