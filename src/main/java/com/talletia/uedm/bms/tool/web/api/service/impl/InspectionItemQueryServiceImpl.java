/*
 * Converts the stored results of one inspection task into view objects for the inspection detail
 * pages: parameter checks and settings, battery-wide and per-device battery data, alarm analysis,
 * realtime and historic export files, and firmware version upgrade status. Most query methods
 * follow one path: optionally arm PageHelper, run one InspectionMapper query, map each row into an
 * InspectionItemBaseVO subtype with texts localized through I18nUtil, then wrap the list in a
 * PageInfo whose total is copied from the raw query. Export rows share the static exportStatus
 * label table. While a historic export is still running, its elapsed time is read from the rate
 * cache held by the export history service. The upgrade statistics reuse the same per-device
 * BMS/BDU pairing as the upgrade detail list.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.protocol.constant.UpgradePacketType;
import com.talletia.uedm.bms.tool.web.api.bean.ExportRate;
import com.talletia.uedm.bms.tool.web.api.bean.InspectBattCellIndexBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattAlarmPo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattDataAllBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattDataSingleBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionItemConfigBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterCheckBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterSetBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionUpgradeDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionXlsExportResultBean;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.ResultValueBean;
import com.talletia.uedm.bms.tool.web.api.bean.VersionUpgradeStatisticsBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemAlarmVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemBaseVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemBattDataVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemDetailMultiDeviceVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemHistoricVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemParamVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemRealtimeVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionVersionUpgradeVo;
import com.talletia.uedm.bms.tool.web.api.mapper.DeviceInfoMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.MeasurePointMapper;
import com.talletia.uedm.bms.tool.web.api.service.InspectionItemQueryService;
import com.talletia.uedm.bms.tool.web.common.enums.InspectStatusEnum;
import com.talletia.uedm.bms.tool.web.common.enums.InspectionBatteryParaEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.JsonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Spring singleton whose instance fields are all injected collaborators, so the only shared
 * mutable data it touches is the static exportStatus map and the export rate cache owned by
 * inspectExecuteService.
 */
@Service
public class InspectionItemQueryServiceImpl implements InspectionItemQueryService {
    private static final Logger log = LoggerFactory.getLogger(InspectionItemQueryServiceImpl.class);

    @Autowired
    private InspectionMapper inspectionMapper;

    @Autowired
    private MeasurePointMapper measurePointMapper;

    /**
     * Supplies getRateCache(). Its entries, keyed by taskId_deviceId_data or
     * taskId_deviceId_alarm, give the start time of a historic export that is still in progress.
     */
    @Autowired
    private InspectExportHistoryServiceImpl inspectExecuteService;

    @Autowired
    private DeviceInfoMapper deviceInfoMapper;

    /**
     * Looked up once per row by parameterSet to resolve measure point metadata, instead of the
     * single batch query used by parameterCheck.
     */
    @Autowired
    private CacheService cacheService;
    /**
     * Maps an export status code, as stored on export rows, to a JSON text of zh-CN and en-US
     * labels, which I18nUtil turns into the label for the current language. A status outside the
     * three keys yields null from get.
     */
    public static final Map<String,String> exportStatus = new HashMap<>() ;

    static {
        // These keys must match the status values written to export rows and the
        // EXPORT_STATUS_EXPORTING constant, otherwise the label lookup finds nothing.
        exportStatus.put("success","{\"zh-CN\":\"成功\",\"en-US\":\"Success\"}");
        exportStatus.put("fail","{\"zh-CN\":\"失败\",\"en-US\":\"Fail\"}");
        exportStatus.put("exporting","{\"zh-CN\":\"导出中\",\"en-US\":\"Exporting\"}");
    }

    /**
     * Status key used for the placeholder rows built while a historic export is still running.
     */
    public static final String EXPORT_STATUS_EXPORTING = "exporting";

