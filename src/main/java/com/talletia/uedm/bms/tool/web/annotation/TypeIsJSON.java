/*
 * Runtime field marker read by ExcelImportValid.valid, which rejects a non-null field whose text
 * does not parse as JSON.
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
public @interface TypeIsJSON {
	String message() default "字段Json格式错误";
}
