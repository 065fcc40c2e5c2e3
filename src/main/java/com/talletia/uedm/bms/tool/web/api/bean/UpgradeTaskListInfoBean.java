package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.ToString;

/**
 * Row of the upgrade-task list: the upgrade task record.
 */
@ToString(callSuper = true)
public class UpgradeTaskListInfoBean extends UpgradeTaskInfoBean {
}
