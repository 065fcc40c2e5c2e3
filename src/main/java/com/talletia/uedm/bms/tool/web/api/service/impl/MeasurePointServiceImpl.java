/*
 * Imports password-protected Excel workbooks of device configuration into the database, and lists
 * measure points as parameter-setting entries. Each import method builds a reader whose password
 * is decrypted from two configured properties, binds each sheet index to a row type and a listener
 * that hands the rows to a service, reads the sheets, and calls finish in a finally block. The
 * sheet-0 listener is given this service itself, so it can call back into its methods. importExcel
 * wraps any failure in BmsException and reloads the cache afterwards, while the stream-based
 * imports let exceptions propagate and leave the cache alone. deleteAllConfigs clears five
 * configuration tables in one transaction.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.read.builder.ExcelReaderSheetBuilder;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingVo;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeParamResetTplBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmCodeExcelDto;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmConfigExcelDto;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmSuggestionBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.ImportExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.InspectStandardTemplateBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.MpPermissionBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.OperationCodeExcelDto;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectStandardMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.MeasurePointMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.MpPermissionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.UpgradeParamResetTplMapper;
import com.talletia.uedm.bms.tool.web.api.service.AlarmAttributeService;
import com.talletia.uedm.bms.tool.web.api.service.AlarmCodeService;
import com.talletia.uedm.bms.tool.web.api.service.AlarmConfigService;
import com.talletia.uedm.bms.tool.web.api.service.AlarmSuggestionService;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.InspectStandardService;
import com.talletia.uedm.bms.tool.web.api.service.MeasurePointService;
import com.talletia.uedm.bms.tool.web.api.service.OperationCodeService;
import com.talletia.uedm.bms.tool.web.api.service.ParamSettingService;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeParamResetTplService;
import com.talletia.uedm.bms.tool.web.listener.AlarmAttributeListener;
import com.talletia.uedm.bms.tool.web.listener.AlarmCodeReadListener;
import com.talletia.uedm.bms.tool.web.listener.AlarmConfigReadListener;
import com.talletia.uedm.bms.tool.web.listener.AlarmSuggestionListener;
import com.talletia.uedm.bms.tool.web.listener.ImportExcelBeanListener;
import com.talletia.uedm.bms.tool.web.listener.InspectStandardListener;
import com.talletia.uedm.bms.tool.web.listener.MpPermissionListener;
import com.talletia.uedm.bms.tool.web.listener.OperationCodeReadListener;
import com.talletia.uedm.bms.tool.web.listener.UpgradeParamResetListener;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;
import com.talletia.uedm.bms.tool.web.util.EncryptUtil;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class MeasurePointServiceImpl implements MeasurePointService {
    private static final Logger log = LoggerFactory.getLogger(MeasurePointServiceImpl.class);
    /**
     * Group value that makes list filter points by role permission.
     */
    private static final String REMOTE_GROUP = "rc";

    @Resource
    private BmsToolConfiguration configuration;
    @Resource
    private MeasurePointMapper measurePointMapper;
    @Resource
    private MybatisBatchUtil batchUtil;
    @Resource
    private AlarmAttributeService alarmAttributeService;
    @Resource
    private AlarmSuggestionService alarmSuggestionService;
    @Resource
    private InspectStandardService inspectStandardService;
    @Resource
    private ParamSettingService paramSettingService;
    /**
     * Maps a BMS version and a role to the measure point ids that role may see; read only by list
     * for the remote group.
     */
    @Autowired
    private MpPermissionMapper mpPermissionMapper;
    /**
     * Supplies the role used in that permission filter.
     */
    @Autowired
    private BmsToolConfiguration bmsToolConfiguration;
    @Autowired
    private AlarmCodeService alarmCodeService;
    @Autowired
    private AlarmConfigService alarmConfigService;
    @Autowired
    private DeviceManagerService deviceManagerService;
    @Autowired
    private OperationCodeService operationCodeService;
    @Autowired
    private InspectStandardMapper inspectStandardMapper;
    @Autowired
    private UpgradeParamResetTplService upgradeParamResetTplService;
    @Autowired
    private UpgradeParamResetTplMapper upgradeParamResetTplMapper;
    /**
     * Reloaded by importExcel once its sheets are read.
     */
    @Autowired
    private CacheService cacheService;

    /**
     * Held encrypted; every import decrypts it with encryptKey before opening the workbook.
     */
    @Value("${bms-tool.excel-pwd}")
    private String pwd;
    @Value("${bms-tool.encrypt-key}")
    private String encryptKey;

    /**
     * Passes the bean to the mapper unchanged as the query filter.
     */
    @Override
    public List<MeasurePoint> selectMps(MeasurePoint measurePoint) {
        return measurePointMapper.selectList(measurePoint);
    }

    @Override
    public List<ParamSettingVo> list(final String deviceId, String group) {
        // Loads every point of the group with names for the current request language; the first
        // argument is passed as null.
        List<MeasurePoint> measurePoints = measurePointMapper.selectByGroup(null, group, I18nUtil.getLanguage().toLanguageTag());
        // Only the remote group is filtered; for any other group deviceId is unused and every
        // point of the group is returned.
        if (REMOTE_GROUP.equals(group)){
            String role = bmsToolConfiguration.getRole();
            DeviceInfo deviceInfo = deviceManagerService.selectById(deviceId);
            // The device must exist, because its BMS version selects the permission rows.
            AssertionUtils.notNull(deviceInfo, "Device info is null");
            // A point survives only if its id is in this list, for example points A, B and C
            // against permitted ids [A, C] leave A and C.
            List<String> mpIdList = mpPermissionMapper.selectMpIdByRole(deviceInfo.getBmsVersion(), role);
            measurePoints = measurePoints.stream().filter(m -> mpIdList.contains(m.getId()))
                    .collect(Collectors.toList());
        }
        List<ParamSettingVo> result = new ArrayList<>();
        measurePoints.forEach(measurePoint -> {
            ParamSettingVo paramSettingVo = new ParamSettingVo();
            paramSettingVo.setMpId(measurePoint.getId());
            // The stored name is a multi-language string, resolved here to the current language.
            paramSettingVo.setName(I18nUtil.getI18nFromString(measurePoint.getName()));
            result.add(paramSettingVo);
        });
        return result;
    }

    @Override
    public void importExcel(MultipartFile file) throws BmsException {
        // try-with-resources closes the upload stream after the reader has finished with it.
        try(InputStream inputStream = file.getInputStream()) {
            // The workbook password is decrypted on each call from the configured pwd and
            // encryptKey.
            ExcelReader excelReader = EasyExcel.read(inputStream).password(EncryptUtil.decrypt(pwd, encryptKey)).build();
            ReadSheet readSheet1 = EasyExcel.readSheet(0)
                    .head(ImportExcelBean.class)
                    .registerReadListener(new ImportExcelBeanListener(this)).build();
            ReadSheet readSheet2 = EasyExcel.readSheet(1)
                    .head(AlarmAttributeBean.class)
                    .registerReadListener(new AlarmAttributeListener(alarmAttributeService)).build();
            ReadSheet readSheet3 = EasyExcel.readSheet(2)
                    .head(MpPermissionBean.class)
                    .registerReadListener(new MpPermissionListener(paramSettingService)).build();
            // finish runs in finally so the reader is released even when a listener throws partway
            // through a sheet.
            try {
                excelReader.read(readSheet1, readSheet2, readSheet3);
            } finally {
                excelReader.finish();
            }
            // The decoders and setters read the cache, so the imported table reaches them now.
            cacheService.init();
        } catch (Exception e) {
            // The cause is logged here and then replaced by a BmsException with a fixed message,
            // so callers see only that message; the cache is not reloaded when this path is taken.
            log.error("import Data error ", e);
            throw new BmsException("import Data error ");
        }
    }

    /**
     * Unlike importExcel, exceptions are not wrapped, so the caller sees the raw failure.
     */
    @Override
    public void importConfig(InputStream inputStream) {
        // Reads the same first three sheets as importExcel plus three more; the stream is not
        // closed here, so the caller keeps that duty, and the cache is not reloaded.
        ExcelReader excelReader = EasyExcel.read(inputStream).password(EncryptUtil.decrypt(pwd, encryptKey)).build();
        ReadSheet readSheet1 = EasyExcel.readSheet(0)
                .head(ImportExcelBean.class)
                .registerReadListener(new ImportExcelBeanListener(this)).build();
        ReadSheet readSheet2 = EasyExcel.readSheet(1)
                .head(AlarmAttributeBean.class)
                .registerReadListener(new AlarmAttributeListener(alarmAttributeService)).build();
        ReadSheet readSheet3 = EasyExcel.readSheet(2)
                .head(MpPermissionBean.class)
                .registerReadListener(new MpPermissionListener(paramSettingService)).build();
        // Sheets 3 to 5 carry alarm codes, alarm configuration and operation codes, each with its
        // own service.
        ReadSheet readSheet4 = EasyExcel.readSheet(3)
                .head(AlarmCodeExcelDto.class)
                .registerReadListener(new AlarmCodeReadListener(alarmCodeService)).build();
        ReadSheet readSheet5 = EasyExcel.readSheet(4)
                .head(AlarmConfigExcelDto.class)
                .registerReadListener(new AlarmConfigReadListener(alarmConfigService)).build();
        ReadSheet readSheet6 = EasyExcel.readSheet(5)
                .head(OperationCodeExcelDto.class)
                .registerReadListener(new OperationCodeReadListener(operationCodeService)).build();

        try {
            // All six sheets go in one read call on the same reader.
            excelReader.read(readSheet1, readSheet2, readSheet3, readSheet4, readSheet5, readSheet6);
        } finally {
            // Released in finally, so a failing sheet still frees the reader before the exception
            // leaves this method.
            excelReader.finish();
        }
        log.info("Import configuration finished");
    }

    @Override
    public void importAlarmSuggestionConfig(InputStream inputStream) {
        // Single-sheet import: sheet 0 holds alarm suggestions, with the same password and finish
        // handling as the larger imports.
        ExcelReader excelReader = EasyExcel.read(inputStream).password(EncryptUtil.decrypt(pwd, encryptKey)).build();
        ReadSheet readSheet1 = EasyExcel.readSheet(0)
                .head(AlarmSuggestionBean.class)
                .registerReadListener(new AlarmSuggestionListener(alarmSuggestionService)).build();

        try {
            excelReader.read(readSheet1);
        } finally {
            excelReader.finish();
        }
        log.info("Import configuration finished");
    }

    @Override
    public void importInspectStandardConfig(InputStream inputStream) {
        // Single-sheet import of inspection standards from sheet 0.
        ExcelReader excelReader = EasyExcel.read(inputStream).password(EncryptUtil.decrypt(pwd, encryptKey)).build();
        ReadSheet readSheet1 = EasyExcel.readSheet(0)
                .head(InspectStandardTemplateBean.class)
                .registerReadListener(new InspectStandardListener(inspectStandardService)).build();

        try {
            excelReader.read(readSheet1);
        } finally {
            excelReader.finish();
        }
        log.info("Import configuration finished");
    }

    @Override
    public void importUpgradeParamResetConfig(InputStream inputStream) {
        // Single-sheet import of upgrade parameter reset templates from sheet 0.
        ExcelReader excelReader = EasyExcel.read(inputStream).password(EncryptUtil.decrypt(pwd, encryptKey)).build();
        ReadSheet readSheet1 = EasyExcel.readSheet(0)
                .head(UpgradeParamResetTplBean.class)
                .registerReadListener(new UpgradeParamResetListener(upgradeParamResetTplService)).build();

        try {
            excelReader.read(readSheet1);
        } finally {
            excelReader.finish();
        }
        log.info("Import configuration finished");
    }

    @Override
    public boolean batchInsert(List<ImportExcelBean> listExcelInstance) {
        // The batch helper runs MeasurePointMapper.insert for each row; the result is true only
        // when the helper reports a count above zero.
        int i = batchUtil.batchUpdateOrInsert(listExcelInstance, MeasurePointMapper.class, (item, mapper) -> mapper.insert(item));
        return i > 0 ;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteAllConfigs() {
        alarmCodeService.deleteAll();
        measurePointMapper.deleteAll();
        operationCodeService.deleteAll();
        inspectStandardMapper.deleteAll();
        upgradeParamResetTplMapper.deleteAll();
        log.info("Delete all configs ");
        return true;
    }


}
