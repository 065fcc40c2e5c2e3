/*
 * MyBatis mapper that loads one inspection standard template by id through inline SQL.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardTemplate;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface InspectStandardTemplateMapper {
    /**
     * The id is bound as a statement parameter. MyBatis returns null when no row matches and
     * throws when several do.
     */
    @Select("select * from inspect_standard_tempate where id = #{id}")
    InspectStandardTemplate selectById(@Param("id") String standardTemplateId);
}
