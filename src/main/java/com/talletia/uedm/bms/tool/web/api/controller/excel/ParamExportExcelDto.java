/*
 * Defines the layout of a parameter export sheet written with EasyExcel. The index values fix the
 * six Chinese-headed columns at positions 0 to 5, ColumnWidth sets their widths, and ContentStyle
 * centres each data cell. The nested En class repeats the same fields under English headers.
 * Because of @ExcelIgnoreUnannotated on the outer class, a new field appears in the sheet only if
 * it has @ExcelProperty.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.alibaba.excel.annotation.write.style.ContentStyle;
import com.alibaba.excel.enums.poi.FillPatternTypeEnum;
import com.alibaba.excel.enums.poi.HorizontalAlignmentEnum;
import lombok.Getter;
import lombok.Setter;

@ExcelIgnoreUnannotated
@Getter
@Setter
public class ParamExportExcelDto {
	@ExcelProperty(value="参数ID",index=0)
    @ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
    @ColumnWidth(value=20)
	private String mpId;
	
	@ExcelProperty(value="参数名称",index=1)
    @ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
    @ColumnWidth(value=40)
	private String name;

	@ExcelProperty(value="参数类型",index=2)
    @ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
    @ColumnWidth(value=20)
	private String paramType;

	/**
	 * Unit is the only column with no ColumnWidth, so it keeps the default width.
	 */
	@ExcelProperty(value="单位",index=3)
    @ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
	private String unit;
	
	@ExcelProperty(value="范围",index=4)
    @ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
    @ColumnWidth(value=20)
	private String range;

	/**
	 * The value column alone gets a solid fill with palette index 40, which sets it apart from the
	 * other five columns.
	 */
	@ExcelProperty(value="参数值",index=5)
    @ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER,fillPatternType = FillPatternTypeEnum.SOLID_FOREGROUND,fillForegroundColor = 40)
    @ColumnWidth(value=20)
	private String val;

	/**
	 * En gives no index, so EasyExcel orders its columns by field declaration; keep its fields in
	 * the outer class's order so each English column lands at the same position.
	 */
	public static class En{
		@ExcelProperty(value="ID")
    	@ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
		@ColumnWidth(value=20)
		private String mpId;
		@ExcelProperty(value="Name")
    	@ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
		@ColumnWidth(value=40)
		private String name;
		@ExcelProperty(value="Parameter Type")
    	@ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
		@ColumnWidth(value=20)
		private String paramType;
		@ExcelProperty(value="Unit")
    	@ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
		private String unit;
		@ExcelProperty(value="Range")
    	@ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER)
		@ColumnWidth(value=20)
		private String range;
		@ExcelProperty(value="Value")
    	@ContentStyle(horizontalAlignment= HorizontalAlignmentEnum.CENTER,fillPatternType = FillPatternTypeEnum.SOLID_FOREGROUND,fillForegroundColor = 40)
		@ColumnWidth(value=20)
		private String val;

	}
	
}
