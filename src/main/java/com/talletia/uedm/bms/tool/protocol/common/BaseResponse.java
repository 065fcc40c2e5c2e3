/*
 * Generic reply that holds a protocol return code and a list of decoded items. Subclasses fix the
 * item type and add their own fields, and the shared checks accept a null code or a null list.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.constant.IRtn;

import java.util.List;

public class BaseResponse<T> implements IResponse {

    protected IRtn rtn;

    protected List<T> list;

    public BaseResponse() {
    }

    public BaseResponse(IRtn rtn) {
        this.rtn = rtn;
    }

    public BaseResponse(IRtn rtn, List<T> list) {
        this.rtn = rtn;
        this.list = list;
    }

    /**
     * Returns false when no return code has been set, so a response made with the no-argument
     * constructor counts as failed until setRtn is called.
     */
    @Override
    public boolean isSuccess() {
        return rtn != null && rtn.isNormal();
    }

    /**
     * A null list reports size 0, the same as an empty one.
     */
    public int getSize() {
        return list == null ? 0 : list.size();
    }

    @Override
    public String toString() {
        return "{rtn=" + rtn + ", list=" + list + '}';
    }

    @Override
    public IRtn getRtn() {
        return rtn;
    }

    public List<T> getList() {
        return this.list;
    }

    public void setRtn(IRtn rtn) {
        this.rtn = rtn;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
