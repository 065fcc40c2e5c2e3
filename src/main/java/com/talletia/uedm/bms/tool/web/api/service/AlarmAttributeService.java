/*
 * Declares the alarm attribute service: querying attributes that match a sample object,
 * bulk-saving beans from the controller excel package, deleting all of them, and building view
 * rows or export rows from a realtime search bean.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmAttribute;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.AlarmAttributeVo;

import java.util.List;

public interface AlarmAttributeService {

    List<AlarmAttribute> selectList(AlarmAttribute alarmAttribute);

    boolean batchSave(List<AlarmAttributeBean> list);

    boolean deleteAll();

    //根据设备Id查找告警属性
    List<AlarmAttributeVo> selectAttrDataList(RealtimeDataSearchBean searchBean);

    List<AlarmAttributeExcelBean> selectExportAttrData(RealtimeDataSearchBean realtimeDataSearchBean);
}
