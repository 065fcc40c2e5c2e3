package com.talletia.uedm.bms.tool.web.util;

/**
 * Immutable outcome of a validation; a success always carries a null message.
 */
public class ValidResult {

    /**
     * isError显示是否错误信息
     */
    private final boolean isError;

    /**
     * errorMessage String显示错误信息
     */
    private final String errorMessage;

    /**
     * Parameterized constructor
     *
     * @param isError
     * @param errorMessage
     */
    public ValidResult(boolean isError, String errorMessage) {
        this.isError = isError;
        this.errorMessage = errorMessage;
    }

    /**
     * @return new instance
     */
    public static ValidResult success() {
        return new ValidResult(false, null);
    }

    /**
     * To create an error result with the given message
     *
     * @param errorMessage
     * @return
     */
    public static ValidResult error(String errorMessage) {
        // isError is true even when the message is null.
        return new ValidResult(true, errorMessage);
    }

    /**
     * To check whether there is an error
     *
     * @return
     */
    public boolean isError() {
        return isError;
    }

    /**
     * To return Error Message
     *
     * @return
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
