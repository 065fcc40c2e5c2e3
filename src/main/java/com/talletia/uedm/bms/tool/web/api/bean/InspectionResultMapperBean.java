/*
 * Holds one inspection task's id, name, standard name, gmtCreate and gmtModified stamps, begin and
 * end times, status, progress and item count; Lombok generates accessors.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class InspectionResultMapperBean {
    private String id;
    private String name;
    private String standardName;
    private String gmtCreate;
    private String gmtModified;
    private String beginTime;
    private String endTime;
    private String status;
    /**
     * Progress is one String here, while InspectionResultBean keeps compeledItem and allItem as
     * separate Integers.
     */
    private String progress;
    private Integer inspectionItemNum;
}
