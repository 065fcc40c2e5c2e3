package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * @Description: 获取电池检查标准详情
 */
@ToString
@Getter
@Setter
public class InspectStandardDetail {

    /** id */
    private String id;

    /** 标准名称 */
    private String standardName;

    /** bms软件版本号 */
    private String bmsVersion;

    /** 点检项详情列表 */
    private List<PointStandardDetail> pointStandardDetail;

    /** 编辑时间 */
    private String updateTime;

}
