/*
 * Declares one analyze call for an inspection execution bean, plus a public static final string
 * prefix constant.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskExecuteInfoBean;

/**
 * 巡检执行分析
 * */
public interface InspectExecuteService {
    String INSPECT_EXECUTE_PREFIX = "INSPECT_EXECUTE_PREFIX_";

    void analyze(InspectionTaskExecuteInfoBean executeBean);
}
