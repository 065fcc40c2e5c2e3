/*
 * MyBatis mapper for device records. It batch-inserts devices, reads raw rows by sample or id,
 * builds view objects from a query, an id list or one id, and deletes by id.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoQuery;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DeviceInfoMapper {

    List<DeviceInfo> selectList(DeviceInfo deviceInfo);

    int insertList(@Param("list") List<DeviceInfo> deviceInfoList);

    List<DeviceInfoVo> query(@Param("deviceInfoQuery") DeviceInfoQuery deviceInfoQuery);

    List<DeviceInfoVo> queryByIds(@Param("ids") List<String> ids);

    void deleteById(String id);

    DeviceInfo selectById(String deviceId);

    DeviceInfoVo queryById(@Param("id") String id);
}
