/*
 * Reads and writes permission rows for mp ids. It looks up permissions by mp id, upserts a
 * permission bean, and lists mp ids by protocol version and role.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.controller.excel.MpPermissionBean;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 权限控制表
 */
@Mapper
public interface MpPermissionMapper {

    /**
     * 根据mpID查权限
     *
     * @param mpId
     * @return
     */
    List<String> selectByMpId(String mpId);

    /**
     * 插入或更新权限
     *
     * @param permissionBean
     * @return
     */
    int insertOrUpdate(MpPermissionBean permissionBean);

    /**
     * Returns a list of strings, bound under the names bmsVersion and role. An empty list means no
     * match.
     */
    List<String> selectMpIdByRole(@Param("bmsVersion") String bmsVersion, @Param("role") String role);

}
