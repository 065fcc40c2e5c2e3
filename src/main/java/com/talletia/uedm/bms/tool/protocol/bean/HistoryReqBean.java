package com.talletia.uedm.bms.tool.protocol.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

/**
 * 历史记录获取参数: time range, and whether only records newer than the stored ones are fetched.
 */
@Getter
@Setter
@ToString
public class HistoryReqBean {

    private Boolean isAdditional;

    private LocalDateTime start;

    private LocalDateTime end;
}
