/*
 * Maps device management requests under device-manager onto DeviceManagerService: deleting a list
 * of devices, adding one, and querying with a filter object. Request bodies arrive as JSON and are
 * passed to the service as they are. Only deletion checks its input before calling the service,
 * and every path that reaches the service answers with BaseResult.success.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.web.api.controller.vo.AddDeviceVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoQuery;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoVo;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("device-manager")
public class DeviceManagerController {
    private static final Logger log = LoggerFactory.getLogger(DeviceManagerController.class);

    @Autowired
    private DeviceManagerService deviceManagerService;

    /**
    * @description: 删除选中的设备
    * @param idList 设备ID列表
    */
    @DeleteMapping
    public BaseResult<Object> deleteDevices(@RequestBody List<String> idList){

        // 校验入参
        if (CollectionUtils.isEmpty(idList)) {
            // A null or empty id list returns ILLEGAL_PARAMS without touching the service, so
            // deleteDevices always receives at least one id. For example, a body of [] is rejected
            // here.
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }

        // 删除设备
        deviceManagerService.deleteDevices(idList);

        // 返回响应
        return BaseResult.success();
    }

    @PostMapping("/add")
    @ApiOperation("设备新增")
    public BaseResult<Object> addDevice(@RequestBody AddDeviceVo addDeviceVo){
        // AddDeviceVo carries no @Validated, so any field checks for a new device have to happen
        // inside the service.
        deviceManagerService.addDevice(addDeviceVo);
        return BaseResult.success();
    }

    @ApiOperation("设备查询")
    @PostMapping("query")
    public BaseResult<Object> query(@RequestBody DeviceInfoQuery DeviceInfoQuery){
        // The filter travels in the body of a POST rather than as query parameters, and the
        // service's list becomes the success payload.
        List<DeviceInfoVo> deviceInfoVoList =deviceManagerService.query(DeviceInfoQuery);
        return BaseResult.success(deviceInfoVoList);
    }
}
