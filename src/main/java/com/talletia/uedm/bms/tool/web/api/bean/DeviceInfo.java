/*
 * Holds one device record: id, communication type, BMS version and type, channel number, address
 * and serial number. Every field is a String, including the channel number and address, and the
 * accessors store and return values without parsing or checking them.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.ToString;

/**
 * Lombok's generated toString prints every field, including the serial number.
 */
@ToString
public class DeviceInfo {

    /**
     * 设备id
     */
    private String id;
    /**
     * 通信方式
     */
    private String commType;
    /**
     * bms版本
     */
    private String bmsVersion;
    /**
     * bms类型
     */
    private String bmsType;
    /**
     * 通道号
     */
    private String channelNum;
    /**
     * 地址
     */
    private String address;
    /**
     * 序列号
     */
    private String serialNum;

    public String getId() {
        return id;
    }

    public String getCommType() {
        return commType;
    }

    public String getBmsVersion() {
        return bmsVersion;
    }

    public String getBmsType() {
        return bmsType;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setCommType(String commType) {
        this.commType = commType;
    }

    public void setBmsVersion(String bmsVersion) {
        this.bmsVersion = bmsVersion;
    }

    public void setBmsType(String bmsType) {
        this.bmsType = bmsType;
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

}
