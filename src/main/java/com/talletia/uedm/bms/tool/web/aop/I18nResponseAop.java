/*
 * Rewrites the message of each BaseResult response body just before it is written. The message is
 * looked up with I18nUtil, using the body's code as text plus the current message. supports
 * decides which handler methods this applies to, and beforeBodyWrite changes the body in place.
 */
package com.talletia.uedm.bms.tool.web.aop;

import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;

import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@ControllerAdvice
public class I18nResponseAop implements ResponseBodyAdvice<BaseResult<?>> {
    /**
     * True when BaseResult can be assigned to the declared return type, so the type may be
     * BaseResult itself or a supertype.
     */
    @Override
    public boolean supports(MethodParameter returnType,
                            Class<? extends HttpMessageConverter<?>> converterType) {

        return returnType.getParameterType().isAssignableFrom(BaseResult.class);
    }

    @Override
    public BaseResult<?> beforeBodyWrite(
            BaseResult<?> body,
            MethodParameter returnType,
            MediaType selectedContentType,
            Class<? extends HttpMessageConverter<?>> selectedConverterType,
            ServerHttpRequest request,
            ServerHttpResponse response) {
        // A null body is passed through untouched. Otherwise the message is replaced, while the
        // code and data stay as they are.
        if(body!=null){
            body.setMessage(I18nUtil.getI18n(String.valueOf(body.getCode()),body.getMessage()));
        }

        return body;
    }
}
