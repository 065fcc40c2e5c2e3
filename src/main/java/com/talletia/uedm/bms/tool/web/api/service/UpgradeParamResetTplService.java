/*
 * Declares upgrade parameter reset templates: listing by sample bean and a boolean bulk save, plus
 * constants for two value sources and a check flag.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.UpgradeParamResetTplBean;

import java.util.List;

/**
 * 升级参数重置模板
 */
public interface UpgradeParamResetTplService {

    /**
     * Interface fields are implicitly public static final, so 0 and 1 here are shared constants
     * for the two value sources.
     */
    @SuppressWarnings("java:S115")
    int VALUE_SOURCE_BACKUP = 0;
    @SuppressWarnings("java:S115")
    int VALUE_SOURCE_FIXED_VALUE = 1;
    /**
     * CHECK is a boxed Integer, unlike the int constants above, so compare it with equals.
     */
    @SuppressWarnings("java:S115")
    Integer CHECK = 1;

    List<UpgradeParamResetTplBean> selectList(UpgradeParamResetTplBean upgradeParamResetTpl);

    boolean batchSave(List<UpgradeParamResetTplBean> list);
}
