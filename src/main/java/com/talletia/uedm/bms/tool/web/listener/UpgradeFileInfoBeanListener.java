/*
 * Holds only the most recent row from an Excel read: each invoke overwrites the field, so after a
 * multi-row sheet only the last row remains, and getUpgradeFileInfoBean returns null when no rows
 * were read.
 */
package com.talletia.uedm.bms.tool.web.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.listener.ReadListener;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileInfoBean;

public class UpgradeFileInfoBeanListener implements ReadListener<UpgradeFileInfoBean> {

    private UpgradeFileInfoBean upgradeFileInfoBean;

    @Override
    public void invoke(UpgradeFileInfoBean upgradeFileInfoBean, AnalysisContext analysisContext) {
        this.upgradeFileInfoBean = upgradeFileInfoBean;
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
    }

    public UpgradeFileInfoBean getUpgradeFileInfoBean() {
        return upgradeFileInfoBean;
    }
}
