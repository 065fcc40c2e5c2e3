/*
 * Base for paged history replies. Besides the code and item list, it records whether this page is
 * an ordinary one or the last, and isLastOne turns that into a single end-of-transfer test.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.constant.HistoryResDataType;
import com.talletia.uedm.bms.tool.protocol.constant.IRtn;

import java.util.List;

public class HistoryResponse<T> extends BaseResponse<T> {

    private final HistoryResDataType resDataType;

    public HistoryResponse(HistoryResDataType resDataType) {
        this.resDataType = resDataType;
    }

    public HistoryResponse(IRtn rtn, HistoryResDataType resDataType, List<T> list) {
        super(rtn, list);
        this.resDataType = resDataType;
    }

    /**
     * A null page type also gives false, so only an explicit LAST marks the end; a byte that
     * HistoryResDataType.valOf cannot map, such as 2, becomes null and so gives false.
     */
    public boolean isLastOne() {
        return resDataType == HistoryResDataType.LAST;
    }

    public HistoryResDataType getResDataType() {
        return resDataType;
    }

    @Override
    public String toString() {
        return "HistoryResponse(super=" + super.toString() + ", resDataType=" + this.getResDataType() + ")";
    }
}
