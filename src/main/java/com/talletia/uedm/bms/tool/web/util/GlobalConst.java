/*
 * Holds shared constants: response header names, file names and suffixes, size and length limits,
 * message codes, JSON multi-language labels and inspection item codes. The JSON labels use the
 * {"zh-CN":...,"en-US":...} form that I18nUtil.getI18nFromString and
 * I18nUtils.getMapFieldByLanguage resolve by language tag. The dotted strings have the form of
 * message codes looked up through a MessageSource, as I18nUtil.getI18n does. Some folder constants
 * repeat other constants joined with "/", so both must change together.
 */
package com.talletia.uedm.bms.tool.web.util;

/**
 * 全局常量
 *
 */
public class GlobalConst {

    //------------------------------- response header ----------------------------//
    public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * FileDownloadUtil.setDownloadHeader sets these two header names; HTTP header names are
     * case-insensitive, so they match the "content-Type" spelled directly in downloadCSV.
     */
    public static final String HTTP_HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    //------------------------------- file ----------------------------//
    public static final String MEDIA_TYPE_XLS = "application/x-xls";
    /**
     * Includes the leading dot, so it is appended directly to a base name; FILE_SUFFIX below
     * follows the same rule for CSV.
     */
    public static final String FILE_FORMAT_XLS = ".xls";
    public static final int MAX_RETRY = 4;

    //-------------------------导出模块名称国际化key---------------------------
    public static final String I18N_KEY_EXPORT_MODULE_HISTORY_ALARM = "excel.operation.export.module.his.alarm";
    /**
     * Each export module key shares the "excel.operation.export.module." prefix and differs only
     * in its last segments, so a new module follows the same pattern.
     */
    public static final String I18N_KEY_EXPORT_MODULE_HISTORY_DATA = "excel.operation.export.module.his.data";
    public static final String I18N_KEY_EXPORT_MODULE_REALTIME_ALARM = "excel.operation.export.module.realtime.alarm";
    public static final String I18N_KEY_EXPORT_MODULE_REALTIME_DATA = "excel.operation.export.module.realtime.data";
    public static final String I18N_KEY_EXPORT_MODULE_REALTIME_PARAM = "excel.operation.export.module.realtime.param";
    public static final String I18N_KEY_EXPORT_MODULE_REALTIME_INFO = "excel.operation.export.module.realtime.info";
    public static final String I18N_KEY_EXPORT_MODULE_ALARM_ATTR = "excel.operation.export.module.alarm.attr";
    public static final String I18N_KEY_EXPORT_MODULE_HISTORY_OPERATION = "excel.operation.export.module.his.operation";


    /**
     * Declared as a boxed Integer, like the limits that follow, so any arithmetic or relational
     * use against an int unboxes it.
     */
    public static final Integer MAX_OPERATION_NUM = 500;

    public static final Integer MAX_LENGTH = 256;
    public static final Integer MAX_EMAIL = 128;
    public static final Integer MAX_VERSION_LENGTH = 128;

    public static final Integer MAX_LIST_SIZE = 30;
    public static final Integer MAX_PHONE = 50;

