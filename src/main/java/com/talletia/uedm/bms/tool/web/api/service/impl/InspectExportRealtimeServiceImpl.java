/*
 * Writes five CSV exports for each device in an inspection task: real-time alarms, real-time data,
 * parameters, device information and alarm attributes. It then stores one pass/fail row per
 * device. The export methods share one per-device search bean and one timestamp. Each export
 * records a result row through insertData and a file record through the file service. analyze ANDs
 * the five outcomes and writes all device rows in one batch after the loop. The four real-time
 * exports share the same query, value-mapping and writing path, selected by groupGet. The
 * alarm-attribute export reads through AlarmAttributeService and has its own bean types.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.google.common.base.CaseFormat;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskExecuteInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionXlsExportResultBean;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.DataExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.AlarmAttributeService;
import com.talletia.uedm.bms.tool.web.api.service.InspectExecuteService;
import com.talletia.uedm.bms.tool.web.common.enums.AlarmLevelEnum;
import com.talletia.uedm.bms.tool.web.common.enums.DryContactEnum;
import com.talletia.uedm.bms.tool.web.common.enums.MeasurePointGroupGetEnums;
import com.talletia.uedm.bms.tool.web.common.enums.OrderEnum;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.ExcelUtils;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.I18nUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 离线版巡检项目 - 实时数据 - 导出文件
 *
 */
@Service("INSPECT_EXECUTE_PREFIX_5")
public class InspectExportRealtimeServiceImpl implements InspectExecuteService {

    private static final Logger log = LoggerFactory.getLogger(InspectExportRealtimeServiceImpl.class);

    /**
     * Camel-case field name that analyze converts to a column name for sorting.
     */
    private static final String NAME = "name";

    @Resource
    private RealTimeDataMapper realTimeDataMapper;

    @Resource
    private CacheService cacheService;

    @Resource
    private RealTimeDataServiceImpl realTimeDataService;

    @Resource
    private AlarmAttributeService alarmAttributeService;

    @Resource
    private FileServiceImpl fileServiceImpl;

    @Resource
    private InspectionMapper inspectionMapper;

