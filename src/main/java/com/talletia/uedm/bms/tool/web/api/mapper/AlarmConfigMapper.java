/*
 * MyBatis mapper that reads the alarm configuration for one BMS version and inserts rows from
 * Excel import records.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmConfigBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmConfigExcelDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AlarmConfigMapper {
    List<AlarmConfigBean> selectByBmsVersion(String bmsVersion);

    int insert(AlarmConfigExcelDto excelDto);
}
