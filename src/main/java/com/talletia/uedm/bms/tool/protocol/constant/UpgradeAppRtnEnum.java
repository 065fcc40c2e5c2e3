/*
 * Reply codes a device returns during a program upgrade. isNormal and isRetry split the nineteen
 * constants into three accepted outcomes and sixteen that call for a retry, and no constant is in
 * both. A byte that valOf cannot map gives null, and both checks reject null.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum UpgradeAppRtnEnum {

    /**
     * 正常回应
     */
    NORMAL((byte) 0x00, "Normal"),
    /**
     * SM 从 App 转到了 Boot（应用程序转 Boot 命令的正常回应）
     */
    CHANGE_BOOT((byte) 0x01, "SM Change to BOOT"),
    /**
     * SM 擦写了 Flash（擦写 Flash 命令的正常回应）
     */
    ERASE_FLASH((byte) 0x02, "SM Erase Flash Success"),
    /**
     * 数据无效，用户需检查传输的帧数据内容是否有误
     */
    INVALIDATE_DATA((byte) 0x03, "Invalidate data"),
    /**
     * 不能执行当前的命令
     */
    EXECUTE_ERROR((byte) 0x07, "Can't execute cmd"),
    /**
     * 数据表的顺序错误
     */
    DATA_TABLE_SEQUENCE_ERROR((byte) 0x0A, "Data table sequence error"),
    /**
     * 执行失败异常回应
     */
    FAILED((byte) 0x80, "Execution Failed"),
    /**
     * SM 从 App 转到 Boot 分区失败
     */
    CHANGE_BOOT_FAILED((byte) 0x81, "SM fails to be handed over to the BOOT zone"),
    /**
     * SM 擦除 Flash 失败
     */
    ERASE_FLASH_FAILED((byte) 0x82, "SM fails to erase the flash"),
    /**
     * SM CRC 校验失败
     */
    CRC_FAILED((byte) 0x83, "SM CRC check fails"),
    /**
     * SU 下发的功能码错误
     */
    FUNC_ERROR((byte) 0x84, "The function code delivered by the SU is incorrect"),
    /**
     * SU 下发的协议类型错误
     */
    PROTOCOL_INCORRECT((byte) 0x85, "The protocol type delivered by the SU is incorrect"),
    /**
     * SU 下发的文件名与 SM 不匹配
     */
    FILENAME_UNMATCHED((byte) 0x86, "File name delivered by the SU does not match the SM"),
    /**
     * SM 某数据帧烧写后，对 SU 发来的该数据帧校验失败
     */
    CHECK_ERROR_AFTER_BURNING((byte) 0x87, "SM fails to check a data frame sent by the SU after burning the data frame"),
    /**
     * 首次传输信息帧中“下载帧数的字节数”不适用
     */
    DOWN_FRAMES_BYTES_ERROR((byte) 0x88, "The \"number of bytes of download frames\" in the first transmission information frame is not applicable"),
    /**
     * 数据段长度与对应帧格式不匹配
     */
    DATA_UNMATCHED_CO_FRAME_FORMAT((byte) 0x89, "The data segment length does not match the corresponding frame format"),
    /**
     * SM 对 SU 烧写的其中一帧数据（更新过程中的数据帧）失败
     */
    BURNING_FAILED((byte) 0x8A, "SM fails to burn one frame of data (data frame during the update process) from the SU"),
    /**
     * SM 收到的 SU 的帧序号不连续
     */
    FRAMES_NOT_CONSECUTIVE((byte) 0x8B, "The sequence numbers of the frames under the SU received by the SM are not consecutive"),
    /**
     * Trigger timeout
     * 若触发 3 次以上，超过 6s 则认为定时器超时
     */
    TRIGGER_TIMEOUT((byte) 0x8C, " Trigger timeout If the three times of triggering time exceeds 6s, it is determined that the timer expires");

    private final byte code;

    private final String msg;

    UpgradeAppRtnEnum(byte code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Compares the received byte directly. Codes from 0x80 up are negative in Java, for example
     * (byte) 0x8B is -117, and they still match, here FRAMES_NOT_CONSECUTIVE. Unassigned codes
     * such as 0x04 or 0x90 return null.
     */
    public static UpgradeAppRtnEnum valOf(byte code) {
        for (UpgradeAppRtnEnum item : UpgradeAppRtnEnum.values()) {
            if (item.getCode() == code) {
                return (item);
            }
        }
        return (null);
    }

    /**
     * Besides NORMAL, the confirmations for the boot hand-over and the flash erase are accepted,
     * because they are the expected answers to those two commands.
     */
    public static boolean isNormal(UpgradeAppRtnEnum rtnEnum) {
        return rtnEnum == NORMAL || rtnEnum == CHANGE_BOOT || rtnEnum == ERASE_FLASH;
    }

    /**
     * Returns true for every failure constant: the eight listed here plus the eight in result1. A
     * newly added constant must join one of the two checks or it is classified as neither; null
     * gives false.
     */
    public static boolean isRetry(UpgradeAppRtnEnum rtnEnum) {
        boolean result = rtnEnum == INVALIDATE_DATA || rtnEnum == EXECUTE_ERROR || rtnEnum == DATA_TABLE_SEQUENCE_ERROR
                || rtnEnum == ERASE_FLASH_FAILED || rtnEnum == CRC_FAILED || rtnEnum == FUNC_ERROR
                || rtnEnum == PROTOCOL_INCORRECT || rtnEnum == FAILED;
        // result1 covers the other eight failure codes, and the two results are combined with OR.
        boolean result1 = result1(rtnEnum);
        return result || result1;
    }

    /**
     * Covers the failure codes from the boot hand-over failure through the trigger timeout that
     * are not tested in isRetry itself.
     */
    private static boolean result1(UpgradeAppRtnEnum rtnEnum) {
        return rtnEnum == CHANGE_BOOT_FAILED || rtnEnum == FILENAME_UNMATCHED || rtnEnum == CHECK_ERROR_AFTER_BURNING
                || rtnEnum == DOWN_FRAMES_BYTES_ERROR || rtnEnum == DATA_UNMATCHED_CO_FRAME_FORMAT
                || rtnEnum == BURNING_FAILED || rtnEnum == FRAMES_NOT_CONSECUTIVE || rtnEnum == TRIGGER_TIMEOUT;
    }

    public byte getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
