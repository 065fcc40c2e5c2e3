/*
 * MyBatis mapper for alarm codes. It lists all codes or those matching a sample bean, inserts rows
 * from Excel import records and deletes every row.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmCodeBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmCodeExcelDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AlarmCodeMapper {
    List<AlarmCodeBean> selectList();

    /**
     * Returns the number of rows inserted.
     */
    int insert(AlarmCodeExcelDto excelDto);

    int deleteAll();

    List<AlarmCodeBean> selectByCondition(AlarmCodeBean bean);
}
