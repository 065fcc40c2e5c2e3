/*
 * Shared protocol constants: the timestamp pattern, the Celsius-to-Kelvin offset (25 °C plus 273.1
 * gives 298.1), the upgrade frame values and target address, and lookup tables from upgrade target
 * or model to command and device-type bytes.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder class; its maps are plain mutable HashMaps, filled once when the class loads.
 */
public class ProtocolConstant {

    /**
     * 日期格式
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 摄氏度与热力学温度的转换
     */
    public static final double THERMODYNAMIC_TEMPERATURE = 273.1;

    /**
     * 升级触发时的frm值
     */
    public static final short UPGRADE_TRIGGER_FRM = -21931;

    /**
     * 升级传输过程中备份查询时的数据frm值
     */
    public static final short UPGRADE_DATA_BACKUP_FRM = 0;

    /**
     * 升级传输过程中按照256字节传输时对应的数据frm值
     */
    public static final short UPGRADE_DATA_256 = 256;

    /**
     * 升级传输过程中按照128字节传输时对应的数据frm值
     */
    public static final short UPGRADE_DATA_128 = 128;

    /**
     * 程序升级时的目标设备地址，正常值为0x29
     */
    public static final byte UPGRADE_DEVICE = 0x29;

    /**
     * 升级触发指令
     * key: 目标设备类型
     * value:协议
     */
    public static final Map<String, Byte> UPGRADE_TRIGGER_CMD_MAP= new HashMap<>();

    /**
     * 升级数据包指令
     * key: 目标设备类型
     * value:协议
     */
    public static final Map<String, Byte> UPGRADE_DATA_CMD_MAP = new HashMap<>();

    /**
     * 型号和设备类型的映射
     * key: 型号
     * value: 设备类型
     */
    public static final Map<String, Byte> DEVICE_TYPE = new HashMap<>();

    static {
        // Keys are lowercase and HashMap lookup is case-sensitive, so a key that is not listed,
        // such as "BMS", returns null.
        UPGRADE_TRIGGER_CMD_MAP.put("bms", (byte) 0x80);
        UPGRADE_TRIGGER_CMD_MAP.put("bdu", (byte) 0x81);
        UPGRADE_TRIGGER_CMD_MAP.put("boot", (byte) 0x82);

        // Each target's data command is its trigger command plus 3; for example bdu uses 0x81 to
        // trigger and then 0x84 for data.
        UPGRADE_DATA_CMD_MAP.put("bms", (byte) 0x83);
        UPGRADE_DATA_CMD_MAP.put("bdu", (byte) 0x84);
        UPGRADE_DATA_CMD_MAP.put("boot", (byte) 0x85);

        // Only these three models have a device-type byte; get for any other model, such as
        // FB100B1, returns null.
        DEVICE_TYPE.put("FB100C2", (byte) 0x30);
        DEVICE_TYPE.put("R311", (byte) 0x30);
        DEVICE_TYPE.put("R313", (byte) 0x30);
    }
}
