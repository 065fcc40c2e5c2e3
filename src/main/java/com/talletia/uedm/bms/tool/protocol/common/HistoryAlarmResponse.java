/*
 * One page of a history alarm reply. Only the page type is set at construction, so the code and
 * list must be filled through the setters before isSuccess or getSize report anything.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.bean.HistoryAlarmDataBean;
import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;

public class HistoryAlarmResponse extends HistoryResponse<HistoryAlarmDataBean>{
    public HistoryAlarmResponse(HistoryResDataType resDataType) {
        super(resDataType);
    }

    @Override
    public String toString() {
        return "HistoryAlarmResponse(super=" + super.toString() + ")";
    }
}
