/*
 * Keys for parameter-setting export names and import check tips, named for i18n lookup, plus an
 * import limit; interface fields are implicitly public static final.
 */
package com.talletia.uedm.bms.tool.web.api.constant;

/**
 * 参数设置管理常量类
 */
public interface ParamSettingConst {
   String I18N_EXPORT_FILE_NAME = "param-setting.export.file-name";
   String I18N_EXPORT_FILE_SHEET_NAME = "param-setting.export.sheet-name";
   String I18N_EXPORT_README = "param-setting.export.readme";
   String I18N_ID_ERROR = "param-setting.check-tips.mp-id-error";
   String I18N_NO_PERMISSION = "param-setting.check-tips.no-permission";
   String I18N_EMPTY_VALUE = "param-setting.check-tips.empty-value";
   String I18N_OUT_OF_RANGE = "param-setting.check-tips.out-of-range";
   String I18N_OUT_OF_LENGTH = "param-setting.check-tips.out-of-length";
   String I18N_INVALID_STR_FORMAT = "param-setting.check-tips.invalid-str-format";
   String I18N_INVALID_DATE_FORMAT = "param-setting.check-tips.invalid-date-format";
   String I18N_INVALID_NUMBER = "param-setting.check-tips.invalid-number";
   String I18N_INVALID_PRECISION = "param-setting.check-tips.invalid-precision";
   /**
    * Unlike the other keys, this one sits outside the param-setting prefix.
    */
   String I18N_NETWORK_ERROR = "network.error";
   /**
    * As an int compile-time constant, this value is inlined into the classes that use it, so
    * changing it means recompiling them.
    */
   int MAX_IMPORT_NUMBER = 2000;
}
