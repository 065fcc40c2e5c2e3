package com.talletia.uedm.bms.tool.web.api.bean;

import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 临时上传文件, kept until the upgrade file that uses it is saved.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class FileInfoTmpBean extends FileInfoVo {

    private String createTime;
}
