/*
 * Declares device management. It covers deleting devices by id list, adding one from an
 * AddDeviceVo, and querying view objects with a DeviceInfoQuery. It also covers fetching
 * DeviceInfo by id or by sample and deriving a name string from a DeviceInfoVo.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.AddDeviceVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoQuery;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoVo;

import java.util.List;

public interface DeviceManagerService {
    void deleteDevices(List<String> deviceIdList);

    List<DeviceInfoVo> query(DeviceInfoQuery query);

    void addDevice(AddDeviceVo addDeviceVo);

    DeviceInfo selectById(String deviceId);

    List<DeviceInfo> selectList(DeviceInfo deviceInfo);

    String getDevName(DeviceInfoVo deviceInfoVo);
}
