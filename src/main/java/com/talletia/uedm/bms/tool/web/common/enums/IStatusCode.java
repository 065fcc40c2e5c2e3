package com.talletia.uedm.bms.tool.web.common.enums;

/**
 * A result code paired with a message; the code is a boxed Integer.
 */
public interface IStatusCode {
    /**
     * 获取结果码
     *
     * @return 结果码
     */
    Integer getCode();

    /**
     * 获取结果信息
     *
     * @return 结果信息
     */
    String getMessage();
}
