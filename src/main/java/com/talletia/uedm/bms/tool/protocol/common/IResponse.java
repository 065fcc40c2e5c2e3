/*
 * Minimal contract for any reply: its return code, and whether communication succeeded.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.constant.IRtn;

public interface IResponse {

    IRtn getRtn();

    /**
     * 是否通信成功，不包括业务是否成功
     */
    boolean isSuccess();
}
