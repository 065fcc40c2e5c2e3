/*
 * Declares measure-point configuration: querying points by sample, and listing parameter settings
 * for a device type and language. It also covers importing config from an uploaded file or from
 * input streams, bulk insert of import beans, and deleting all configs.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingVo;
import com.talletia.uedm.bms.tool.web.api.controller.excel.ImportExcelBean;

import java.io.InputStream;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface MeasurePointService {
    List<MeasurePoint> selectMps(MeasurePoint query);

    List<ParamSettingVo> list(String deviceTypeId, String language);

    /**
     * Takes a MultipartFile and can throw BmsException, unlike the stream-based imports below,
     * which declare no checked exception.
     */
    void importExcel(MultipartFile multipartFile) throws BmsException;

    void importConfig(InputStream in);

    void importAlarmSuggestionConfig(InputStream in);

    void importInspectStandardConfig(InputStream in);

    void importUpgradeParamResetConfig(InputStream in);

    boolean batchInsert(List<ImportExcelBean> list);

    boolean deleteAllConfigs();
}
