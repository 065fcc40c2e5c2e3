/*
 * Defines the application's numeric status codes, each paired with a default English message, and
 * exposes them through IStatusCode. BusinessException and BaseResult accept any IStatusCode, so
 * any constant can be thrown or returned without copying its code and text by hand. Success is 0.
 * General failures reuse HTTP-like numbers or 6xx values, JSON conversion failures are negative,
 * and business errors fall in the ranges given by the group comments. Both fields are final and
 * set by the constructor, so a constant's code and message never change at runtime.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum StatusCode implements IStatusCode {


    /*****************************
     * 以下：常规和系统错误
     **************************** */
    SUCCESS(0, "success"),
    /**
     * Besides its own use, this code is also what BaseResult.failed(String) returns, with the
     * caller's text in place of "failed".
     */
    FAILED(400, "failed"),
    /**
     * BaseResult.systemError() returns this code and message, and systemError(String) keeps code
     * 500 with custom text.
     */
    SYSTEM_ERROR(500, "system error"),
    REQUEST_METHOD_NOT_SUPPORTED(405, "request method not supported"),
    /**
     * The 6xx codes here are positive, while the two JSON conversion codes below are negative
     * (-600 and -601), so a negative value only ever means a JSON conversion error.
     */
    HTTP_MESSAGE_NOT_READABLE(601, "http message not readable"),
    NETWORK_ERROR(602, "network error"),
    JSON2OBJECT(-600,"An exception occurs when JSON is converted to an object"),
    OBJECT2JSON(-601,"An exception occurs when an object is converted to JSON"),

    /*****************************
     * 以下：业务错误
     **************************** */
    /* 数据错误：1000~1099 */
    ILLEGAL_PARAMS(1001, "Parameter error"),
    /**
     * Error codes start at 1001 because SUCCESS alone uses 0.
     */
    DATA_NOT_FOUND(1002, "data not found"),
    DUPLICATE_KEY(1003, "duplicate key"),
    UNSUPPORTED_OPERATION(1004, "unsupported operation"),
    ILLEGAL_STATE(1005, "illegal state"),
    //数据库错误
    DB_ERROR(1006, "some error occurred in database"),
    /**
     * BaseResult.connectError() returns exactly this code and message.
     */
    CONNECT_NOT_OPEN(1010, "connection not open"),
    EXPORT_FAIL(1011, "delete Date fail:export data failed"),
    AUTH_EXPIRED(1012, "Authorization expired"),
    REQUEST_TIME_OUT(1013, "Request timeout:No response from the device"),

    DELETE_FAIL(1014, "delete Date fail"),
    PARAM_TOO_LONG(1015, "the param is to long"),
    NAME_ALREADY_EXISTS(1016, "Name already exists"),


    /* 用户错误：1100~1199 */
    BAD_CREDENTIALS(1101, "bad credentials"),
    USER_NOT_FOUND(1102, "user not found"),
    /**
     * BaseResult.unAuthorized() returns this constant unchanged.
     */
    UNAUTHORIZED(1103, "unauthorized"),
    ACCESS_DENIED(1104, "access denied"),
    INVALID_TOKEN(1105, "invalid token"),
    TOKEN_EXPIRED(1106, "token expired"),
    CODE_EXPIRED(1107, "Authorization code expired"),
    INVALID_CODE(1108,"Invalid authorization code"),

    /* 串口错误：1200~1299 */
    SERIAL_PORT_OPEN_FAILED(1201, "Serial port opening failed"),
    /**
     * BaseResult.portBeUsed() and noSuchPort() return this constant and the next one as they are.
     */
    PORT_BE_USED(1202,"serial port Be used"),
    NO_SUCH_PORT(1203,"no such port"),
    COMMUNICATION_EXCEPTION(1204, "Communication exception, please try again later."),
    EXPORT_FAILED(1205,"export failed"),
    NO_ADDRESS_AVAILABLE(1206, "No address available"),
    VERIFICATION_FAILURE(1207, "Verification failure"),
    SET_VALUE_FAILURE(1208, "set value failure"),
    /**
     * The sequence jumps from 1208 to 1210, and 1209 is not assigned in this range.
     */
    ERROR_STOP_STATUS(1210, "The current state does not allow stopping"),
    ERROR_EXECUTING_STATUS(1211, "The current state does not allow executing"),
    FILE_NOT_EXIST(1212,"file not exist!"),
    INSPECTING(1213, "inspecting, no result"),
    INSPECT_ERROR(1214, "inspect error"),
    HISTORY_EXPORT_NO_RESULT_BECAUSE_OF_NO_ALARM(1215, "history export no result because of no alarm"),
    IMPORT_FAILED(1216,"import failed"),
    FILE_TYPE_ERROR(1217,"file type error"),
    INSPECTION_IS_RUNNING(1218, "Inspection task is running, please wait a moment"),
    DEVICE_NOT_EXIST(1219,"Device does not exist"),
    INSPECTION_STANDARD_IS_REQUIRED(1220,"Please select the inspection standard"),
    /* 设备错误：1300~1399 */
    //数据错误
    DATA_NOT_NULL(1300, "data can not null"),
    //bmsVersion不能为空
    BMS_VERSION_NULL(1301, "bmsVersion can not blank"),
    //bmsVersion错误
    BMS_VERSION_ERROR(1302,"wrong bmsVersion"),
    //updateTime 格式错误
    DATE_FORMAT_ERROR(1303,"updateTime format error"),
    // 版本不一致
    VERSION_INCONSISTENT(1303, "The current standard template and device version are inconsistent"),
    //批量更新测点返回错误提示
    WRONG_POINT_VALUE(1305, "wrong point value:"),
    //重复设备id
    EXIST_REPEAT_ID(1306,"exist repeat ID"),
    //存在盘点单任务执行中
    TASK_IS_RUNNING(1307, "Inventory task is running, please wait a moment"),
    //设备已存在
    DEVICE_IS_EXISTS(1308,"device is exists"),
    //系统繁忙
    SYSTEM_IS_BUSY(1309,"system is busy"),
    //序列号不存在
    NO_SERIAL_NUMBER(1310,"The serial number does not exist"),
    //序列号有特殊字符
    INVALID_SERIAL_NUMBER(1311,"The serial number contains illegal characters"),
    //升级包名称不可重复
    UPGRADE_PACKAGE_REPEAT(1312,"upgrade package is not unique!"),
    //适用版本超出限制
    VERSION_EXCEEDS_LIMIT(1313, "The applicable version exceeds the limit"),
    //任务名称重复
    UPGRADE_TASK_REPEAT(1314, "task name is not unique!"),
    //升级中......,设备暂不可用
    UPGRADING_IS_RUNNING(1315, "The device is upgrading, please wait a moment"),
    //找不到升级任务或者升级任务在升级中!!!
    UPGRADE_TASK_NOT_FIND_OR_UPGRADING(1316, "Can't find task info or task is upgrading"),
    //存在设备已加入其他任务或不存在该设备信息
    DEVICE_IS_UPGRADING_OR_NOT_FIND(1317, "Some device is upgrading or can't find device info"),
    //没有可升级的设备
    DEVICE_EMPTY(1318,"Don't have device need upgrade"),
    //文件版本不可重复
    FILE_VERSION_REPEAT(1319,"file version repeat!"),
    //未填写文件版本
    FILE_VERSION_NULL(1320,"file version can not blank"),
    //上传升级文件不为空
    UPGRADE_FILE_NOT_NULL(1321,"Please select one upgrade file."),
    //相同升级包的设备请一起升级
    DEVICE_IS_NOT_SAME(1350,"Please choose the same model of device"),
    //发送中
    SENDING(1351, "Send in progress, please try again later"),
    //导入参数条数超出限制
    PARAM_NUM_EXCEED_LIMIT(1352, "The number of imported items exceeds the limit")


    ;

    /**
     * The code is a boxed Integer, so callers compare it with equals, as BaseResult.isSuccess
     * does.
     */
    private final Integer code;
    private final String msg;

    /**
     * The constructor is private by enum rules, so the constants above are the only instances.
     */
    StatusCode(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Returns the numeric code. BaseResult.i18n turns it into a string key, so ILLEGAL_PARAMS is
     * looked up as "1001".
     */
    @Override
    public Integer getCode() {
        return code;
    }

    /**
     * Returns the fixed English text. Localization happens in BaseResult.i18n, not here.
     */
    @Override
    public String getMessage() {
        return msg;
    }

    /**
     * Prints the code and message but not the constant's name, so ILLEGAL_PARAMS gives
     * StatusCode{code=1001, msg='Parameter error'}. Use name() rather than this output to identify
     * a constant.
     */
    @Override
    public String toString() {
        return "StatusCode{" +
            "code=" + code +
            ", msg='" + msg + '\'' +
            '}';
    }
}
