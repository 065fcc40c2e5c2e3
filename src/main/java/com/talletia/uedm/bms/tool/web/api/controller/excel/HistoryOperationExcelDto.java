/*
 * Models one operation-log row for EasyExcel, with Chinese headers outside and English ones in the
 * nested class. Every field carries a header, so all four become columns, and the content and time
 * are written as plain strings.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
public class HistoryOperationExcelDto {
    // 序号
    @ExcelProperty("序号")
    private String index;

    @ExcelProperty("操作类型名称")
    private String name;

    @ExcelProperty("操作内容")
    private String opInfo;

    @ExcelProperty("操作时间")
    private String opTime;

    @Getter
    @Setter
    @ToString
    public static class HistoryOperationExcelDtoEn {

        @ExcelProperty("Index")
        private String index;

        @ExcelProperty("Operation Type")
        private String name;

        @ExcelProperty("Operation Content")
        private String opInfo;

        @ExcelProperty("Operation Time")
        private String opTime;
    }

}
