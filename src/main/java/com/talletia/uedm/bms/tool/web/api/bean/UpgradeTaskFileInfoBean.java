package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 升级任务文件: an upgrade file of a task, sent in sequence order.
 */
@Getter
@Setter
@ToString
public class UpgradeTaskFileInfoBean {

    /**
     * 任务id
     */
    private String id;

    private String type;

    /**
     * id of the upgrade file record
     */
    private String fileId;

    private String fileName;

    private Integer sequence;
}
