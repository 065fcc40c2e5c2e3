/*
 * Serves two read-only GET endpoints under common. They ask LoginService for a device's
 * communication or connection state and return the service's map unchanged inside a successful
 * BaseResult.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.web.api.service.LoginService;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("common")
public class CommonController {

    private static final Logger log = LoggerFactory.getLogger(CommonController.class);

    @Autowired
    private LoginService loginService;

    /**
     * The path has no leading slash, and Spring still joins it to the class prefix as
     * common/communication-info. deviceId is required on both endpoints, so a request missing it
     * never reaches LoginService.
     */
    @GetMapping("communication-info")
    public BaseResult<Object> getCommunicationInfo(@RequestParam("deviceId") String deviceId) {
        Map<String, Integer> resMap = loginService.getCommunicationInfo(deviceId);
        return BaseResult.success(resMap);
    }

    @GetMapping("connection-info")
    public BaseResult<Object> getConnectionInfo(@RequestParam("deviceId") String deviceId) {
        Map<String, Object> resMap = loginService.getConnectionInfo(deviceId);
        return BaseResult.success(resMap);
    }
}
