/*
 * Maps the two-column base-info sheet of an inspection standard, holding the BMS version and the
 * update time, both read as plain strings.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>巡检标准基础信息导入Bean</p>
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class InspectStandardBaseInfoExcelBean {

    @ExcelProperty("BMS")
    private String bmsVersion;

    @ExcelProperty("更新时间")
    private String updateTime;


    /**
     * Holds the same two fields under English headers; Java supplies its default constructor
     * because no other constructor is declared.
     */
    @Getter
    @Setter
    @ToString
    public static class En {
        @ExcelProperty("BMS Version")
        private String bmsVersion;

        @ExcelProperty("Update Time")
        private String updateTime;
    }
}
