/*
 * Parameters for adding a device: commType, bmsVersion, bmsType, channelNum and a list of
 * AddressDetectResult entries. The fields are plain, unvalidated Strings, so values like G15 or
 * com1 named in the comments are accepted no differently from any other text.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import com.talletia.uedm.bms.tool.protocol.bean.AddressDetectResult;

import java.util.List;

/**
 * 自动化分包参数
 * @Package com.talletia.uedm.bms.tool.web.api.controller.vo
 */
public class AddDeviceVo {

    /**
     *  通讯方式
     */
    private String commType;

    /**
     * BMS版本
     * G15
     * G20E
     * G17S
     * F1.0
     */
    private String bmsVersion;

    /**
     * BMS 版本类型
     */
    private String bmsType;

    /**
     * 通道号
     * com1
     * com2
     * com3
     */
    private String channelNum;


    /**
     * The list is stored and returned by reference, so later changes the caller makes to it show
     * through this object. It may also be null.
     */
    private List<AddressDetectResult> list;

    public String getCommType() {
        return commType;
    }

    public String getBmsVersion() {
        return bmsVersion;
    }

    public String getBmsType() { return bmsType;}

    public String getChannelNum() {
        return channelNum;
    }

    public List<AddressDetectResult> getList() {
        return list;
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

    public void setList(List<AddressDetectResult> list) {
        this.list = list;
    }

    /**
     * The list is printed through its own toString, so the output grows with the number of
     * entries.
     */
    @java.lang.Override
    public java.lang.String toString() {
        return "AddDeviceVo(" +
                "commType=" + getCommType() +
                ", bmsVersion=" + getBmsVersion() +
                ", bmsType=" + getBmsType() +
                ", channelNum=" + getChannelNum() +
                ", list=" + getList() +
                ')';
    }
}