    public static final String LANGUAGE_ZH_CN = "zh-CN";
    public static final String LANGUAGE_EN_US = "en-US";
    /**
     * LANGUAGE_HEADER and LANGUAGE_KEY hold the same header name that I18nUtils reads from the
     * request, and the two tags above are the canonical values that I18nUtils normalizes to.
     */
    public static final String LANGUAGE_HEADER = "Accept-Language";
    /**
     * A multi-language label: I18nUtil.getI18nFromString picks the value whose key equals the
     * locale's language tag, e.g. "datetime" for en-US.
     */
    public static final String TIME_I18N_STR = "{\"zh-CN\":\"时间日期\",\"en-US\":\"datetime\"}";
    /**
     * Date-time pattern with a four-digit year, two-digit month and day, and a 24-hour clock with
     * minutes and seconds, separated by "-", a space and ":".
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String EMAIL_FORMAT = "\\p{Alpha}\\w{2,15}[@][a-z0-9]{3,}[.]\\p{Lower}{2,}";

    public static final String SPLITTER_STR = "-";
    public static final String POND_STR = "#";
    public static final String SNAPSHOT_BASE_FILENAME = "datalog";
    //降序
    public static final Integer DESCENDING = 0;
    //升序
    public static final Integer ASCENDING = 1;
    //上传测点文件名称
    public static final String MEASURE_POINTS_FILE_NAME = "01-measure-points-R311.xls";
    //-----------------------------temp 相关常量---------------------//
    public static final String SNAPSHOT_DIR = "snapshot";
    /**
     * TEMP_DIR and the CSV names below are bare names without path separators; the three CSV names
     * share the "temp-file-history-" prefix and ".csv" suffix.
     */
    public static final String TEMP_DIR = "temp";
    public static final String TASK_DETAIL_TEMP_DIR = "taskDetailTemp";
    public static final String HISTORY_DATA_CSV_NAME = "temp-file-history-data.csv";
    public static final String HISTORY_ALARM_CSV_NAME = "temp-file-history-alarm.csv";
    public static final String HISTORY_OPERATION_CSV_NAME = "temp-file-history-operation.csv";

    // tmp 历史数据相关
    public static final int EXPORT_CSV_PAGE_SIZE = 40;
    public static final String HISTORY_DATA_CSV_TIME_HEADER = "history.data.export.time-header";
    //---------------------prefix----------------
    public static final String PREFIX_CHANNEL = "COM";
    public static final String UNKNOWN = "unknown";
    //---------------------任务巡检项---------------
    public static final int INSPECTION_ITEM_PARAM_CHECK = 1;
    /**
     * The inspection item codes run from 1 to 7 with no gaps or repeats, so each code names one
     * item, and a new item needs an unused number.
     */
    public static final int INSPECTION_ITEM_PARAM_SET = 2;
    public static final int INSPECTION_ITEM_PARAM_BATTERY_DATA = 3;
    public static final int INSPECTION_ITEM_PARAM_BATTERY_ALARM = 4;
    public static final int INSPECTION_ITEM_PARAM_REALTIME_EXPORT = 5;
    public static final int INSPECTION_ITEM_PARAM_HISTORIC_EXPORT = 6;
    public static final int INSPECTION_ITEM_PARAM_VERSION_CHECK = 7;

    /**
     * PATH_PREFIX_FIRST, PATH_PREFIX_SECOND and REALTIME_TYPE or HISTORY_TYPE, joined with "/",
     * give exactly Real_Time_Folder and HISTORY_Folder below. For example, "inspection" + "/" +
     * "export" + "/" + "history" = "inspection/export/history", so changing one side without the
     * other splits the two spellings.
     */
    public static final String PATH_PREFIX_FIRST = "inspection";
    public static final String PATH_PREFIX_SECOND = "export";
    public static final String HISTORY_TYPE = "history";
    public static final String REALTIME_TYPE = "realtime";
    public static final String FILE_SUFFIX = ".csv";
    //----------------巡检任务导出xls----------
    public static final String INSPECTION_XLS_EXPORT_RESULT_STATUS_SUCCESS = "success";
    public static final String INSPECTION_XLS_EXPORT_RESULT_STATUS_FAIL = "fail";
    /**
     * Suffixes with a leading hyphen, so appending one to a name "report" gives
     * "report-(Succeed)".
     */
    public static final String INSPECTION_REPORT_STATUS_SUCCEED = "-(Succeed)";
    public static final String INSPECTION_REPORT_STATUS_FAILED = "-(Abnormal)";
    /**
     * This label has a space after the comma; JSON parsing ignores that whitespace, so it resolves
     * like the compact labels.
     */
    public static final String EXPORT_HISTORY_ALARM = "{\"zh-CN\":\"历史告警\", \"en-US\":\"Historic Alarm\"}";
    public static final String EXPORT_HISTORY_ALARM_KEY = "alarm";
    public static final String EXPORT_HISTORY_DATA = "{\"zh-CN\":\"历史数据\", \"en-US\":\"Historic Data\"}";

