/*
 * Serializes any object to JSON with fastjson and writes it as a UTF-8 response body, setting the
 * matching content type first.
 */
package com.talletia.uedm.bms.tool.web.util;

import com.alibaba.fastjson.JSON;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HttpServletUtil
 *
 */
public class HttpServletUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpServletUtil.class);

    public static void writeJson(HttpServletResponse response, Object data) throws BusinessException {
        try {
            response.setContentType("application/json;charset=UTF-8");
            // The writer is flushed but not closed. Only getOutputStream can raise the IOException
            // caught here, since PrintWriter records write errors instead of throwing, and that
            // failure is rethrown as a BusinessException carrying NETWORK_ERROR.
            PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8));
            printWriter.write(JSON.toJSONString(data));
            printWriter.flush();
        } catch (IOException e) {
            throw new BusinessException(StatusCode.NETWORK_ERROR);
        }
    }
}
