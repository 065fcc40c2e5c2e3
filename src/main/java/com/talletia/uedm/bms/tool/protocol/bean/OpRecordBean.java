/*
 * Carries one operation record for a device: the operation code, device and point indexes, when it
 * happened and its details.
 */
package com.talletia.uedm.bms.tool.protocol.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class OpRecordBean{

    private String deviceId;
    private String opCodeId;
    private int deviceIndex;
    private int pointIndex;
    private String opTime;
    private String opInfo;
}
