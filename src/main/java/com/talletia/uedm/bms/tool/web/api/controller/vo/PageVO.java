package com.talletia.uedm.bms.tool.web.api.controller.vo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 分页结果: the total count and the rows of one page.
 */
@Getter
@Setter
@ToString
public class PageVO<T> {

    private long total;

    private List<T> list;

    public PageVO(long total, List<T> list) {
        this.total = total;
        this.list = list;
    }
}
