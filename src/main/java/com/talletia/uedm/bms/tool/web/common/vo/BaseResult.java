/*
 * Generic response envelope holding a code, a message and an optional payload, built only through
 * the static factories because both constructors are private. Most factories copy a StatusCode
 * constant directly. The String overloads keep that constant's code but supply their own message.
 * Jackson leaves out data when it is null and skips isSuccess. i18n can swap the message for a
 * localized one looked up by the code.
 */
package com.talletia.uedm.bms.tool.web.common.vo;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.talletia.uedm.bms.tool.web.common.enums.IStatusCode;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;

import java.io.Serializable;

public class BaseResult<T> implements Serializable {
    private Integer code;

    private String message;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private T data;

    /**
     * Rejects a null code. of(IStatusCode) also comes through here, so a status whose getCode
     * returns null raises IllegalArgumentException.
     */
    private BaseResult(Integer code, String message) {
        if (code == null) {
            throw new IllegalArgumentException("Code must be not null");
        }
        this.code = code;
        this.message = message;
    }

    /**
     * Has no null check of its own. In this class it is only called with built-in StatusCode
     * constants, whose codes are never null.
     */
    private BaseResult(IStatusCode statusCode) {
        this.code = statusCode.getCode();
        this.message = statusCode.getMessage();
    }

    public static <T> BaseResult<T> of(Integer code, String message) {
        return new BaseResult<>(code, message);
    }

    public static <T> BaseResult<T> of(IStatusCode statusCode) {
        return new BaseResult<>(statusCode.getCode(), statusCode.getMessage());
    }

    public static <T> BaseResult<T> success() {
        return new BaseResult<>(StatusCode.SUCCESS);
    }
    // 成功返回结果
    public static <T> BaseResult<T> success(T data) {
        // The payload is set after construction. Passing null leaves data null, so the JSON has no
        // data key.
        BaseResult<T> resp = new BaseResult<>(StatusCode.SUCCESS);
        resp.setData(data);
        return resp;
    }

    public static <T> BaseResult<T> failed() {
        return new BaseResult<>(StatusCode.FAILED);
    }

    public static <T> BaseResult<T> failed(String message) {
        return new BaseResult<>(StatusCode.FAILED.getCode(), message);
    }

    public static <T> BaseResult<T> paramError() {
        return new BaseResult<>(StatusCode.ILLEGAL_PARAMS);
    }
    public static <T> BaseResult<T> connectError() {
        return new BaseResult<>(StatusCode.CONNECT_NOT_OPEN);
    }

    public static <T> BaseResult<T> paramError(String message) {
        return new BaseResult<>(StatusCode.ILLEGAL_PARAMS.getCode(), message);
    }

    public static <T> BaseResult<T> systemError() {
        return new BaseResult<>(StatusCode.SYSTEM_ERROR);
    }

    public static <T> BaseResult<T> systemError(String message) {
        return new BaseResult<>(StatusCode.SYSTEM_ERROR.getCode(), message);
    }

    public static <T> BaseResult<T> portBeUsed() {
        return new BaseResult<>(StatusCode.PORT_BE_USED);
    }

    public static <T> BaseResult<T> noSuchPort() {
        return new BaseResult<>(StatusCode.NO_SUCH_PORT);
    }

    public static <T> BaseResult<T> unAuthorized() {
        return new BaseResult<>(StatusCode.UNAUTHORIZED);
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @JsonIgnore
    public boolean isSuccess() {
        // Compares with equals because code is boxed, so only a result with code 0 counts as
        // success.
        return StatusCode.SUCCESS.getCode().equals(this.getCode());
    }

    public BaseResult<T> i18n() {
        // Replaces the message in place, using the code as a string key (code 1103 becomes "1103")
        // and the current message as the second argument. It returns this, so calls can chain, as
        // in BaseResult.unAuthorized().i18n().
        this.message = I18nUtil.getI18n(String.valueOf(code), message);
        return this;
    }

    @Override
    public String toString() {
        // Serializes with fastjson, so the Jackson annotations on data and isSuccess do not
        // control what this string contains.
        return JSON.toJSONString(this);
    }

}
