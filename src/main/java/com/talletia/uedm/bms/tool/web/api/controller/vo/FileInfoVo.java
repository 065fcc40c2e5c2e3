/*
 * Describes one stored file: its id, name, relative path, suffix and type; FileInfoTmpBean extends
 * it with a creation time.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 文件信息
 */
@Getter
@Setter
@ToString
public class FileInfoVo {

    private String fileId;

    private String fileName;

    /**
     * Relative to the working directory
     */
    private String filePath;

    private String fileSuffix;

    private String fileType;
}
