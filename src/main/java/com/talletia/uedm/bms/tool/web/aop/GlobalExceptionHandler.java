/*
 * Turns exceptions from controllers into BaseResult bodies. Spring picks the most specific
 * matching handler, so the Exception handler only gets what the others do not match. Validation,
 * binding and business errors return HTTP 200 with the failure in the body, so clients must check
 * the body code and not the status. A wrong method or an unreadable body returns 400. Anything
 * else returns 500 with a generic system error.
 */
package com.talletia.uedm.bms.tool.web.aop;

import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;
import com.talletia.uedm.bms.tool.web.util.ValidateUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Lower Order values run first when several advice beans handle the same exception.
 */
@Order(value = 1)
@ControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Reports only field errors, so object-level errors from class constraints are left out. The
     * raw List cast lets the FieldError list go to extractErrors.
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public BaseResult<Object> methodArgumentNotValidException(MethodArgumentNotValidException e,
                                                    HttpServletRequest request){
        log.info("{} - validateFailed: {}", request.getRequestURI(), e.getMessage());

        BeanPropertyBindingResult beanPropertyBindingResult =
                (BeanPropertyBindingResult)e.getBindingResult();
        List<FieldError> fieldErrors = beanPropertyBindingResult.getFieldErrors();
        String errMsg = ValidateUtils.extractErrors((List) fieldErrors);
        return BaseResult.paramError(errMsg);
    }

    /**
     * Uses all errors, both field and global. If the binding result has no errors, a plain
     * paramError with no message is returned.
     */
    @ExceptionHandler(BindException.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public BaseResult<Object> bindException(BindException e, HttpServletRequest request){
        log.info("{} - validateFailed:{}", request.getRequestURI(), e.getMessage());

        BindingResult bindingResult = e.getBindingResult();
        if (bindingResult.hasErrors()) {
            return BaseResult.paramError(
                    ValidateUtils.extractErrors(bindingResult.getAllErrors()));
        }
        return BaseResult.paramError();
    }

    /**
     * The exception's own message goes to the client unchanged, for example a missing request
     * parameter.
     */
    @ExceptionHandler(ServletRequestBindingException.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public BaseResult<Object> servletRequestBindingException(ServletRequestBindingException e,
                                                    HttpServletRequest request){
        log.info("{} - validateFailed: {}", request.getRequestURI(), e.getMessage());
        return BaseResult.paramError(e.getMessage());
    }

    /**
     * Only the fixed status code is returned; the unsupported method name appears only in the log.
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public BaseResult<Object> httpRequestMethodNotSupportedException(
            HttpRequestMethodNotSupportedException e, HttpServletRequest request){
        log.info("{} - requestMethodError: {}", request.getRequestURI(), e.getMessage());
        return BaseResult.of(StatusCode.REQUEST_METHOD_NOT_SUPPORTED);
    }

    @ExceptionHandler(HttpMessageNotReadableException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public BaseResult<Object> httpMessageNotReadableException(HttpMessageNotReadableException e,
                                                    HttpServletRequest request){
        log.info("{} - requestContentError: {}", request.getRequestURI(), e.getMessage());
        return BaseResult.of(StatusCode.HTTP_MESSAGE_NOT_READABLE);
    }

    /**
     * With one placeholder and the exception as the last argument, SLF4J fills in the URI and logs
     * the stack trace. The exception's code and message go to the client.
     */
    @ExceptionHandler(value = BusinessException.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public BaseResult<Object> businessException(BusinessException e, HttpServletRequest request) {
        log.info("{} - businessException:", request.getRequestURI(), e);
        return BaseResult.of(e.getCode(), e.getMsg());
    }

    /**
     * Logged at error level with the stack trace. The client gets only the generic system error.
     */
    @ExceptionHandler(value = Exception.class)
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public BaseResult<Object> handleException(Exception e, HttpServletRequest request) {
        log.error("{} - internalException:", request.getRequestURI(), e);
        return BaseResult.systemError();
    }
}
