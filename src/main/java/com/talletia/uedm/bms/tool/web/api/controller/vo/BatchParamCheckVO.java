/*
 * Batch parameter check result holding suc and fail counts plus a ParamCheckResultVO list. The
 * counts are set separately from the list, so nothing here ties them to its size, and unset counts
 * read as 0.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import java.util.List;

/**
 * 批量参数校验结果VO
 */
public class BatchParamCheckVO {

    private int suc;

    private int fail;

    private List<ParamCheckResultVO> list;

    public int getSuc() {
        return suc;
    }

    public int getFail() {
        return fail;
    }

    public List<ParamCheckResultVO> getList() {
        return list;
    }

    public void setSuc(int suc) {
        this.suc = suc;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public void setList(List<ParamCheckResultVO> list) {
        this.list = list;
    }
}
