/*
 * Declares file handling: upload of a multipart file with a result bean, download by saved name
 * into a response, and deletion by path list or inspection task id. It also declares a per-task
 * call named for replacing temporary data with formal data.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.UploadFileResBean;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface FileService {
    void downloadFile(String saveName, HttpServletResponse response);

    void deleteFile(List<String> filePathList);

    void deleteFileByInspectTaskId(String inspectTaskId);

    void deleteTmpDataAndSaveFormalData(String inspectTaskId);

    UploadFileResBean uploadFile(MultipartFile multipartFile);
}