    @Override
    public void analyze(InspectionTaskExecuteInfoBean taskInfo) {
        List<InspectionDeviceStatusBO> list = new ArrayList<>();
        List<DeviceInfo> deviceInfoList = taskInfo.getDeviceInfoList();
        log.info("RealTimeDataExportServiceImpl analyze device size is {}", deviceInfoList.size());
        for (DeviceInfo deviceInfo : deviceInfoList) {
            //查询条件
            RealtimeDataSearchBean searchBean = new RealtimeDataSearchBean();
            // Guava converts lowerCamel to lower_underscore, for example "mpId" to "mp_id". "name"
            // has no capitals, so it stays "name".
            searchBean.setSortBy(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, NAME));
            searchBean.setOrderVal(OrderEnum.ASC.getCode());
            //设置请求的国际化语言
            searchBean.setLanguage((I18nUtil.getLanguage()).toLanguageTag());
            searchBean.setDeviceId(deviceInfo.getId());

            // A single timestamp is taken per device so that all five file names for that device
            // share the same time suffix.
            String time = DateTimeUtils.getCurrentTime();
            //导出告警
            Boolean exportAlarmResult = exportAlarm(taskInfo, deviceInfo, searchBean, time);
            //导出数据
            Boolean exportDataResult = exportData(taskInfo, deviceInfo, searchBean, time);
            //导出参数
            Boolean exportParamResult = exportParam(taskInfo, deviceInfo, searchBean, time);
            //导出信息
            Boolean exportInfoResult = exportInfo(taskInfo, deviceInfo, searchBean, time);
            //导出告警属性
            Boolean exportAlarmAttrResult = exportAlarmAttr(taskInfo, deviceInfo, searchBean, time);
            InspectionDeviceStatusBO bean = new InspectionDeviceStatusBO();
            bean.setTaskId(taskInfo.getId());
            bean.setDeviceId(deviceInfo.getId());
            // The item code 5 matches the numeric suffix of this service's bean name.
            bean.setItem(5);
            // A device passes only if all five exports returned true. The values cannot be null
            // because every export method returns a literal true or false.
            bean.setResult(exportAlarmResult && exportDataResult && exportParamResult && exportInfoResult && exportAlarmAttrResult);
            list.add(bean);
        }
        inspectionMapper.insertInspectionDeviceStatus(list);
    }

    /**
     * Same steps as the other four wrappers: build the result bean, write the CSV, record its
     * status, then register the file. The stored file name is a JSON map of display names keyed by
     * language tag.
     */
    private Boolean exportAlarmAttr(InspectionTaskExecuteInfoBean taskInfo, DeviceInfo deviceInfo, RealtimeDataSearchBean searchBean, String time) {
        InspectionXlsExportResultBean alarmAttrBean = new InspectionXlsExportResultBean();
        alarmAttrBean.setTaskId(taskInfo.getId());
        alarmAttrBean.setType("realtime");
        alarmAttrBean.setDeviceId(deviceInfo.getId());
        alarmAttrBean.setFileName("{\"zh-CN\":\"告警属性\",\"en-US\":\"Historic Opt\"}");
        // The random UUID keeps file ids unique, so repeated runs for the same device never
        // overwrite each other's CSV.
        String alarmAttrFileId = UUID.randomUUID() + ".csv";
        alarmAttrBean.setFileId(alarmAttrFileId);
        // The English label plus the compact timestamp becomes the user-facing file name.
        alarmAttrBean.setXlsName(createXlsName("Historic Opt", time));
        //导出告警属性到文件
        Boolean exportAlarmAttrResult = exportRealTimeAlarmAttr(searchBean, alarmAttrFileId);
        // The status row is written before the file record. Both are written whether or not the
        // export succeeded.
        insertData(alarmAttrBean, exportAlarmAttrResult);
        //文件入库
        FileInfoVo alarmAttrFileInfo = new FileInfoVo();
        alarmAttrFileInfo.setFileName(alarmAttrBean.getXlsName());
        alarmAttrFileInfo.setFileId(alarmAttrFileId);
        // This relative path must stay identical to the one exportRealTimeAlarmAttr writes to.
        // Otherwise the stored record points at a missing file.
        alarmAttrFileInfo.setFilePath("inspection" + File.separator
                + "export" + File.separator
                + "realtime" + File.separator + alarmAttrFileId);
        alarmAttrFileInfo.setFileSuffix(".csv");
        // The file record is inserted even when the export failed. The outcome is visible only in
        // the status row and the returned flag.
        fileServiceImpl.fileInfoInsert(alarmAttrFileInfo);
        return exportAlarmAttrResult;
    }

    /**
     * Exports the information group. Apart from the labels, it follows the same steps as
     * exportAlarmAttr.
     */
    private Boolean exportInfo(InspectionTaskExecuteInfoBean taskInfo, DeviceInfo deviceInfo, RealtimeDataSearchBean searchBean, String time) {
        InspectionXlsExportResultBean infoBean = new InspectionXlsExportResultBean();
        infoBean.setTaskId(taskInfo.getId());
        infoBean.setType("realtime");
        infoBean.setDeviceId(deviceInfo.getId());
        infoBean.setFileName("{\"zh-CN\":\"厂商信息\",\"en-US\":\"Factory Information\"}");
        String infoFileId = UUID.randomUUID() + ".csv";
        infoBean.setFileId(infoFileId);
        infoBean.setXlsName(createXlsName("Factory Information", time));
        //导出信息到文件
        Boolean exportInfoResult = exportRealTimeInfo(searchBean, infoFileId);
        insertData(infoBean, exportInfoResult);
        //文件入库
        FileInfoVo infoFileInfo = new FileInfoVo();
        infoFileInfo.setFileName(infoBean.getXlsName());
        infoFileInfo.setFileId(infoFileId);
        infoFileInfo.setFilePath("inspection" + File.separator
                + "export" + File.separator
                + "realtime" + File.separator + infoFileId);
        infoFileInfo.setFileSuffix(".csv");
        fileServiceImpl.fileInfoInsert(infoFileInfo);
        return exportInfoResult;
    }

    /**
     * Exports the parameter group. It follows the same steps as the other wrappers, using the
     * "Para Value" labels.
     */
    private Boolean exportParam(InspectionTaskExecuteInfoBean taskInfo, DeviceInfo deviceInfo, RealtimeDataSearchBean searchBean, String time) {
        InspectionXlsExportResultBean paramBean = new InspectionXlsExportResultBean();
        paramBean.setTaskId(taskInfo.getId());
        paramBean.setType("realtime");
        paramBean.setDeviceId(deviceInfo.getId());
        paramBean.setFileName("{\"zh-CN\":\"参数值\",\"en-US\":\"Para Value\"}");
        String paramFileId = UUID.randomUUID() + ".csv";
        paramBean.setFileId(paramFileId);
        paramBean.setXlsName(createXlsName("Para Value", time));
        Boolean exportParamResult = exportRealTimeParam(searchBean, paramFileId);
        insertData(paramBean, exportParamResult);
        //文件入库
        FileInfoVo paramFileInfo = new FileInfoVo();
        paramFileInfo.setFileName(paramBean.getXlsName());
        paramFileInfo.setFileId(paramFileId);
        paramFileInfo.setFilePath("inspection" + File.separator
                + "export" + File.separator
                + "realtime" + File.separator + paramFileId);
        paramFileInfo.setFileSuffix(".csv");
        fileServiceImpl.fileInfoInsert(paramFileInfo);
        return exportParamResult;
    }

    /**
     * Exports the real-time data group, following the same steps as the other wrappers.
     */
    private Boolean exportData(InspectionTaskExecuteInfoBean taskInfo, DeviceInfo deviceInfo, RealtimeDataSearchBean searchBean, String time) {
        InspectionXlsExportResultBean dataBean = new InspectionXlsExportResultBean();
        dataBean.setTaskId(taskInfo.getId());
        dataBean.setType("realtime");
        dataBean.setDeviceId(deviceInfo.getId());
        dataBean.setFileName("{\"zh-CN\":\"实时数据\",\"en-US\":\"Real Data\"}");
        String dataFileId = UUID.randomUUID() + ".csv";
        dataBean.setFileId(dataFileId);
        dataBean.setXlsName(createXlsName("Real Data", time));
        Boolean exportDataResult = exportRealTimeData(searchBean, dataFileId);
        insertData(dataBean, exportDataResult);
        //文件入库
        FileInfoVo dataFileInfo = new FileInfoVo();
        dataFileInfo.setFileName(dataBean.getXlsName());
        dataFileInfo.setFileId(dataFileId);
        dataFileInfo.setFilePath("inspection" + File.separator
                + "export" + File.separator
                + "realtime" + File.separator + dataFileId);
        dataFileInfo.setFileSuffix(".csv");
        fileServiceImpl.fileInfoInsert(dataFileInfo);
        return exportDataResult;
    }

    /**
     * Runs first for each device. Its call to exportRealTimeAlarm is the first to overwrite the
     * search bean's language and groupGet.
     */
    private Boolean exportAlarm(InspectionTaskExecuteInfoBean taskInfo, DeviceInfo deviceInfo, RealtimeDataSearchBean searchBean, String time) {
        InspectionXlsExportResultBean alarmBean = new InspectionXlsExportResultBean();
        alarmBean.setTaskId(taskInfo.getId());
        alarmBean.setType("realtime");
        alarmBean.setDeviceId(deviceInfo.getId());
        alarmBean.setFileName("{\"zh-CN\":\"实时告警\",\"en-US\":\"Real Alarm\"}");
        String alarmFileId = UUID.randomUUID() + ".csv";
        alarmBean.setFileId(alarmFileId);
        alarmBean.setXlsName(createXlsName("Real Alarm", time));
        //导出告警到文件
        Boolean exportAlarmResult = exportRealTimeAlarm(searchBean, alarmFileId);
        insertData(alarmBean, exportAlarmResult);

        //文件入库
        FileInfoVo alarmFileInfo = new FileInfoVo();
        alarmFileInfo.setFileName(alarmBean.getXlsName());
        alarmFileInfo.setFileId(alarmFileId);
        alarmFileInfo.setFilePath("inspection" + File.separator
                + "export" + File.separator
                + "realtime" + File.separator + alarmFileId);
        alarmFileInfo.setFileSuffix(".csv");
        fileServiceImpl.fileInfoInsert(alarmFileInfo);
        return exportAlarmResult;
    }

    /**
     * 导出告警属性 -> 文件中
     *
     * @param searchBean 查询条件
     */
    private Boolean exportRealTimeAlarmAttr(RealtimeDataSearchBean searchBean, String alarmAttrFileId) {
        // Any exception, whether from the query, the enum lookups or the CSV write, is logged
        // without its stack trace and turned into false.
        try {
            // This language comes from the shared search bean, not from getRequestLanguage, so it
            // holds whatever the earlier exports set.
            String language = searchBean.getLanguage();
            // 查询所有属性
            List<AlarmAttributeExcelBean> list = alarmAttributeService.selectExportAttrData(searchBean);
            // Row numbers start at 1 because of the pre-increment.
            int i = 0;
            for (AlarmAttributeExcelBean item : list) {
                //序号
                item.setIndex(String.valueOf(++i));
                //设置告警等级名称
                item.setLevel(I18nUtils.getMapFieldByLanguage(AlarmLevelEnum.getValueByIndex(item.getLevel()), language));
                //设置干接点名称
                item.setDryContact(I18nUtils.getMapFieldByLanguage(DryContactEnum.getValueByIndex(item.getDryContact()), language));
            }

            //根据不同国际化写入文件
            String sheetName = "excel.operation.export.module.alarm.attr";
            //把数据写到csv文件中
            File file = new File("inspection" + File.separator + "export"
                    + File.separator + "realtime", alarmAttrFileId);
            // Only the exact tag "zh-CN" gets the Chinese-header bean. Any other value, including
            // null, gets the English bean.
            if (!"zh-CN".equals(language)) {
                List<AlarmAttributeExcelBean.En> enList = list.stream().map(data -> {
                    AlarmAttributeExcelBean.En en = new AlarmAttributeExcelBean.En();
                    // Spring copies the properties whose names and types match onto the English
                    // bean, so both bean classes must keep the same property names.
                    BeanUtils.copyProperties(data, en);
                    return en;
                }).collect(Collectors.toList());
                ExcelUtils.exportSingleCsv(file, sheetName, enList, AlarmAttributeExcelBean.En.class);
            } else {
                ExcelUtils.exportSingleCsv(file, sheetName, list, AlarmAttributeExcelBean.class);
            }
        } catch (Exception e) {
            log.warn("RealTimeDataExportServiceImpl exportRealTimeAlarmAttr fail");
            return false;
        }
        return true;
    }

    /**
     * 导出实时信息的属性 -> 文件中
     *
     * @param searchBean 查询条件
     */
    private Boolean exportRealTimeInfo(RealtimeDataSearchBean searchBean, String infoFileId) {
        try {
            // The request language is written back into the shared search bean, which changes what
            // later exports for this device see.
            String language = I18nUtils.getRequestLanguage();
            searchBean.setLanguage(language);
            //设置点表组类型为信息数据
            searchBean.setGroupGet(MeasurePointGroupGetEnums.INFO.getCode());
            // 查询所有满足条件的数据
            List<DataExcelBean> list = realTimeDataMapper.selectExportDataByCondition(searchBean);

            int i = 0;
            for (DataExcelBean item : list) {
                i++;
                // Each row's measure point is looked up in the cache. An exception here, for
                // example on a missing point, aborts the whole file and returns false.
                MeasurePoint mp = cacheService.getMeasurePointById(item.getMpId());
                // Enum value mapping is applied first, and desensitization then works on the
                // mapped text. Reversing the order would look up masked values.
                item.setVal(realTimeDataService.findInEnumVal(item.getVal(), mp.getValDefines()));
                item.setVal(realTimeDataService.desensitizationVal(item.getVal(), mp.getDesensitization()));
                // The row index counts from 1 in query order, which analyze set to ascending by
                // name.
                item.setIndex(String.valueOf(i));
            }

            //根据不同国际化写入文件
            String sheetName = "excel.operation.export.module.realtime.info";
            //把数据写到文件中
            File file = new File("inspection" + File.separator + "export"
                    + File.separator + "realtime", infoFileId);
            // Writes to inspection/export/realtime/<fileId>, resolved against the process working
            // directory. Headers are in Chinese or English depending on the language.
            doExportData(file, language, list, sheetName);
        } catch (Exception e) {
            log.warn("RealTimeDataExportServiceImpl exportRealTimeInfo fail");
            return false;
        }
        return true;
    }

    /**
     * 导出实时参数的属性 -> 文件中
     *
     * @param searchBean 查询条件
     */
    private Boolean exportRealTimeParam(RealtimeDataSearchBean searchBean, String paramFileId) {
        // Same flow as exportRealTimeInfo but with the PARAM group and its own sheet key.
        try {
            String language = I18nUtils.getRequestLanguage();
            searchBean.setLanguage(language);
            //设置点表组类型为参数数据
            searchBean.setGroupGet(MeasurePointGroupGetEnums.PARAM.getCode());
            // 查询所有满足条件的数据
            List<DataExcelBean> list = realTimeDataMapper.selectExportDataByCondition(searchBean);

            int i = 0;
            for (DataExcelBean item : list) {
                i++;
                MeasurePoint mp = cacheService.getMeasurePointById(item.getMpId());
                item.setVal(realTimeDataService.findInEnumVal(item.getVal(), mp.getValDefines()));
                item.setVal(realTimeDataService.desensitizationVal(item.getVal(), mp.getDesensitization()));
                item.setIndex(String.valueOf(i));
            }

            //根据不同国际化写入文件
            String sheetName = "excel.operation.export.module.realtime.param";
            //把数据写到文件中
            File file = new File("inspection" + File.separator + "export"
                    + File.separator + "realtime", paramFileId);
            doExportData(file, language, list, sheetName);
        } catch (Exception e) {
            log.warn("RealTimeDataExportServiceImpl exportRealTimeParam fail");
            return false;
        }
        return true;
    }

    /**
     * 导出实时数据的属性 -> 文件中
     *
     * @param searchBean 查询条件
     */
    private Boolean exportRealTimeData(RealtimeDataSearchBean searchBean, String dataFileId) {
        // Same flow as exportRealTimeInfo but with the DATA group.
        try {
            String language = I18nUtils.getRequestLanguage();
            searchBean.setLanguage(language);
            //设置点表组类型为实时数据
            searchBean.setGroupGet(MeasurePointGroupGetEnums.DATA.getCode());
            // 查询所有满足条件的数据
            List<DataExcelBean> list = realTimeDataMapper.selectExportDataByCondition(searchBean);

            int i = 0;
            for (DataExcelBean item : list) {
                i++;
                MeasurePoint mp = cacheService.getMeasurePointById(item.getMpId());
                item.setVal(realTimeDataService.findInEnumVal(item.getVal(), mp.getValDefines()));
                item.setVal(realTimeDataService.desensitizationVal(item.getVal(), mp.getDesensitization()));
                item.setIndex(String.valueOf(i));
            }

            //根据不同国际化写入文件
            String sheetName = "excel.operation.export.module.realtime.data";
            //把数据写到文件中
            File file = new File("inspection" + File.separator + "export"
                    + File.separator + "realtime", dataFileId);
            doExportData(file, language, list, sheetName);
        } catch (Exception e) {
            log.warn("RealTimeDataExportServiceImpl exportRealTimeData fail");
            return false;
        }
        return true;
    }

    private void insertData(InspectionXlsExportResultBean bean, Boolean exportAlarmResult) {
        // Unboxing a null flag here would throw. The callers always pass the non-null result of an
        // export method.
        if (exportAlarmResult) {
            bean.setStatus("success");
        } else {
            bean.setStatus("fail");
        }
        // Whether an existing row is updated or a new one inserted is decided by the mapper.
        inspectionMapper.insertOrUpdateRealTimeData(bean);
    }

    /**
     * 导出实时告警的属性 -> 文件中
     *
     * @param searchBean 查询条件
     */
    private Boolean exportRealTimeAlarm(RealtimeDataSearchBean searchBean, String alarmFileId) {
        // Same flow as exportRealTimeInfo but with the ALARM group. It is the first method to
        // overwrite the shared search bean.
        try {
            String language = I18nUtils.getRequestLanguage();
            searchBean.setLanguage(language);
            //设置点表组类型为告警
            searchBean.setGroupGet(MeasurePointGroupGetEnums.ALARM.getCode());
            // 查询所有满足条件的数据
            List<DataExcelBean> list = realTimeDataMapper.selectExportDataByCondition(searchBean);

            int i = 0;
            for (DataExcelBean item : list) {
                i++;
                MeasurePoint mp = cacheService.getMeasurePointById(item.getMpId());
                item.setVal(realTimeDataService.findInEnumVal(item.getVal(), mp.getValDefines()));
                item.setVal(realTimeDataService.desensitizationVal(item.getVal(), mp.getDesensitization()));
                item.setIndex(String.valueOf(i));
            }

            //根据不同国际化写入文件
            String sheetName = "excel.operation.export.module.realtime.alarm";
            //把数据写到文件中
            File file = new File("inspection" + File.separator + "export"
                    + File.separator + "realtime", alarmFileId);
            doExportData(file, language, list, sheetName);
        } catch (Exception e) {
            log.warn("RealTimeDataExportServiceImpl exportRealTimeAlarm fail");
            return false;
        }
        return true;
    }

    private void doExportData(File file, String language, List<DataExcelBean> data, String sheetName) {
        // Chooses the header set by language. Only "zh-CN" uses DataExcelBean, and everything else
        // is copied into DataExcelBeanEn by matching property names.
        if (!"zh-CN".equals(language)) {
            List<DataExcelBean.DataExcelBeanEn> enList = data.stream().map(bean -> {
                DataExcelBean.DataExcelBeanEn en = new DataExcelBean.DataExcelBeanEn();
                BeanUtils.copyProperties(bean, en);
                return en;
            }).collect(Collectors.toList());
            ExcelUtils.exportSingleCsv(file, sheetName, enList, DataExcelBean.DataExcelBeanEn.class);
        } else {
            ExcelUtils.exportSingleCsv(file, sheetName, data, DataExcelBean.class);
        }
    }

    /**
     * Spaces in the name become underscores, and the time loses spaces, hyphens and colons. For
     * example, "Para Value" with time "12:05:09" gives "Para_Value_120509.csv".
     */
    private String createXlsName(String name, String time) {
        //名称中空格换成下划线，时间去掉空格、"-"和":"，后缀为.csv
        return name.replace(" ", "_") + "_" + time.replace(" ", "").replace("-", "").replace(":", "") + ".csv";
    }

}
