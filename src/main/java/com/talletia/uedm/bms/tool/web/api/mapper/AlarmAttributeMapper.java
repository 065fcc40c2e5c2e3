/*
 * MyBatis mapper for alarm attributes. Its statements are bound from mapper XML by method name. It
 * reads attribute data for a realtime search, lists attributes matching the fields of a sample
 * bean, writes rows from import beans and clears the store with deleteAll.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmAttribute;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.AlarmAttributeVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AlarmAttributeMapper {
    /**
     * 查询单体属性数据
     *
     * @param bean
     * @return
     */
    List<AlarmAttributeVo> selectAttrDataList(RealtimeDataSearchBean bean);

    List<AlarmAttribute> selectList(AlarmAttribute bean);

    /**
     * Returns the affected row count that MyBatis reports.
     */
    int insertOrUpdate(AlarmAttributeBean bean);

    int deleteAll();
}
