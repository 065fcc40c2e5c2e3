/*
 * Result of a file upload: the stored file's id and its name.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 文件上传结果
 */
@Getter
@Setter
@ToString
public class UploadFileResBean {

    private String fileId;

    private String fileName;
}
