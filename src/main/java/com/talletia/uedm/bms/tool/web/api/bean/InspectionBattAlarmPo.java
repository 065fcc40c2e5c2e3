/*
 * Stored record of one battery-inspection alarm for a task and device, with Lombok-generated
 * accessors and toString. Beside reason and measure it keeps the alarm code and name, a multi-pack
 * flag, the BMS version, and solution text in general, Chinese and English forms.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InspectionBattAlarmPo {

    /** 点检任务ID */
    private String taskId;

    /** 设备ID */
    private String deviceId;

    /** 故障码 */
    private String alarmCode;

    /** 异常原因 */
    private String reason;

    /** 建议措施:不可存换行符！ */
    private String measure;

    /** 受影响的单体电池编号 */
    private String cellIndexs;

    /** 解决方案 */
    private String suggestion;

    /** 名称 */
    private String alarmName;

    /** 是否是多电池包故障码 */
    private Boolean isMulti;

    /** BMS版本 */
    private String bmsVersion;

    /** 解决方案(中)*/
    private String suggestionZh;

    /** 解决方案(英) */
    private String suggestionEn;

    /** 实时参数id */
    private String mpId;
}
