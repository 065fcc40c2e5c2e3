/*
 * Pairs a numbered inspection item with a parameter id, a standard text and a suggestion; Lombok
 * generates accessors and toString.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionItemConfigBean {
    private Integer inspectionItem;
    private String parameterId;
    private String standard;
    private String suggestion;
}
