/*
 * Checks a bean's own declared fields by reflection; inherited fields are not checked. A field
 * marked ExcelValid must be non-null. A non-null field marked TypeIsJSON must parse as JSON
 * through its String.valueOf form. Any failure throws BusinessException with ILLEGAL_PARAMS and
 * the annotation's message.
 */
package com.talletia.uedm.bms.tool.web.annotation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.lang.reflect.Field;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelImportValid {

	private static final Logger log = LoggerFactory.getLogger(ExcelImportValid.class);

	/**
	 * Fields are read in declaration order, and the first failing field stops the check.
	 */
	public static void valid(Object object) {
		Field[] fields = object.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			Object fieldValue;
			try {
				fieldValue = field.get(object);
			} catch (IllegalAccessException e) {
				throw new BusinessException(StatusCode.ILLEGAL_PARAMS.getCode(),
						field.getAnnotation(ExcelValid.class).message());
			}
			checkFiledValue(field, fieldValue);
		}
	}
	
	private static void checkFiledValue(Field field, Object fieldValue) {
		boolean isExcelValid = field.isAnnotationPresent(ExcelValid.class);
		// Only null fails here, so empty strings pass this check.
		if (isExcelValid && Objects.isNull(fieldValue)) {
			throw new BusinessException(StatusCode.ILLEGAL_PARAMS.getCode(),
					field.getAnnotation(ExcelValid.class).message());
		}
		boolean isTypeIsJSON = field.isAnnotationPresent(TypeIsJSON.class);
		if(isTypeIsJSON&&!Objects.isNull(fieldValue)){
			boolean isJsonStr=isJSON2(String.valueOf(fieldValue));
			if(!isJsonStr) {
				log.error("error field value = {}", fieldValue);
				throw new BusinessException(StatusCode.ILLEGAL_PARAMS.getCode(),
						field.getAnnotation(TypeIsJSON.class).message());
			}
		}
	}
	
	/**
	 * Any exception thrown while parsing counts as invalid JSON. The parsed value is thrown away.
	 */
	private static boolean isJSON2(String str) {
		boolean result;
		try {
			JSON.parse(str, new Feature[0]);
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

}
