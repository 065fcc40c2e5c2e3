/*
 * Swagger-annotated Lombok data holder with counts for needs upgrade, no upgrade needed, succeeded
 * and failed, plus the BMS and BDU file info, an upgrade flag and the upgrade task id.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ApiModel(value = "版本信息检测详情数量统计")
@Getter
@Setter
@ToString
public class VersionUpgradeStatisticsBean {
    @ApiModelProperty("需升级数量")
    private Integer upgrade;
    @ApiModelProperty("无需升级数量")
    private Integer unUpgrade;
    @ApiModelProperty("升级成功数量")
    private Integer succ;
    @ApiModelProperty("升级失败数量")
    private Integer fail;
    @ApiModelProperty("BMS升级文件")
    private FileInfoVo bmsFile;
    @ApiModelProperty("BDU升级文件")
    private FileInfoVo bduFile;
    /**
     * This is a boxed Boolean, so it may be null when unset, as may every other field here.
     */
    @ApiModelProperty("是否需要升级")
    private Boolean isUpgrade;
    @ApiModelProperty("升级任务Id")
    private String upgradeTaskId;

}
