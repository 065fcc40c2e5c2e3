/*
 * Describes one BMS device: its id, the serial port it is reached on, its version and type, bus
 * address and serial number. The codec managers pick their codec by bmsVersion.
 */
package com.talletia.uedm.bms.tool.protocol.bean;

import com.talletia.uedm.bms.tool.protocol.constant.BmsType;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class DeviceInf {

    private String deviceId;
    private String serialPort;

    private BmsVersion bmsVersion;
    private BmsType bmsType;

    private Integer address;
    private String serialNum;
}
