/*
 * One page of a history data reply, holding data points and built with only its page type;
 * toString wraps the parent text so logs show the subclass.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;

public class HistoryDataResponse extends HistoryResponse<MpDataBean> {
    public HistoryDataResponse(HistoryResDataType resDataType) {
        super(resDataType);
    }

    @Override
    public String toString() {
        return "HistoryDataResponse(super=" + super.toString() + ")";
    }
}
