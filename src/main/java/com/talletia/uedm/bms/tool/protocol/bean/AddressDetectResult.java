/*
 * Holds one address-probe answer: the address found there, and the BMS serial number and version
 * reported from it, plus an existence flag.
 */
package com.talletia.uedm.bms.tool.protocol.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class AddressDetectResult {
    public AddressDetectResult() {
    }

    public AddressDetectResult(String address, String serialNum, String bmsVersion) {
        this.address = address;
        this.serialNum = serialNum;
        this.bmsVersion = bmsVersion;
    }

    /**
     * 地址
     */
    private String address;

    /**
     * BMS序列号
     */
    private String serialNum;

    /**
     * BMS版本号
     */
    private String bmsVersion;


    /**
     * Boxed, so it stays null until it is set; neither constructor assigns it.
     */
    private Boolean isExist;
}
