/*
 * Query parameters for listing upgrade tasks, with optional filters on name, time range and status
 * and optional sort settings. None of them is validated here.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UpgradeTaskListVo {
    @ApiModelProperty("页数")
    private Integer pageNo = 1;

    /**
     * The default is Integer.MAX_VALUE, so with the default pageNo of 1 an unset size requests
     * every row in one page.
     */
    @ApiModelProperty("页数据量")
    private Integer pageSize = Integer.MAX_VALUE;

    @ApiModelProperty("任务名称")
    private String name;

    @ApiModelProperty("开始时间")
    private String startTime;

    @ApiModelProperty("结束时间")
    private String endTime;

    @ApiModelProperty("任务状态")
    private List<String> statusList;

    @ApiModelProperty("排序方式")
    private String sortWay;

    @ApiModelProperty("排序字段")
    private String orderCol;
}
