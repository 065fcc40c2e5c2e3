/*
 * A time range from the client, with start and end kept as unparsed text.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 时间范围请求
 */
@Getter
@Setter
@ToString
public class TimeRangeReq {

    private String start;

    private String end;
}
