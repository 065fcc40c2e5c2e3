/*
 * Carries an inspection standard to save: its ID, name and BMS version, and a list of point rules,
 * each with an ID, type, enable flag and value.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SaveInspectStandardVo {
	private String id;
	
	private String standName;
	
	private String bmsVersion;
	
    private List<Point> pointStandard;
    
    @Getter
    @Setter
    @ToString
	public static class Point {
		private String id;
		
		private String type;
		
		private Boolean enable;
		
		private String value;
	}
}