    public static final String EXPORT_HISTORY_DATA_KEY = "data";
    /**
     * Each bare English name such as this one equals the en-US value inside the matching *_NAME
     * label, e.g. "Real Data" in EXPORT_REALTIME_DATA_NAME, so the pairs must be kept in step.
     */
    public static final String EXPORT_REALTIME_DATA = "Real Data";
    public static final String EXPORT_REALTIME_DATA_NAME = "{\"zh-CN\":\"实时数据\",\"en-US\":\"Real Data\"}";
    public static final String ALARM = "{\"zh-CN\":\"告警\",\"en-US\":\"Alarm\"}";
    public static final String LEVEL = "{\"zh-CN\":\"等级\",\"en-US\":\"Level\"}";
    public static final String DRY_CONTACT = "{\"zh-CN\":\"干接点\",\"en-US\":\"Dry contact\"}";
    public static final String VALUE = "{\"zh-CN\":\"值\",\"en-US\":\"value\"}";
    public static final String CURRENT_TIME = "{\"zh-CN\":\"当前时间\",\"en-US\":\"current time\"}";
    public static final String EXPORT_REALTIME_ALARM = "Real Alarm";
    public static final String EXPORT_REALTIME_ALARM_NAME = "{\"zh-CN\":\"实时告警\",\"en-US\":\"Real Alarm\"}";
    public static final String EXPORT_REALTIME_PARAM = "Para Value";
    public static final String EXPORT_REALTIME_PARAM_NAME = "{\"zh-CN\":\"参数值\",\"en-US\":\"Para Value\"}";
    public static final String EXPORT_REALTIME_ALARM_ATTR = "Historic Opt";
    public static final String EXPORT_REALTIME_ALARM_ATTR_NAME = "{\"zh-CN\":\"告警属性\",\"en-US\":\"Historic Opt\"}";
    public static final String EXPORT_REALTIME_INFO = "Factory Information";
    public static final String EXPORT_REALTIME_INFO_NAME = "{\"zh-CN\":\"厂商信息\",\"en-US\":\"Factory Information\"}";
    /**
     * The values 0 and 1 tell the two point types apart; ZERO_STRING and one_STRING below give the
     * same digits as text.
     */
    public static final Integer POINT_TYPE_CHECK = 0;
    public static final Integer POINT_TYPE_SET = 1;

    public static final String ZERO_STRING = "0";
    public static final String one_STRING = "1";

    //巡检准则
    public static final String BMS_VERSION_ID = "bmsVersion";
    /**
     * The *_ID values are camelCase identifiers, while the keys from INSPECT_REPORT on are dotted
     * lowercase codes, and the two sets are not interchangeable: CYCLE_NUM_ID is "cycleNum" but
     * CYCLE_NUM is "cycle.num".
     */
    public static final String CYCLE_NUM_ID = "cycleNum";
    public static final String EXTERMAL_VOLT_ID = "externalVolt";
    public static final String MASTER_SLAVE_STATUS_ID = "masterSlaveStatus";
    public static final String CELL_VOLT_ID = "cellVolt";
    public static final String BATT_SOC = "battSoc";

    //巡检报告
    public static final String INSPECT_REPORT = "inspect.report";
    public static final String INSPECT_BASE_INFO = "inspect.base.info";
    public static final String MARKET_PROJECT = "market.project";
    public static final String SITE_GROUP_NAME = "site.group.name";
    public static final String SITE_NAME_NUM = "site.name.num";
    public static final String SITE_TYPE = "site.type";
    public static final String INSPECTION_PERSON = "inspection.person";
    public static final String EMAIL = "email";
    public static final String PHONE_NUM = "phone.num";
    public static final String BMS_VERSION = "bms.version";
    public static final String STANDARD_NAME = "standard.name";
    public static final String START_TIME = "start.time";
    public static final String END_TIME = "end.time";
    public static final String PARAMETER_CHECK = "parameter.check";

    public static final String DEVICE = "device";
    public static final String SERIAL_NUM = "serial.num";

    public static final String VENDOR_INFORMATION = "vendor.information";
    public static final String PARAMETER_NAME = "parameter.name";
    public static final String STANDARD_VALUE = "standard.value";
    public static final String REALTIME_VALUE = "realtime.value";
    public static final String INSPECT_RESULT = "inspect.result";

