/*
 * Runtime field marker read by ExcelImportValid.valid, which rejects the field when its value is
 * null and reports message.
 */
package com.talletia.uedm.bms.tool.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * <p>
 * 模型导入参数基本校验注解
 * </p>
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelValid {
	String message() default "导入字段不能为空";
}
