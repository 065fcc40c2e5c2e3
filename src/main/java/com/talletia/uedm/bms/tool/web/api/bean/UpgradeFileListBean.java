package com.talletia.uedm.bms.tool.web.api.bean;

/**
 * Row of the upgrade-file list: the upgrade package record.
 */
public class UpgradeFileListBean extends UpgradeFileBean {
}