    //参数设置
    public static final String PARAMS_SETTINGS = "params.settings";
    public static final String BEFORE_VALUE = "before.value";
    public static final String SETTING_RESULT = "setting.result";

    //电池数据分析
    public static final String BATT_DATA_ANALYSIS = "batter.data.analysis";
    public static final String BMS_SERIAL_NUM = "bms.serial.num";
    public static final String DEVICE_COMMUNICATION_STATUS = "device.communication.status";

    public static final String CYCLE_NUM = "cycle.num";
    public static final String CYCLE_NUM_VALUE = "cycle.num.value";
    public static final String EXTERMAL_VOLT = "extermal.volt";
    public static final String EXTERMAL_VOLT_VALUE = "extermal.volt.value";
    public static final String MASTER_SLAVE_STATUS = "master.slave.status";
    public static final String MASTER_SLAVE_STATUS_VALUE = "master.slave.status.value";
    public static final String MASTER_NODE = "master.node";
    public static final String SLAVE_NODE = "slave.node";
    public static final String DETECTION_NUM = "detection.num";
    public static final String ACTUAL_NUM = "actual.num";

    //告警分析
    public static final String BATTER_ALARM_ANALYSIS = "batter.alarm.analysis";
    public static final String ALARM_NAME = "alarm.name";
    public static final String DEAL_SUGGESTION = "deal.suggestion";
    public static final String ALARM_REASON = "alarm.reason";

    //测点信息
    public static final String MEASURE = "measure";
    public static final String ERROR_SINGLE = "error.single";

    //实时数据导出
    public static final String REALTIME_EXPORT = "realtime.export";
    public static final String REALTIME_EXPORT_TIPS = "realtime.export.tips";
    //历史数据导出
    public static final String HISTORY_DATA_EXPORT = "history.data.export";
    public static final String HISTORY_DATA_EXPORT_TIPS = "history.data.export.tips";
    public static final String ALARM_INFO = "alarm.info";
    public static final String PRODUCTION_INFO = "production.info";
    public static final String PARAM_VALUE = "param.value";

    //软件版本检测
    public static final String VERSION_UPGRADE = "version.upgrade";
    public static final String DEVICE_NAME = "device.name";
    public static final String VERSION_NUM = "version.num";
    public static final String VERSION_STATUS = "version.status";
    public static final String NEED_UPGRADE = "need.upgrade";
    public static final String NO_UPGRADE = "no.upgrade.required";
    public static final String UPGRADE_STATUS = "upgrade.status";


    public static final String CORRECT = "correct";
    public static final String ERROR = "error";
    public static final String SUCCEED = "succeed";
    public static final String FAILED = "failed";
    public static final String NORMAL = "normal";
    public static final String ABNORMAL = "abnormal";
    public static final String NAME = "name";
    public static final String INSPECTION_ITEMS = "inspection.items";
    public static final String BATTERY_NUMBER = "battery.number";
    public static final String INSPECTION_ITEMS_VALUE = "inspection.items.value";
    public static final String ALARM_OR_NOT = "alarmornot";
    public static final String REALTIME = "Realtime";
    public static final String Real_Time_Folder = "inspection/export/realtime";
    public static final String HISTORY = "History";
    public static final String HISTORY_Folder = "inspection/export/history";
    /**
     * Same value as LANGUAGE_HEADER above; either one names the header I18nUtils reads.
     */
    public static final String LANGUAGE_KEY = "Accept-Language";
    public static final String AUTH_CODE_KEY = "Auth-Code";
    public static final String DEFAULT_DATE = "2000-01-01";

    //软件升级
    public static final String FILE_PATH = "upgrade";
    /**
     * FILE_PATH and TEMP_FILE_PATH are relative directory names; UPGRADE_SUFFIX carries its
     * leading dot while ZIP does not, so ZIP needs a "." added to form a suffix.
     */
    public static final String TEMP_FILE_PATH = "temp_upgrade";
    public static final String UPGRADE_SUFFIX = ".upgrade";
    public static final String ZIP = "zip";

}
