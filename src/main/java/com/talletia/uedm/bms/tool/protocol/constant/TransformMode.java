/*
 * Value transforms; for TEMPERATURE, a reading of 25 °C plus
 * ProtocolConstant.THERMODYNAMIC_TEMPERATURE gives 298.1.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum TransformMode {

    /*
     摄氏度转热力学温度：+273.1
     */
    TEMPERATURE;
}
