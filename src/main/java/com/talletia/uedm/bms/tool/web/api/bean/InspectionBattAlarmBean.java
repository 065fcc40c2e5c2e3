package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 电池检查告警实体
 */
@ToString
@Getter
@Setter
public class InspectionBattAlarmBean {

    /** 点检任务ID */
    private String taskId;

    /** 设备ID */
    private String deviceId;

    /** 实时参数ID */
    private String mpId;

    /** 异常原因 */
    private String reason;

    /** 建议措施:不可存换行符！ */
    private String measure;

    /** 受影响的单体电池编号 */
    private String cellIndexs;

}
