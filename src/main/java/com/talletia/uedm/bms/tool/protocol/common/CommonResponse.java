/*
 * Base response fixed to data-point items; the empty constructor leaves the code and list null, so
 * isSuccess stays false until both are set.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.constant.IRtn;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;

import java.util.List;

public class CommonResponse extends BaseResponse<MpDataBean> {

    public CommonResponse() {
    }

    public CommonResponse(IRtn rtn, List<MpDataBean> list) {
        super(rtn, list);
    }
}
