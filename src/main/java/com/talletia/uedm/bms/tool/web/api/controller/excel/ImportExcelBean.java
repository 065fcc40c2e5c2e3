/*
 * Describes one row of the measurement-point definition sheet read through EasyExcel: each
 * @ExcelProperty field binds to the column whose header text equals its value, so renaming a
 * header in the workbook breaks that binding. Fields tagged @ExcelValid or @TypeIsJSON carry the
 * error text reported for their column.
 */
package com.talletia.uedm.bms.tool.web.api.controller.excel;

import com.alibaba.excel.annotation.ExcelProperty;
import com.talletia.uedm.bms.tool.web.annotation.ExcelValid;
import com.talletia.uedm.bms.tool.web.annotation.TypeIsJSON;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 用于导入Excel的Bean
 *
 */
@NoArgsConstructor
@Getter
@Setter
@ToString
public class ImportExcelBean {

	@ExcelProperty(value = "ID")
	@ExcelValid(message = "【ID】列不能有空数据")
	private String id;

	@ExcelProperty(value = "BMS版本")
	@ExcelValid(message = "【BMS版本】列不能有空数据")
	private String protocol;

	/**
	 * Name holds JSON text, and it is the only column tagged both with a non-empty message and
	 * with a JSON-format message.
	 */
	@ExcelProperty(value = "测点名称")
	@ExcelValid(message = "【测点名称】列不能有空数据")
	@TypeIsJSON(message = "【测点名称】列Json格式错误")
	private String name;

	@ExcelProperty(value = "测点读取分组")
	@ExcelValid(message = "【测点读取分组】列不能有空数据")
	private String groupGet;

	@ExcelProperty(value = "测点写入分组")
	private String groupSet;

	@ExcelProperty(value = "校验方式")
	private String checkType;

	@ExcelProperty(value = "校验规则")
	private String checkRule;

	@ExcelProperty(value = "值范围")
	private String range;

	@ExcelProperty(value = "测点类型")
	private String type;

	/**
	 * Integer columns such as this one are filled by EasyExcel's cell conversion, so the cell must
	 * hold a whole number rather than free text.
	 */
	@ExcelProperty(value = "是否为复合测点")
	@ExcelValid(message = "【是否为复合测点】列不能有空数据")
	private Integer isMulti;

	@ExcelProperty(value = "复合类型")
	private Integer multiType;

	@ExcelProperty(value = "单位")
	private String unit;

	@ExcelProperty(value = "数据类型")
	@ExcelValid(message = "【数据类型】列不能有空数据")
	private String dataType;

	@ExcelProperty(value = "数据解析类型")
	@ExcelValid(message = "【数据解析类型】列不能有空数据")
	private String lenType;

	@ExcelProperty(value = "数据比特长度")
	private Integer bitLen;

	@ExcelProperty(value = "数据字节长度")
	private Integer lenVal;

	@ExcelProperty(value = "cid1")
	@ExcelValid(message = "【cid1】列不能有空数据")
	private String cid1;

	@ExcelProperty(value = "获取命令")
	private String cid2Get;

	@ExcelProperty(value = "设置命令cid2")
	private String cid2Set;

	@ExcelProperty(value = "COMMAND TYPE")
	private String keySet;

	@ExcelProperty(value = "精度")
	private Integer precision;

	@ExcelProperty(value = "脱敏方式")
	private String desensitization;

	@ExcelProperty(value = "值映射")
	@TypeIsJSON(message = "【值映射】列Json格式错误")
	private String valDefines;

	@ExcelProperty(value = "排序值")
	private Integer sortNo;

	@ExcelProperty(value = "是否可设置")
	private Integer enableSet;

	@ExcelProperty(value = "型号版本")
	private String bmsType;

	@ExcelProperty(value = "是否保存数据")
	private Integer isSave;

	@ExcelProperty(value = "单位转换模式")
	private String transformMode;

	@ExcelProperty(value = "备注")
	private String remark;

	private String createTime;

	private String updateTime;
}
