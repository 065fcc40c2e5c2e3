/*
 * Turns HTTP requests under cmd into CmdService calls for one device: reading its board time,
 * setting it, and sending a remote control command for a point. Each handler takes device and
 * point identifiers from a query parameter or a validated JSON body and passes them straight to
 * the service. It returns BaseResult.success once the call returns. Only the remote-control
 * handler turns a BusinessException into a result body; every other exception propagates to
 * Spring.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.api.controller.vo.RemoteControlVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.SetDeviceTimeVo;
import com.talletia.uedm.bms.tool.web.api.service.CmdService;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("cmd")
public class CmdController {
    private static final Logger log = LoggerFactory.getLogger(CmdController.class);

    @Autowired
    private CmdService cmdService;

    @GetMapping("/device-time")
    @ApiOperation("获取单板时间")
    public BaseResult<String> getDeviceTime(@RequestParam("deviceId") String deviceId) {
        String deviceTime = cmdService.getDeviceTime(deviceId);
        return BaseResult.success(deviceTime);
    }

    @PostMapping("/set-device-time")
    @ApiOperation("设置单板时间")
    public BaseResult<Object> setDeviceTime(@Validated @RequestBody SetDeviceTimeVo setDeviceTimeVo) {
        String deviceId = setDeviceTimeVo.getDeviceId();
        String time = setDeviceTimeVo.getTime();
        cmdService.setDeviceTime(deviceId, time);
        return BaseResult.success();
    }

    @PostMapping("/remote-control")
    @ApiOperation("发送遥控命令")
    public BaseResult<Object> remoteControl(@Validated @RequestBody RemoteControlVo controlVo) throws BmsException{
        try {
            String deviceId = controlVo.getDeviceId();
            String mpId = controlVo.getMpId();

            cmdService.remoteControl(deviceId, mpId);

            return BaseResult.success();
        } catch (BusinessException e) {
            return BaseResult.of(e.getCode(), e.getMessage());
        }
    }
}
