/*
 * Carries the result of an address detection: the inherited return code and data points, plus the
 * address that was detected, which is fixed at construction.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.constant.IRtn;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;

import java.util.List;

public class AddressDetectResponse extends BaseResponse<MpDataBean> {

    private final int address;

    public AddressDetectResponse(IRtn rtn, int address, List<MpDataBean> list) {
        super(rtn, list);
        this.address = address;
    }

    public int getAddress() {
        return this.address;
    }
}
