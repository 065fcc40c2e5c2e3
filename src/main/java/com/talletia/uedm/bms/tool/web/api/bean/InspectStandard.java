package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * @Description: 获取电池检查标准列表中每个标准,二级页面
 */
@ToString
@Getter
@Setter
public class InspectStandard {

    /** id */
    private String id;

    /** 标准名称 */
    private String standardName;

    /** bms软件版本号 */
    private String bmsVersion;

    /** 点检项数量 */
    private String pointStandard;

    /** 点检项列表 */
    private List<PointStandard> pointStandardList;

    /** 编辑时间 */
    private String updateTime;

}
