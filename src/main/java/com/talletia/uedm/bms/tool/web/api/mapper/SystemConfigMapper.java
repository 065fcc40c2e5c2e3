/*
 * Stores and reads system configuration rows keyed by code.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.SystemConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * mybatis操作数据库接口
 */
@Mapper
public interface SystemConfigMapper {

    int insert(SystemConfig systemConfig);
    int updateByCode(SystemConfig systemConfig);
    int insertOrUpdateByCode(SystemConfig systemConfig);
    SystemConfig selectByCode(String id);
}
