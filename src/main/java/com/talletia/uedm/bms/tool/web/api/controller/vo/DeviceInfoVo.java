/*
 * Device information view object carrying id, name, commType, bmsVersion, channelNum, address,
 * serialNum and bmsType as plain Strings described for Swagger. It shares commType, bmsVersion,
 * bmsType and channelNum with AddDeviceVo and adds identity fields. No field is validated, so any
 * may be null.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * @Description: 设备信息VO
 */
public class DeviceInfoVo {

    /**
     * The id is a plain String, so nothing here checks that it is in uuid form; any text is kept.
     */
    @ApiModelProperty("uuid")
    private String id;

    @ApiModelProperty("名称")
    private String name;

    @ApiModelProperty("通讯方式")
    private String commType;

    @ApiModelProperty("BMS版本")
    private String bmsVersion;

    @ApiModelProperty("通道号")
    private String channelNum;

    /**
     * This is a single String, whereas AddDeviceVo carries a list of AddressDetectResult.
     */
    @ApiModelProperty("地址")
    private String address;

    /**
     * The serial number is text, so leading zeros or letters are kept exactly as given.
     */
    @ApiModelProperty("序列号")
    private String serialNum;

    @ApiModelProperty("bms版本类型")
    private String bmsType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCommType() {
        return commType;
    }

    public String getBmsVersion() {
        return bmsVersion;
    }

    public String getChannelNum() {
        return channelNum;
    }

    public String getAddress() {
        return address;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getBmsType() { return bmsType; }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCommType(String commType) {
        this.commType = commType;
    }

    public void setBmsVersion(String bmsVersion) {
        this.bmsVersion = bmsVersion;
    }

    public void setChannelNum(String channelNum) {
        this.channelNum = channelNum;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setBmsType(String bmsType) { this.bmsType = bmsType; }

    @java.lang.Override
    public java.lang.String toString() {
        return "DeviceInfoVo(" +
                "id=" + getId() +
                ", name=" + getName() +
                ", commType=" + getCommType() +
                ", bmsVersion=" + getBmsVersion() +
                ", channelNum=" + getChannelNum() +
                ", address=" + getAddress() +
                ", serialNum=" + getSerialNum() +
                ", bmsType=" + getBmsType() +
                ')';
    }
}
