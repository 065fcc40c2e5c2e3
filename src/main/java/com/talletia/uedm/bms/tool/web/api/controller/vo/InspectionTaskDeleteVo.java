/*
 * Request body for deleting inspection tasks: the ids of the tasks to remove.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 巡检任务删除请求
 */
@Getter
@Setter
@ToString
public class InspectionTaskDeleteVo {

    private List<String> idList;
}