    /**
     * Returns one page of parameter check rows for a task, optionally limited to the given
     * devices, enriched with measure point name, range, check type, rule and value definitions.
     * The null check sits outside the try, so a null input is reported as ILLEGAL_PARAMS. Any
     * later failure, including a duplicate measure point id in the map below, is logged and
     * reported as FAILED.
     */
    @Override
    public PageInfo<InspectionItemBaseVO> parameterCheck(InspectionItemDetailMultiDeviceVo vo) {
        if(vo == null){
            log.error("parameterCheck input is null");
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        log.info("parameterCheck-bean:{}", vo);
        try {
            if (vo.getPageNo() != null && vo.getPageSize() != null) {
                // PageHelper paging binds to the next query run on this thread, so this call must
                // stay directly before the mapper select. When either page number or size is
                // missing, the query returns all rows.
                PageHelper.startPage(vo.getPageNo(), vo.getPageSize());
            }
            List<InspectionParameterCheckBean> parameterCheck = inspectionMapper.selectInspectionParameterCheck(vo.getId(), vo.getDeviceIds());
            log.info("parameterSet-all data: {}", parameterCheck.size());
            // Built from the raw list so it captures the total row count of the paged query; a
            // PageInfo over the converted ArrayList would only count the rows on this page.
            PageInfo<InspectionParameterCheckBean> pageInfo = new PageInfo<>(parameterCheck);

            // Duplicate measure point ids across devices are collapsed so each measure point is
            // fetched only once.
            List<String> ids = parameterCheck.stream().map(InspectionParameterCheckBean::getMpId).distinct().collect(Collectors.toList());
            List<MeasurePoint> mpList = measurePointMapper.selectByIds(ids);
            // Collectors.toMap throws if the mapper returns the same measure point id twice; that
            // exception surfaces as FAILED.
            Map<String, MeasurePoint> mpMap = mpList.stream().collect(Collectors.toMap(MeasurePoint::getId, Function.identity()));
            log.debug("parameterSet-mpList: {}", mpList);

            List<InspectionItemBaseVO> result = packageParamCheckResult(parameterCheck, mpMap);
            PageInfo<InspectionItemBaseVO> pageInfoResult = new PageInfo<>(result);
            // Rows whose measure point is missing are dropped during conversion, so a page can
            // hold fewer rows than pageSize while the total still counts them. For example, with
            // pageSize 10 and 2 unmatched rows the page shows 8 rows and the total stays the
            // query's total.
            pageInfoResult.setTotal(pageInfo.getTotal());
            return pageInfoResult;
        } catch (Exception e){
            log.error("parameterCheck:", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * Converts each check row into an InspectionItemParamVO. Device, values and result come from
     * the row; name, range and check metadata come from its measure point. Rows without a measure
     * point in mpMap are skipped, and input order is kept.
     */
    private static List<InspectionItemBaseVO> packageParamCheckResult(List<InspectionParameterCheckBean> parameterCheck, Map<String, MeasurePoint> mpMap) {
        List<InspectionItemBaseVO> result = new ArrayList<>();
        for (InspectionParameterCheckBean bean : parameterCheck) {
            InspectionItemParamVO inspectionItemParamVO = new InspectionItemParamVO();
            String mpId = bean.getMpId();
            MeasurePoint mpBean = mpMap.get(mpId);
            if(mpBean == null){
                log.debug("can not find mp by id:{}", mpId);
                continue;
            }
            inspectionItemParamVO.setDeviceId(bean.getDeviceId());
            inspectionItemParamVO.setParameterId(mpId);
            // A null name is replaced by an empty string before localization; value definitions
            // get the same treatment below.
            inspectionItemParamVO.setParameterName(I18nUtil.getI18nFromString(mpBean.getName() == null ? "":mpBean.getName()));
            // If the getter returns a null object, String.valueOf gives the text null, so a
            // missing value shows as that text rather than as an empty string.
            inspectionItemParamVO.setRealtimeValue(String.valueOf(bean.getRealtimeValue()));
            inspectionItemParamVO.setStandardValue(String.valueOf(bean.getStandardValue()));
            inspectionItemParamVO.setResult(bean.getResult());
            inspectionItemParamVO.setRange(mpBean.getRange());
            inspectionItemParamVO.setCheckType(mpBean.getCheckType());
            inspectionItemParamVO.setCheckRule(mpBean.getCheckRule());
            inspectionItemParamVO.setValDefines(I18nUtil.getI18nFromString(mpBean.getValDefines() == null ? "":mpBean.getValDefines()));

            result.add(inspectionItemParamVO);
        }
        return result;
    }

    /**
     * Same paging, total handling and error reporting as parameterCheck, but for parameter setting
     * rows, which report the value before setting against the standard value.
     */
    @Override
    public PageInfo<InspectionItemBaseVO> parameterSet(InspectionItemDetailMultiDeviceVo vo) {
        if(vo == null){
            log.error("parameterSet input is null");
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        log.info("parameterSet-bean:{}", vo);
        try {
            if (vo.getPageNo() != null && vo.getPageSize() != null) {
                PageHelper.startPage(vo.getPageNo(), vo.getPageSize());
            }
            List<InspectionParameterSetBean> parameterSet = inspectionMapper.selectInspectionParameterSet(vo.getId(), vo.getDeviceIds());
            log.info("parameterSet-all data: {}", parameterSet.size());
            PageInfo<InspectionParameterSetBean> pageInfo = new PageInfo<>(parameterSet);

            List<InspectionItemBaseVO> result = packageParamSetResult(parameterSet);
            PageInfo<InspectionItemBaseVO> pageInfoResult = new PageInfo<>(result);
            pageInfoResult.setTotal(pageInfo.getTotal());
            return pageInfoResult;
        } catch (Exception e){
            log.error("parameterSet:", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * Resolves each measure point through cacheService one row at a time. Rows whose measure point
     * cannot be found are skipped, which again can shorten a page without changing its total.
     */
    private List<InspectionItemBaseVO> packageParamSetResult(List<InspectionParameterSetBean> parameterSet) {
        List<InspectionItemBaseVO> result = new ArrayList<>();
        for (InspectionParameterSetBean inspectionParameterSetBean : parameterSet) {
            InspectionItemParamVO inspectionItemParamVO = new InspectionItemParamVO();
            String mpId = inspectionParameterSetBean.getMpId();
            MeasurePoint mpBean = cacheService.getMeasurePointById(mpId);
            if(mpBean == null){
                log.debug("can not find mp by id:{}", mpId);
                continue;
            }
            inspectionItemParamVO.setDeviceId(inspectionParameterSetBean.getDeviceId());
            inspectionItemParamVO.setParameterId(mpId);
            inspectionItemParamVO.setParameterName(I18nUtil.getI18nFromString(mpBean.getName()==null ? "": mpBean.getName()));
            inspectionItemParamVO.setBeforeValue(String.valueOf(inspectionParameterSetBean.getBeforeValue()));
            inspectionItemParamVO.setStandardValue(String.valueOf(inspectionParameterSetBean.getStandardValue()));
            inspectionItemParamVO.setResult(inspectionParameterSetBean.getResult());
            result.add(inspectionItemParamVO);
        }
        return result;
    }

    /**
     * Builds the battery-wide data rows of a task, at most four, in a fixed order: BMS, cycle,
     * external and master. The result is not paged. Because the null check is inside the try, a
     * null input is caught along with everything else and reported as FAILED rather than
     * ILLEGAL_PARAMS.
     */
    @Override
    public List<InspectionItemBaseVO> batteryAll(InspectionItemDetailMultiDeviceVo vo) {
        try {
            if(vo == null){
                log.error("batteryAll input is null");
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
            }

            log.info("parameterSet-bean:{}", vo);

            // Keyed by parameter id. Two rows with the same parameter id make Collectors.toMap
            // throw, which ends up as FAILED.
            List<InspectionBattDataAllBean> batteryAll = inspectionMapper.selectInspectionBattDataAll(vo.getId());
            Map<String, InspectionBattDataAllBean> batteryAllMap = batteryAll.stream().collect(Collectors.toMap(InspectionBattDataAllBean::getParameterId,Function.identity()));

            // Configuration rows supply the standard and suggestion texts for each parameter id,
            // which insertOneParameterAll looks up. Duplicate parameter ids here also make toMap
            // throw.
            List<InspectionItemConfigBean> configBeans = inspectionMapper.selectConfig(Collections.singletonList(3), new ArrayList<>());
            Map<String, InspectionItemConfigBean> configBeansMap = configBeans.stream().collect(Collectors.toMap(InspectionItemConfigBean::getParameterId,Function.identity()));

            List<InspectionItemBaseVO> result = new ArrayList<>();

            // The order of these four calls is the order of rows in the result.
            insertOneParameterAll(batteryAllMap, configBeansMap, result, InspectionBatteryParaEnum.BMS.getName(),
                    InspectionBatteryParaEnum.BMS_PARAMETER_NAME.getName(), InspectionBatteryParaEnum.BMS_PARAMETER_DETAIL.getName());

            insertOneParameterAll(batteryAllMap, configBeansMap, result, InspectionBatteryParaEnum.CYCLE.getName(),
                    InspectionBatteryParaEnum.CYCLE_PARAMETER_NAME.getName(), InspectionBatteryParaEnum.CYCLE_PARAMETER_DETAIL.getName());

            insertOneParameterAll(batteryAllMap, configBeansMap, result, InspectionBatteryParaEnum.EXTERNAL.getName(),
                    InspectionBatteryParaEnum.EXTERNAL_PARAMETER_NAME.getName(), InspectionBatteryParaEnum.EXTERNAL_PARAMETER_DETAIL.getName());

            insertOneParameterAll(batteryAllMap, configBeansMap, result, InspectionBatteryParaEnum.MASTER.getName(),
                    InspectionBatteryParaEnum.MASTER_PARAMETER_NAME.getName(), InspectionBatteryParaEnum.MASTER_PARAMETER_DETAIL.getName());

            return result;
        } catch (Exception e) {
            log.error("batteryAll:", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * Builds one row for parameterId from its data row and optional configuration. Name, detail,
     * standard and suggestion are filled first, but if there is no data row the bean is discarded
     * and nothing is added, so a parameter that only has configuration never appears.
     */
    private void insertOneParameterAll(Map<String, InspectionBattDataAllBean> batteryAllMap, Map<String, InspectionItemConfigBean> configBeansMap,
                                       List<InspectionItemBaseVO> result, String parameterId,
                                       String parameterName, String parameterDetail) {
        InspectionItemBattDataVO bean = new InspectionItemBattDataVO();
        bean.setParameterId(parameterId);
        bean.setParameterName(I18nUtil.getI18nFromString(parameterName));
        bean.setParameterDetail(I18nUtil.getI18nFromString(parameterDetail));

        InspectionItemConfigBean configBean = configBeansMap.get(parameterId);
        if (configBean != null) {
            bean.setStandard(I18nUtil.getI18nFromString(configBean.getStandard()));
            bean.setSuggestion(I18nUtil.getI18nFromString(configBean.getSuggestion()));
        }
        InspectionBattDataAllBean allBean = batteryAllMap.get(parameterId);
        if(allBean == null){
            return;
        }
        bean.setRealtimeValue(allBean.getRealtimeValue());
        bean.setStandardValue(allBean.getStandardValue());
        // A missing result counts as failed, so rows built here never carry a null result.
        bean.setResult(allBean.getResult() != null? allBean.getResult():false);
        // The detail column holds a JSON object, parsed into a LinkedHashMap so the key order of
        // the stored JSON is kept for display. A null parse result becomes an empty map, so
        // callers never see a null detail.
        Map<String, ResultValueBean> map = JSON.parseObject(allBean.getDetail(), new TypeReference<LinkedHashMap<String, ResultValueBean>>(){}, new Feature[0]);
        bean.setDetail(map == null? new LinkedHashMap<>():map);
        result.add(bean);
    }


    /**
     * Per-device counterpart of insertOneParameterAll, with the same naming, configuration and
     * detail parsing. It copies the device id but no realtime or standard value. Again, no row is
     * added when the device has no data for parameterId.
     */
    private void insertOneParameterSingle(Map<String, InspectionBattDataSingleBean> batteryAllMap, Map<String, InspectionItemConfigBean> configBeansMap,
                                       List<InspectionItemBaseVO> result, String parameterId,
                                       String parameterName, String parameterDetail) {
        InspectionItemBattDataVO bean = new InspectionItemBattDataVO();
        bean.setParameterId(parameterId);
        bean.setParameterName(I18nUtil.getI18nFromString(parameterName));
        bean.setParameterDetail(I18nUtil.getI18nFromString(parameterDetail));

        InspectionItemConfigBean configBean = configBeansMap.get(parameterId);
        if (configBean != null) {
            bean.setStandard(I18nUtil.getI18nFromString(configBean.getStandard()));
            bean.setSuggestion(I18nUtil.getI18nFromString(configBean.getSuggestion()));
        }
        InspectionBattDataSingleBean singleBean = batteryAllMap.get(parameterId);
        if(singleBean == null){
            return;
        }
        bean.setDeviceId(singleBean.getDeviceId());
        bean.setResult(singleBean.getResult() != null? singleBean.getResult():false);
        Map<String, ResultValueBean> map = JSON.parseObject(singleBean.getDetail(), new TypeReference<LinkedHashMap<String, ResultValueBean>>(){}, new Feature[0]);
        bean.setDetail(map == null? new LinkedHashMap<>():map);
        result.add(bean);
    }

    /**
     * Builds the per-device battery rows of a task for the given devices. For each device with
     * data it adds a cell row and then an SOC row, each only if the device has data for that
     * parameter. Not paged. As in batteryAll, a null input and any failure, including duplicate
     * parameter ids within one device, are reported as FAILED.
     */
    @Override
    public List<InspectionItemBaseVO> batterySingle(InspectionItemDetailMultiDeviceVo vo) {
        try {
            if(vo == null){
                log.error("batterySingle input is null");
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
            }
            log.info("parameterSet-bean:{}", vo);

            List<InspectionBattDataSingleBean> batterySingle = inspectionMapper.selectBattDataSingle(vo.getId(),vo.getDeviceIds());
            // groupingBy collects into a HashMap, so the order of devices in the result is not
            // defined, though the rows of one device stay adjacent.
            Map<String, List<InspectionBattDataSingleBean>> batterySingleDeviceMap = batterySingle.stream()
                    .collect(Collectors.groupingBy(InspectionBattDataSingleBean::getDeviceId));

            List<InspectionItemBaseVO> result = new ArrayList<>();

            // The configuration is shared by all devices, so it is read once, outside the device
            // loop.
            List<InspectionItemConfigBean> configBeans = inspectionMapper.selectConfig(Collections.singletonList(3), new ArrayList<>());
            Map<String, InspectionItemConfigBean> configBeansMap = configBeans.stream().collect(Collectors.toMap(InspectionItemConfigBean::getParameterId,Function.identity()));

            Set<String> set = batterySingleDeviceMap.keySet();
            for (String s : set) {
                List<InspectionBattDataSingleBean> list = batterySingleDeviceMap.get(s);
                if(list == null){
                    log.debug("this device do not have data--{}",s);
                    continue;
                }
                Map<String, InspectionBattDataSingleBean> batterySingleMap = list.stream().collect(Collectors.toMap(InspectionBattDataSingleBean::getParameterId,Function.identity()));

                insertOneParameterSingle(batterySingleMap, configBeansMap, result, InspectionBatteryParaEnum.CELL.getName(),
                        InspectionBatteryParaEnum.CELL_PARAMETER_NAME.getName(), InspectionBatteryParaEnum.CELL_PARAMETER_DETAIL.getName());

                insertOneParameterSingle(batterySingleMap, configBeansMap, result, InspectionBatteryParaEnum.SOC.getName(),
                        InspectionBatteryParaEnum.SOC_PARAMETER_NAME.getName(), InspectionBatteryParaEnum.SOC_PARAMETER_DETAIL.getName());

            }
            return result;
        } catch (Exception e) {
            log.error("batterySingle:", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * Returns one page of battery alarm analysis rows, with the same PageHelper and total handling
     * as parameterCheck. A null input and any failure are reported as FAILED.
     */
    @Override
    public PageInfo<InspectionItemBaseVO> batteryAlarmAnalyse(InspectionItemDetailMultiDeviceVo vo) {
        try {
            if(vo == null){
                log.error("batteryAlarmAnalyse input is null");
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
            }
            log.info("batteryAlarmAnalyse-bean:{}", vo);
            if (vo.getPageNo() != null && vo.getPageSize() != null) {
                PageHelper.startPage(vo.getPageNo(), vo.getPageSize());
            }
            List<InspectionBattAlarmPo> batteryAlarmAnalyse=inspectionMapper.selectBattAlarmResult(vo.getId(), vo.getDeviceIds());
            log.info("batteryAlarmAnalyse-all data: {}",batteryAlarmAnalyse.size());
            PageInfo<InspectionBattAlarmPo> pageInfo = new PageInfo<>(batteryAlarmAnalyse);

            List<InspectionItemBaseVO> result = new ArrayList<>();
            for (InspectionBattAlarmPo bean : batteryAlarmAnalyse) {
                packageBattAlarmResult(result, bean);
            }
            PageInfo<InspectionItemBaseVO> pageInfoResult = new PageInfo<>(result);
            pageInfoResult.setTotal(pageInfo.getTotal());
            return pageInfoResult;
        } catch (Exception e) {
            log.error("batteryAlarmAnalyse:", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * Converts one alarm row into an InspectionItemAlarmVO and appends it. Every row yields
     * exactly one view row, unlike the parameter converters, which can skip rows.
     */
    private void packageBattAlarmResult(List<InspectionItemBaseVO> result, InspectionBattAlarmPo bean) {
        InspectionItemAlarmVO alarmVO = new InspectionItemAlarmVO();
        alarmVO.setAlarmName(I18nUtil.getI18nFromString(bean.getAlarmName()==null?"":bean.getAlarmName()));
        alarmVO.setAlarmCode(bean.getAlarmCode());
        alarmVO.setDeviceId(bean.getDeviceId());
        alarmVO.setReason(bean.getReason());
        //提示信息根据当前语言展示
        String lang = I18nUtil.getLanguage().toLanguageTag();
        // Only the exact tag en-US selects the English suggestion; any other locale, for example
        // en-GB or zh-CN, gets the Chinese text.
        if("en-US".equals(lang)){
            alarmVO.setSuggestion(bean.getSuggestionEn());
        }else {
            alarmVO.setSuggestion(bean.getSuggestionZh());
        }
        alarmVO.setMeasure(bean.getMeasure());
        alarmVO.setIsMulti(bean.getIsMulti());
        alarmVO.setMpId(bean.getMpId());
        alarmVO.setBmsVersion(bean.getBmsVersion());

        //cellIndexs实体转换为对象
        String cellIndexs = bean.getCellIndexs();
        // The cell index column is a JSON array converted into a list of InspectBattCellIndexBean;
        // when it is null, the cells field is left unset.
        if(cellIndexs != null){
            alarmVO.setCells(JsonUtils.jsonToObject(cellIndexs,List.class, InspectBattCellIndexBean.class));
        }
        result.add(alarmVO);
    }

    /**
     * Lists the realtime export files of a task page by page, querying export rows of type
     * realtime and turning each stored status code into a localized label through exportStatus. A
     * null input and any failure are reported as FAILED.
     */
    @Override
    public PageInfo<InspectionItemBaseVO> realtimeExport(InspectionItemDetailMultiDeviceVo vo) {
        try {
            if(vo == null){
                log.error("realtimeExport input is null");
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
            }
            log.info("realtimeExport-bean:{}", vo);
            if (vo.getPageNo() != null && vo.getPageSize() != null) {
                PageHelper.startPage(vo.getPageNo(), vo.getPageSize());
            }
            List<InspectionXlsExportResultBean> realtimeExport=inspectionMapper.selectXlsExportResult(vo.getId(),"realtime", vo.getDeviceIds());
            log.info("realtimeExport-all data: {}",realtimeExport.size());
            PageInfo<InspectionXlsExportResultBean> pageInfo = new PageInfo<>(realtimeExport);

            List<InspectionItemBaseVO> result = new ArrayList<>();
            for (InspectionXlsExportResultBean bean : realtimeExport) {
                InspectionItemRealtimeVO realtimeVO = new InspectionItemRealtimeVO();
                realtimeVO.setFileName(I18nUtil.getI18nFromString(bean.getFileName()));
                realtimeVO.setFileId(bean.getFileId());
                realtimeVO.setStatus(I18nUtil.getI18nFromString(exportStatus.get(bean.getStatus())));
                realtimeVO.setDeviceId(bean.getDeviceId());
                realtimeVO.setXlsName(bean.getXlsName());

                result.add(realtimeVO);
            }
            PageInfo<InspectionItemBaseVO> pageInfoResult = new PageInfo<>(result);
            pageInfoResult.setTotal(pageInfo.getTotal());
            return pageInfoResult;
        } catch (Exception e) {
            log.error("realtimeExport:", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * Lists the historic export files of a task page by page. While the task is still inspecting
     * and no historic export row exists yet, it instead returns two placeholder rows with the
     * exporting status and an elapsed time taken from the rate cache. Every exception, including
     * the one raised for null input, is rethrown wrapped in a RuntimeException without logging.
     */
    @Override
    public PageInfo<InspectionItemBaseVO> historicExport(InspectionItemDetailMultiDeviceVo vo) {
        try {
            if(vo == null){
                log.error("historicExport input is null");
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
            }
            log.info("historicExport-bean:{}", vo);
            if (vo.getPageNo() != null && vo.getPageSize() != null) {
                PageHelper.startPage(vo.getPageNo(), vo.getPageSize());
            }
            List<InspectionXlsExportResultBean> historicExport=inspectionMapper.selectXlsExportResult(vo.getId(),"history", vo.getDeviceIds());
            log.info("historicExport-all data: {}",historicExport.size());

            List<InspectionItemBaseVO> result = new ArrayList<>();
            PageInfo<InspectionXlsExportResultBean> pageInfo = new PageInfo<>(historicExport);
            // Read after the paged export query, so the pending PageHelper paging is already used
            // up and this lookup is not paged. The placeholder branch needs all three conditions:
            // no export rows, inspection item text containing 6 as a substring (1,3,6 qualifies, a
            // null text does not), and status equal to INSPECTING. Otherwise the export rows are
            // converted normally, and an empty list gives an empty page.
            InspectionTaskBean taskBean = inspectionMapper.selectById(vo.getId());
            // 6: historic export inspection item
            if (CollectionUtils.isEmpty(historicExport) && StringUtils.contains(taskBean.getInspectionItem(), String.valueOf(6)) &&
             InspectStatusEnum.INSPECTING.getValue().equals(taskBean.getStatus())){
                //历史告警和历史数据正在导出,读缓存队列取进度
                queryWhenInspecting(vo, result);
                // The total is the number of placeholder rows returned, not the 0 taken from the
                // empty query result.
                pageInfo.setTotal(result.size());
            }else {
                // Finished rows carry both a start and an end time, so their consuming time is
                // fixed, unlike placeholders, whose time runs up to now.
                cosistAllHistoryBean(historicExport,result);
            }
            PageInfo<InspectionItemBaseVO> pageInfoResult = new PageInfo<>(result);
            // In the placeholder branch, pageInfo's total was already replaced by the placeholder
            // count, two, so the returned total matches the rows shown.
            pageInfoResult.setTotal(pageInfo.getTotal());
            return pageInfoResult;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts finished export rows into InspectionItemHistoricVO, including the time spent
     * between the row's start and end time. A start or end time not in yyyy-MM-dd HH:mm:ss form
     * throws ParseException, which historicExport wraps.
     */
    private void cosistAllHistoryBean(List<InspectionXlsExportResultBean> historicExport, List<InspectionItemBaseVO> result) throws ParseException {
        for (InspectionXlsExportResultBean bean : historicExport) {
            InspectionItemHistoricVO historicVO = new InspectionItemHistoricVO();
            String fileName = bean.getFileName();
            historicVO.setFileName(I18nUtil.getI18nFromString(fileName));
            historicVO.setFileId(bean.getFileId());
            historicVO.setStatus(I18nUtil.getI18nFromString(exportStatus.get(bean.getStatus())));
            historicVO.setDeviceId(bean.getDeviceId());
            historicVO.setXlsName(bean.getXlsName());

            // SimpleDateFormat is not thread-safe, so a fresh local instance is used rather than a
            // shared one; both times are read in the default time zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date firstTime = df.parse(bean.getStartTime());
            Date endTime = df.parse(bean.getEndTime());
            // The end time is passed first and the start time second, the same order
            // setConsumingTime uses for now and the start time.
            historicVO.setConsumingTime(DateTimeUtils.getTimeInterval(endTime,firstTime));

            result.add(historicVO);
        }
    }

    /**
     * Builds the two placeholder rows, historic alarm first and historic data second, for the
     * first requested device only. An empty or null device id list makes this fail before any row
     * is added.
     */
    private void queryWhenInspecting(InspectionItemDetailMultiDeviceVo vo, List<InspectionItemBaseVO> result) throws ParseException {
        InspectionXlsExportResultBean resultBean = new InspectionXlsExportResultBean();
        resultBean.setTaskId(vo.getId());
        resultBean.setDeviceId(vo.getDeviceIds().get(0));

        //历史告警
        String fileName = "{\"zh-CN\":\"历史告警\", \"en-US\":\"Historic Alarm\"}";
        // getExportConsumingTimeByType later matches this fileName literal exactly, so both texts
        // must stay identical, including the space after the comma.
        queryFromCache(result, resultBean, fileName);

        //历史数据
        fileName = "{\"zh-CN\":\"历史数据\", \"en-US\":\"Historic Data\"}";
        // Reuses resultBean, whose task and device id decide the cache key; only the fileName
        // differs between the two rows.
        queryFromCache(result, resultBean, fileName);
    }

    /**
     * Appends one placeholder row with the localized file name and the exporting label. Consuming
     * time is filled only when the rate cache holds an entry for it.
     */
    private void queryFromCache(List<InspectionItemBaseVO> result, InspectionXlsExportResultBean resultBean, String fileName) throws ParseException {
        InspectionItemHistoricVO historicBean = new InspectionItemHistoricVO();
        historicBean.setFileName(I18nUtil.getI18nFromString(fileName));
        historicBean.setStatus(I18nUtil.getI18nFromString(exportStatus.get(EXPORT_STATUS_EXPORTING)));
        getExportConsumingTimeByType(resultBean, historicBean, fileName);
        result.add(historicBean);
    }

    /**
     * Picks the rate cache key suffix from the file name: the historic data text gives data, the
     * historic alarm text gives alarm, and any other text leaves consuming time unset.
     */
    private void getExportConsumingTimeByType(InspectionXlsExportResultBean bean, InspectionItemHistoricVO historicVO, String fileName) throws ParseException {
        if( "{\"zh-CN\":\"历史数据\", \"en-US\":\"Historic Data\"}".equals(fileName)){
            //历史数据
            String exportRateKey = StringUtils.join(bean.getTaskId(),"_",bean.getDeviceId(),"_","data");
            // The key is taskId_deviceId_data; for task t1 and device d9 this is t1_d9_data.
            setConsumingTime(historicVO,exportRateKey);
        }else if("{\"zh-CN\":\"历史告警\", \"en-US\":\"Historic Alarm\"}".equals(fileName)){
            //历史告警
            String exportRateKey = StringUtils.join(bean.getTaskId(),"_",bean.getDeviceId(),"_","alarm");
            // The key is taskId_deviceId_alarm, for example t1_d9_alarm.
            setConsumingTime(historicVO,exportRateKey);
        }
    }

    /**
     * Reports how long a running export has taken so far, as the interval from the cached start
     * time to the current time. With no cache entry, consuming time stays unset.
     */
    private void setConsumingTime(InspectionItemHistoricVO historicVO, String exportRateKey) throws ParseException {
        ExportRate exportRate = (ExportRate) inspectExecuteService.getRateCache().get(exportRateKey);
        if (exportRate != null) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date firstTime = df.parse(exportRate.getStartTime());
            Date currentTime = df.parse(DateTimeUtils.getCurrentTime());
            historicVO.setConsumingTime(DateTimeUtils.getTimeInterval(currentTime, firstTime));
        }
    }


    /**
     * Writes the edited reason and measure of an alarm row. Returns false, after logging, when the
     * mapper throws; otherwise returns true, whether or not any row matched.
     */
    @Override
    public boolean updateAlarmReasonMeasure(InspectionBattAlarmPo bean){
        try {
            inspectionMapper.updateAlarmReasonMeasure(bean);
            return true;
        } catch (Exception e) {
            log.error("updateAlarmReasonMeasure",e);
            return false;
        }
    }

    /**
     * bms,bdu 版本信息和升级状态信息
     */
    @Override
    public PageInfo<InspectionItemBaseVO> versionUpgradeDetection(InspectionItemDetailMultiDeviceVo vo) {
        // Lists each device of the task that has both a BMS and a BDU upgrade row, with a display
        // name, combined version, upgrade result and status. It is not paged and not wrapped in a
        // try, so mapper errors propagate unchanged. The returned PageInfo counts only the listed
        // devices.
        if(vo == null){
            log.error("versionUpgradeDetection input is null");
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }

        log.info("versionUpgradeDetection-bean:{}", vo);

        List<InspectionUpgradeDetailBean> list = inspectionMapper.selectUpgradeDetails(vo.getId(), new ArrayList<>());
        //bms,bdu 根据设备分类
        Map<String, List<InspectionUpgradeDetailBean>> map = list.stream().collect(Collectors.groupingBy(InspectionUpgradeDetailBean::getDeviceId));

        // Device info for all devices is read in one query; the merge function keeps the first
        // entry if an id comes back twice.
        List<DeviceInfoVo> deviceInfoVos = deviceInfoMapper.queryByIds(new ArrayList<>(map.keySet()));
        Map<String, DeviceInfoVo> deviceInfoVoMap = deviceInfoVos.stream().collect(Collectors.toMap(DeviceInfoVo::getId, Function.identity(), (key1, key2) -> key1));

        List<InspectionItemBaseVO> voList = new ArrayList<>();
        for (String key : map.keySet()) {
            InspectionVersionUpgradeVo upgradeVo = new InspectionVersionUpgradeVo();
            upgradeVo.setDeviceId(key);
            List<InspectionUpgradeDetailBean> detailBeans = map.get(key);
            //分为两类 bms和bdu
            List<InspectionUpgradeDetailBean> bmsList = detailBeans.stream().filter(s -> UpgradePacketType.BMS.getValue().equalsIgnoreCase(s.getType())).collect(Collectors.toList());
            List<InspectionUpgradeDetailBean> bduList = detailBeans.stream().filter(s -> UpgradePacketType.BDU.getValue().equalsIgnoreCase(s.getType())).collect(Collectors.toList());
            // Type is matched case-insensitively against the packet type values. A device lacking
            // either type is left out, and when several rows share a type only the first is used.
            if (CollectionUtils.isNotEmpty(bmsList) && CollectionUtils.isNotEmpty(bduList)) {
                InspectionUpgradeDetailBean bms = bmsList.get(0);
                InspectionUpgradeDetailBean bdu = bduList.get(0);
                //1：设备名稱
                //设备型号-通道号(地址)-序列号
                DeviceInfoVo deviceInfoVo = deviceInfoVoMap.get(key);
                // Without device info the device name stays unset. Otherwise it reads
                // bmsVersion-channelNum(address)-serialNum, for example V2-3(17)-SN01.
                if(deviceInfoVo != null) {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(deviceInfoVo.getBmsVersion()).append("-")
                            .append(deviceInfoVo.getChannelNum()).append("(").append(deviceInfoVo.getAddress()).append(")").append("-")
                            .append(deviceInfoVo.getSerialNum());
                    upgradeVo.setDeviceName(stringBuffer.toString());
                }
                //2：版本號
                //bms版本号 + bdu版本号
                upgradeVo.setVersion(bms.getVersion() + "+" + bdu.getVersion());
                //3：升级状态信息
                upgradeVo.setId(bms.getTaskId());
                // Result and upgrade status maps are keyed by the type text as stored in the row,
                // with the BMS entry first; LinkedHashMap keeps that insertion order.
                Map<String,Boolean> resultMap = new LinkedHashMap<>();
                resultMap.put(bms.getType(),  bms.getResult());
                resultMap.put(bdu.getType(),  bdu.getResult());
                upgradeVo.setResultMap(resultMap);
                // A device counts as upgraded if either package reports a true result.
                upgradeVo.setResult(bms.getResult() || bdu.getResult());

                Map<String, Boolean> upgradeMap = new LinkedHashMap<>();
                Boolean bmsUpgradeStatus = bms.getUpgradeStatus();
                Boolean bduUpgradeStatus = bdu.getUpgradeStatus();
                upgradeMap.put(bms.getType(), bmsUpgradeStatus);
                upgradeMap.put(bdu.getType(), bduUpgradeStatus);
                upgradeVo.setUpgradeMap(upgradeMap);

                // Combines the two package statuses into one; setUpgradeStatus decides how null
                // values are handled.
                setUpgradeStatus(upgradeVo, bmsUpgradeStatus, bduUpgradeStatus);
                // Both the task id set above and this upgrade task id come from the BMS row.
                upgradeVo.setUpgradeTaskId(bms.getUpgradeTaskId());
                voList.add(upgradeVo);
            }
        }

        PageInfo<InspectionItemBaseVO> pageInfo =  new PageInfo(voList);

        return pageInfo;
    }

    /**
     * Summarizes upgrade counts for a task over the same devices as versionUpgradeDetection, those
     * with both a BMS and a BDU row. It adds the task's upgrade flag, upgrade task id and package
     * file info. Devices missing either type are not counted in any total.
     */
    @Override
    public VersionUpgradeStatisticsBean versionUpgradeStatistics(InspectionItemDetailMultiDeviceVo vo) {
        if(vo == null){
            log.error("versionUpgradeDetection input is null");
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }

        log.info("taskId ={}", vo.getId());
        List<InspectionUpgradeDetailBean> list = inspectionMapper.selectUpgradeDetails(vo.getId(), new ArrayList<>());
        //bms,bdu 根据设备分类
        Map<String, List<InspectionUpgradeDetailBean>> map = list.stream().collect(Collectors.groupingBy(InspectionUpgradeDetailBean::getDeviceId));

        List<InspectionVersionUpgradeVo> voList = new ArrayList<>();
        for (String key : map.keySet()) {
            InspectionVersionUpgradeVo upgradeVo = new InspectionVersionUpgradeVo();
            upgradeVo.setDeviceId(key);
            List<InspectionUpgradeDetailBean> detailBeans = map.get(key);
            //分为两类 bms和bdu
            List<InspectionUpgradeDetailBean> bmsList = detailBeans.stream().filter(s -> UpgradePacketType.BMS.getValue().equalsIgnoreCase(s.getType())).collect(Collectors.toList());
            List<InspectionUpgradeDetailBean> bduList = detailBeans.stream().filter(s -> UpgradePacketType.BDU.getValue().equalsIgnoreCase(s.getType())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(bmsList) && CollectionUtils.isNotEmpty(bduList)) {
                InspectionUpgradeDetailBean bms = bmsList.get(0);
                InspectionUpgradeDetailBean bdu = bduList.get(0);
                //3：升级状态信息
                upgradeVo.setResult(bms.getResult() || bdu.getResult());
                setUpgradeStatus(upgradeVo, bms.getUpgradeStatus(), bdu.getUpgradeStatus());
                voList.add(upgradeVo);
            }
        }

        // The task row is read here and read again inside setFileInfo.
        InspectionTaskBean inspectionTaskBean = inspectionMapper.selectById(vo.getId());
        log.info("inspectionTaskBean = {}", inspectionTaskBean);



        VersionUpgradeStatisticsBean res = new VersionUpgradeStatisticsBean();
        res.setIsUpgrade(inspectionTaskBean.getIsUpgrade());
        //升级设备数
        long upgrade = voList.stream().filter(s -> s.getResult()).count();
        //升级成功
        long succ = voList.stream().filter(s -> s.getStatus() == null ? false
                : s.getStatus()).count();
        // Worked example: five counted devices, three with result true and two with status true,
        // give upgrade 3, unUpgrade 2, succ 2 and fail 1. A null status counts as not successful.
        res.setUpgrade((int)upgrade);
        //未升级
        res.setUnUpgrade((int)(voList.size()-upgrade));
        //成功
        res.setSucc((int)succ);
        //失败
        res.setFail((int)(upgrade-succ));
        res.setUpgradeTaskId(inspectionTaskBean.getUpgradeTaskId());
        setFileInfo(vo.getId(), res);
        return  res;
    }

    /**
     * Combines the two package statuses. Both null leaves the status unset; one null uses the
     * other; otherwise the status is true only if both are true. For example, true and null give
     * true, and true and false give false.
     */
    private void setUpgradeStatus(InspectionVersionUpgradeVo upgradeVo, Boolean bmsUpgradeStatus, Boolean bduUpgradeStatus) {
        if ((bmsUpgradeStatus == null) && (bduUpgradeStatus == null)) {

        } else if (bmsUpgradeStatus == null) {
            upgradeVo.setStatus(bduUpgradeStatus);
        } else if (bduUpgradeStatus == null) {
            upgradeVo.setStatus(bmsUpgradeStatus);
        } else {
            upgradeVo.setStatus(bmsUpgradeStatus && bduUpgradeStatus);
        }
    }


    /**
     * Re-reads the task and attaches the file info of its BMS and BDU packages; a blank package id
     * leaves that file unset.
     */
    public void setFileInfo(String taskId, VersionUpgradeStatisticsBean res) {
        InspectionTaskBean inspectionTaskBean = inspectionMapper.selectById(taskId);
        if(StringUtils.isNotBlank(inspectionTaskBean.getBms())){
            FileInfoVo bmsFile = inspectionMapper.selectFileInfoById(inspectionTaskBean.getBms());
            res.setBmsFile(bmsFile);
        }
        if(StringUtils.isNotBlank(inspectionTaskBean.getBdu())){
            FileInfoVo bduFIle = inspectionMapper.selectFileInfoById(inspectionTaskBean.getBdu());
            res.setBduFile(bduFIle);
        }
    }
}
