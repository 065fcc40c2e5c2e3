/*
 * Query holding lists of bmsVersions, commTypes, channelNums and serialNums. The fields are
 * package-private, so code in the same package can reach them directly as well as through the
 * getters.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import java.util.List;

public class DeviceInfoQuery {

    /**
     * Each list may be null or empty, and this class neither tells those apart nor validates
     * entries. It keeps the caller's list by reference.
     */
    List<String> bmsVersions;

    List<String> commTypes;

    List<String> channelNums;

    List<String> serialNums;

    public List<String> getBmsVersions() {
        return bmsVersions;
    }

    public List<String> getCommTypes() {
        return commTypes;
    }

    public List<String> getChannelNums() {
        return channelNums;
    }

    public List<String> getSerialNums() {
        return serialNums;
    }

    public void setBmsVersions(List<String> bmsVersions) {
        this.bmsVersions = bmsVersions;
    }

    public void setCommTypes(List<String> commTypes) {
        this.commTypes = commTypes;
    }

    public void setChannelNums(List<String> channelNums) {
        this.channelNums = channelNums;
    }

    public void setSerialNums(List<String> serialNums) {
        this.serialNums = serialNums;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "DeviceInfoQuery(" +
                "bmsVersions=" + getBmsVersions() +
                ", commTypes=" + getCommTypes() +
                ", channelNums=" + getChannelNums() +
                ", serialNums=" + getSerialNums() +
                ')';
    }
}
