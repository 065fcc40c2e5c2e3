/*
 * One page of an operation-record reply; like the other history pages it starts with only a page
 * type, and the code and list are left to the setters.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.bean.OpRecordBean;
import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;

public class OpRecordResponse extends HistoryResponse<OpRecordBean>{

    public OpRecordResponse(HistoryResDataType resDataType) {
        super(resDataType);
    }

    @Override
    public String toString() {
        return "OpRecordResponse(super=" + super.toString() + ")";
    }
}
