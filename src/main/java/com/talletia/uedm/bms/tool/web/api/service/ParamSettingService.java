/*
 * Declares parameter setting: paged listing by group search request, setting a value directly or
 * after a check, bulk save of permission beans, and checking a value against a measure point.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingVo;
import com.talletia.uedm.bms.tool.web.api.controller.excel.MpPermissionBean;
import com.talletia.uedm.bms.tool.web.api.controller.req.GroupSearchPageReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParamSetReq;

import java.util.List;

public interface ParamSettingService {
    PageInfo<ParamSettingVo> list(GroupSearchPageReq searchPageReq);

    boolean setValue(ParamSetReq paramSetReq) throws BmsException;

    /**
     * Both set calls return a boolean and declare BmsException, whereas checkParam below declares
     * none and returns void.
     */
    boolean doCheckAndSetValue(ParamSetReq paramSetReq) throws BmsException;

    boolean batchSave(List<MpPermissionBean> list);

    void checkParam(MeasurePoint mp, String value);
}
