/*
 * Maps rows of an inspection standard's data sheet, each holding a point ID, an integer type, an
 * enable flag and the point value as text.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>巡检标准数据信息导入Bean</p>
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
public class InspectStandardDataInfoExcelBean {

    @ExcelProperty("测点ID")
    private String id;

    @ExcelProperty("类型")
    private Integer type;

    /**
     * As a Boolean wrapper, an empty cell can stay null here instead of becoming false.
     */
    @ExcelProperty("启用")
    private Boolean enable;

    @ExcelProperty("测点值")
    private String value;
    /**
     * English-header twin of the outer class, with identical field names and types.
     */
    @Getter
    @Setter
    @ToString
    public static class En {

        @ExcelProperty("MP ID")
        private String id;

        @ExcelProperty("Type")
        private Integer type;

        @ExcelProperty("Enable")
        private Boolean enable;

        @ExcelProperty("MP Value")
        private String value;
    }
}
