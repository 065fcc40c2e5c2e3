/*
 * MyBatis mapper for inspection standards and their templates. It offers filtered listing with
 * sort settings, lookups by id, id list or name, saves, deletes, inserts from Excel template rows
 * and template lookups by BMS version. selectById carries inline @Select SQL; the other methods
 * are bound from mapper XML.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.InspectStandard;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardTemplate;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardTemplateMpBean;
import com.talletia.uedm.bms.tool.web.api.bean.StandardCheckResultBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.InspectStandardTemplateBean;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface InspectStandardMapper {
    List<InspectStandard> getInspectStandard(@Param("startTime") String startTime,
                                             @Param("endTime") String endTime,
                                             @Param("standName") String standName,
                                             @Param("bmsVersion") List<String> bmsVersion,
                                             @Param("order") String order,
                                             @Param("sequencing") String sequencing);

    List<StandardCheckResultBean> selectAllInspectStandardNameByIds(@Param("idList") List<String> standardIds);

    /**
     * #{id} is bound as a prepared-statement parameter rather than spliced into the text, and
     * select * maps the columns onto InspectStandard.
     */
    @Select("select * from inspect_standard where id = #{id}")
    InspectStandard selectById(@Param("id") String standardId);

    int save(@Param("bean") InspectStandard standard);

    void deleteById(@Param("id") String id);

    int deleteAll();

    int insert(InspectStandardTemplateBean excelDto);

    /**
     * This returns every standard with the name, whereas selectOneByName returns one object, which
     * MyBatis rejects with an exception if more than one row matches.
     */
    List<InspectStandard> selectByName(@Param("name") String name);

    // 根据标准name查询
    InspectStandard selectOneByName(String standardName);

    List<InspectStandardTemplateMpBean> selectTemplateByVersion(String version);

    List<InspectStandardTemplate> selectTemplateByBmsVersion(@Param("bmsVersion") String bmsVersion);

    /**
     * The unnamed list is exposed to the XML under MyBatis's default collection name.
     */
    void deleteByIds(List<String> inspectStandardIds);
}
