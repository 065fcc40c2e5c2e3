/*
 * Holds filter, sort and paging input for a task query: a name, an update-time range, a status
 * list, sortBy, order, pageNo and pageSize.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class InspectionSelectBean {
    private String name;
    private String updateBeginTime;
    private String updateEndTime;
    /**
     * A list, so several statuses can be given together; it can also be null or empty.
     */
    private List<String> status;
    private String sortBy;
    private String order;
    private Integer pageNo;
    private Integer pageSize;
}
