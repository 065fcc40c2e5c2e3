/*
 * Manages inspection standards, each stored as one record with an id, a name, a BMS version, an
 * update time and its per-point settings serialized as a JSON string. Import reads two sheets from
 * a password-protected workbook, then runs checks on the name, the rows, the time string and the
 * point set against the version's templates before saving. Export rebuilds the same two sheets
 * from the stored JSON. Save and edit require the admin role, and both go through checkValueSave.
 * Edit and delete first ask checkStandardTask which standards block them.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.read.builder.ExcelReaderSheetBuilder;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.api.bean.AuthCodeBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandard;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardDetail;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardTemplate;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardTemplateMpBean;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.PointStandard;
import com.talletia.uedm.bms.tool.web.api.bean.PointStandardDetail;
import com.talletia.uedm.bms.tool.web.api.bean.StandardCheckBean;
import com.talletia.uedm.bms.tool.web.api.bean.StandardCheckResultBean;
import com.talletia.uedm.bms.tool.web.api.bean.StandardListBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.InspectStandardBaseInfoExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.InspectStandardDataInfoExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.InspectStandardTemplateBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.SaveInspectStandardVo;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectStandardMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.MeasurePointMapper;
import com.talletia.uedm.bms.tool.web.api.service.InspectStandardService;
import com.talletia.uedm.bms.tool.web.api.service.ParamSettingService;
import com.talletia.uedm.bms.tool.web.common.enums.AuthCodeEnums;
import com.talletia.uedm.bms.tool.web.common.enums.InspectStatusEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.exception.IllegalParameterException;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.EncryptUtil;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.JsonUtils;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service bean that implements InspectStandardService. The mappers, the parameter checker,
 * the cache and the login service are injected, and the bean keeps no per-request state.
 */
@Service
public class InspectStandardServiceImpl implements InspectStandardService {

    private static final Logger log = LoggerFactory.getLogger(InspectStandardServiceImpl.class);

    @Autowired
    private InspectStandardMapper inspectStandardMapper;

    @Resource
    private MybatisBatchUtil batchUtil;

    /**
     * Sheet names are used only when writing an export. Import finds its sheets by index, not by
     * these names.
     */
    private static String INSPECT_STANDARD_BASE_SHEET_NAME = "Inspect Standard Base Info";
    private static String INSPECT_STANDARD_DATA_SHEET_NAME = "Inspect Standard MP Config Info";
    /**
     * STANDARD_DELETE and EDIT are the mode strings checkStandardTask compares against, so callers
     * must pass exactly these values.
     */
    private static String STANDARD_DELETE = "delete";

    private static String EDIT = "edit";


    @Override
    public void forTest() {
    }


    /**
     * Configured workbook password in encrypted form. It is decrypted with encryptKey on each read
     * and write, so imports and exports share one password.
     */
    @Value("${bms-tool.excel-pwd}")
    private String pwd;

    @Value("${bms-tool.encrypt-key}")
    private String encryptKey;

    @Autowired
    private MeasurePointMapper measurePointMapper;

    @Autowired
    private ParamSettingService paramSettingService;

    /**
     * Supplies measure points one by one for getStandardById. The other paths query
     * MeasurePointMapper in batches instead.
     */
    @Autowired
    private CacheService cacheService;

    /**
     * Used only by permission() to read the role cached for the current login.
     */
    @Autowired
    private LoginServiceImpl loginService;


    /**
     * Reads sheet 0 into base rows and sheet 1 into point rows, opening the upload's input stream
     * separately for each sheet. Any exception, including a BusinessException from the name check
     * inside dealData, is logged and replaced by a BmsException with a generic message. A name
     * conflict on import therefore reaches the caller as an import error.
     */
    @Override
    public BaseResult importExcel(String standName, MultipartFile file) throws BmsException {
        try {
            List<InspectStandardBaseInfoExcelBean.En> sheet1 = EasyExcelFactory.read(file.getInputStream())
                    .password(EncryptUtil.decrypt(pwd, encryptKey))
                    .sheet(0).head(InspectStandardBaseInfoExcelBean.En.class).doReadSync();

            List<InspectStandardDataInfoExcelBean.En> sheet2 = EasyExcelFactory.read(file.getInputStream())
                    .password(EncryptUtil.decrypt(pwd, encryptKey))
                    .sheet(1).head(InspectStandardDataInfoExcelBean.En.class).doReadSync();
            return dealData(standName, sheet1, sheet2);
        } catch (Exception e) {
            log.error("import Data error", e);
            throw new BmsException("import Data error");
        }
    }

    /**
     * Validates in a fixed order: name, empty rows, BMS version templates, time string, then point
     * values. Only when all pass does it save. A BmsException carries a numeric code as its
     * message, which becomes both the result code and the i18n key. Example: checkDateString
     * throwing "1303" gives a result with code 1303 and the text for key "1303".
     */
    public BaseResult dealData(String standName, List<InspectStandardBaseInfoExcelBean.En> sheet1,
                               List<InspectStandardDataInfoExcelBean.En> sheet2) {
        try {
            checkNameEx(standName);
            checkDataNull(sheet1, sheet2);
            // Only the first base row is used. Any further rows in sheet 0 are ignored.
            InspectStandardBaseInfoExcelBean.En base = sheet1.get(0);
            String bmsVersion = base.getBmsVersion();
            String updateTime = base.getUpdateTime();
            // An unknown version has no templates, so the import stops before any point is
            // checked.
            List<InspectStandardTemplate> templates = inspectStandardMapper.selectTemplateByBmsVersion(bmsVersion);
            if (CollectionUtils.isEmpty(templates)) {
                return BaseResult.of(StatusCode.BMS_VERSION_ERROR);
            }
            checkDateString(updateTime);
            // Throws 1304 when the point ids differ from the templates. Returns the enabled ids
            // whose values fail the parameter check.
            List<String> wrongId = checkPoint(sheet2, templates);
            if (!CollectionUtils.isEmpty(wrongId)) {
                // 如果有存在数据校验错误点发回去
                return BaseResult.of(StatusCode.WRONG_POINT_VALUE);
            }
            saveInspectStandard(standName, bmsVersion, updateTime, sheet2);
        } catch (BmsException bmsException) {
            return BaseResult.of(Integer.valueOf(bmsException.getMessage()), I18nUtil.getI18n(bmsException.getMessage()));
        }
        return BaseResult.success();
    }


    /**
     * Stores the import as a new record with a random UUID and the sheet's update time as given.
     * The point rows are kept as JSON, which export and getStandardById later parse as
     * PointStandard objects.
     */
    public void saveInspectStandard(String standName, String bmsVersion, String updateTime, List<InspectStandardDataInfoExcelBean.En> sheet2) {
        InspectStandard inspectStandard = new InspectStandard();
        inspectStandard.setId(UUID.randomUUID().toString());
        inspectStandard.setStandardName(standName);
        inspectStandard.setBmsVersion(bmsVersion);
        inspectStandard.setPointStandard(JsonUtils.objectToJson(sheet2));
        inspectStandard.setUpdateTime(updateTime);
        inspectStandardMapper.save(inspectStandard);
    }

    /**
     * Computes set differences both ways: sheet ids missing from the templates, and template ids
     * missing from the sheet. Both must be empty, so the two id sets must match exactly. Example:
     * sheet {A, B} and templates {A, B, C} leave templateIds as {C}, which gives 1304. An id may
     * appear on several sheet rows, for example with different types.
     */
    public List<String> checkPoint(List<InspectStandardDataInfoExcelBean.En> sheet2,
                                   List<InspectStandardTemplate> templates) throws BmsException {
        List<String> sheetIds = sheet2.stream().map(InspectStandardDataInfoExcelBean.En::getId).distinct().collect(Collectors.toList());
        sheetIds.removeAll(templates.stream().map(InspectStandardTemplate::getId).distinct().collect(Collectors.toList()));
        List<String> templateIds = templates.stream().map(InspectStandardTemplate::getId).distinct().collect(Collectors.toList());
        templateIds.removeAll(sheet2.stream().map(InspectStandardDataInfoExcelBean.En::getId).distinct().collect(Collectors.toList()));
        if (CollectionUtils.isEmpty(sheetIds) && CollectionUtils.isEmpty(templateIds)) {
            // Loads every template point once, so each sheet row can be looked up by id without
            // another query.
            Map<String, MeasurePoint> measurePointsByIds = getMeasurePointsByIds(templates.stream().map(InspectStandardTemplate::getId).distinct().collect(Collectors.toList()));
            List<String> wrongIds = new ArrayList<>();
            for (InspectStandardDataInfoExcelBean.En detailInfo : sheet2) {
                // BooleanUtils.isFalse is true only for Boolean.FALSE. Rows whose enable flag is
                // null are still checked.
                if (BooleanUtils.isFalse(detailInfo.getEnable())) {
                    continue;
                }
                MeasurePoint measurePoint = measurePointsByIds.get(detailInfo.getId());
                if (null == measurePoint) {
                    log.error("checkPoint detailInfo id {} not exist in MeasurePoint", detailInfo.getId());
                    throw new BmsException("1304");
                }
                // Any exception from checkParam marks the row as wrong instead of ending the
                // import, so all bad ids are collected in one pass.
                try {
                    paramSettingService.checkParam(measurePoint, detailInfo.getValue());
                } catch (Exception e) {
                    wrongIds.add(detailInfo.getId());
                }
            }
            return wrongIds;
        }
        throw new BmsException("1304");
    }


    public void checkDataNull(List<InspectStandardBaseInfoExcelBean.En> sheet1,
                              List<InspectStandardDataInfoExcelBean.En> sheet2) throws BmsException {
        // Code 1307 covers an empty sheet. Null and empty lists are both treated as empty.
        if (CollectionUtils.isEmpty(sheet1) || CollectionUtils.isEmpty(sheet2)) {
            throw new BmsException("1307");
        }
        // The base check raises 1300 when the first base row, the only one used, lacks a version or
        // an update time. The data check raises it as soon as any row has a blank id.
        if (StringUtils.isAnyBlank(sheet1.get(0).getBmsVersion(), sheet1.get(0).getUpdateTime())
                || sheet2.stream().anyMatch(p -> StringUtils.isBlank(p.getId()))) {
            // 某一行是空数据
            throw new BmsException("1300");
        }
        checkSheet2Null(sheet2);
    }

    public void checkSheet2Null(List<InspectStandardDataInfoExcelBean.En> sheet2) throws BmsException {
        // This raises 1300 when any data row lacks a type, or when every data row lacks an enable flag.
        if (sheet2.stream().anyMatch(p -> null == p.getType()) || sheet2.stream().allMatch(p -> null == p.getEnable())) {
            // 某一行是空数据
            throw new BmsException("1300");
        }
        // Groups rows by the id concatenated with the type's string form and counts each key.
        // Example: two rows with id "P1" and type 2 both give key "P12" with count 2, which raises
        // 1306. The type null check above must run first, since getType().toString() is called
        // here.
        List<String> repeatIds = sheet2.stream().collect(Collectors.groupingBy(p -> p.getId() + p.getType().toString(),
                Collectors.counting())).entrySet().stream().filter(e -> e.getValue() > 1).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(repeatIds)) {
            throw new BmsException("1306");
        }
    }


    /**
     * Accepts a 2- or 4-digit year followed by month, day, hour, minute and second as two digits
     * each. Dashes, the space and colons are optional, so both separated and compact forms match.
     * The digit ranges allow months 00–12, days 00–31, hours 00–23, and minutes and seconds 00–59.
     * The whole string must match, otherwise 1303 is thrown.
     */
    public void checkDateString(String updateTime) throws BmsException {
        String patter = "(\\d{2}|\\d{4})(?:\\-)?([0]{1}\\d{1}|[1]{1}[0-2]{1})(?:\\-)?([0-2]{1}\\d{1}|[3]{1}[0-1]{1})(?:\\s)?([0-1]{1}\\d{1}|[2]{1}[0-3]{1})(?::)?([0-5]{1}\\d{1})(?::)?([0-5]{1}\\d{1})";
        Pattern p = Pattern.compile(patter);
        Matcher m = p.matcher(updateTime);
        if (!m.matches()) {
            throw new BmsException("1303");
        }
    }

    /**
     * Creates a standard from the UI after the admin check and the name check. The request's point
     * list is saved as-is once checkValueSave accepts it.
     */
    @Override
    @Transactional
    public void saveInspectStandard(SaveInspectStandardVo saveInspectStandardVo) {
        // 鉴权
        permission();
        //检查名字是否重复
        checkNameEx(saveInspectStandardVo.getStandName());
        checkValueSave(saveInspectStandardVo);
    }

    /**
     * Every point must exist as a measure point, including disabled ones, or the call fails with
     * FAILED. Only points not explicitly disabled go through checkParam, and its exceptions
     * propagate unchanged. A non-blank request id is reused, which is how edit keeps the record
     * id; otherwise a new UUID is generated. The update time is always the current time.
     */
    private void checkValueSave(SaveInspectStandardVo saveInspectStandardVo) {
        List<String> ids = saveInspectStandardVo.getPointStandard().stream().map(SaveInspectStandardVo.Point::getId).collect(Collectors.toList());
        Map<String, MeasurePoint> measurePointsByIds = getMeasurePointsByIds(ids);
        for (SaveInspectStandardVo.Point point : saveInspectStandardVo.getPointStandard()) {
            MeasurePoint measurePoint = measurePointsByIds.get(point.getId());
            if (null == measurePoint) {
                log.error("point:{} not exist", point);
                throw new BusinessException(StatusCode.FAILED);
            }
            if (BooleanUtils.isFalse(point.getEnable())) {
                continue;
            }
            paramSettingService.checkParam(measurePoint, point.getValue());
        }
        InspectStandard inspectStandard = new InspectStandard();
        if (StringUtils.isNotBlank(saveInspectStandardVo.getId())) {
            inspectStandard.setId(saveInspectStandardVo.getId());
        } else {
            inspectStandard.setId(UUID.randomUUID().toString());
        }
        inspectStandard.setStandardName(saveInspectStandardVo.getStandName());
        inspectStandard.setBmsVersion(saveInspectStandardVo.getBmsVersion());
        inspectStandard.setPointStandard(JsonUtils.objectToJson(saveInspectStandardVo.getPointStandard()));
        inspectStandard.setUpdateTime(DateTimeUtils.getCurrentTime());
        inspectStandardMapper.save(inspectStandard);
    }

    /**
     * Edit runs checkStandardTask in EDIT mode. If any standards come back, their names are
     * returned and nothing is saved. Otherwise the name must be unique apart from this record, the
     * values go through checkValueSave, and an empty list signals success.
     */
    @Override
    @Transactional
    public List<String> editInspectStandard(SaveInspectStandardVo saveInspectStandardVo) {
        // 鉴权
        permission();
        //请求参数合法性校验
        StandardCheckBean standardCheckBean = new StandardCheckBean();
        standardCheckBean.setIds(Collections.singletonList(saveInspectStandardVo.getId()));
        standardCheckBean.setType(EDIT);
        List<String> checkStandardTask = checkStandardTask(standardCheckBean);
        if (!CollectionUtils.isEmpty(checkStandardTask)) {
            return checkStandardTask;
        }
        if (!checkStandardNameUniqueExcludeSelf(saveInspectStandardVo.getId(), saveInspectStandardVo.getStandName())) {
            throw new BusinessException(StatusCode.NAME_ALREADY_EXISTS);
        }
        checkValueSave(saveInspectStandardVo);
        return new ArrayList<>();
    }

    /**
     * True when no standard has this name, or when the one found is the record being edited.
     * Renaming a standard to its own current name passes.
     */
    boolean checkStandardNameUniqueExcludeSelf(String id, String standName) {
        InspectStandard standard = inspectStandardMapper.selectOneByName(standName);
        return standard == null || standard.getId().equals(id);
    }

    /**
     * Queries in chunks of 200 ids. Example: 450 ids give three queries of 200, 200 and 50. If an
     * id comes back twice, the later point wins. Ids with no point are simply absent from the map.
     */
    private Map<String, MeasurePoint> getMeasurePointsByIds(List<String> ids) {
        List<MeasurePoint> result = new ArrayList<>();
        Lists.partition(ids, 200).forEach(list -> result.addAll(measurePointMapper.selectByIds(list)));
        return result.stream().collect(Collectors.toMap(MeasurePoint::getId, Function.identity(), (key1, key2) -> key2));
    }


    /**
     * A blank id is rejected before the try block. Inside it, every failure, including the
     * DATA_NOT_FOUND cases below, is caught and rethrown as FAILED, so callers see FAILED for a
     * missing standard.
     */
    @Override
    public void export(String id, HttpServletResponse response) {
        if(StringUtils.isBlank(id)) {
            log.error("export inspect standard, id is blank");
            throw new IllegalParameterException();
        }
        try {
            InspectStandard inspectStandard = inspectStandardMapper.selectById(id);
            if(inspectStandard == null) {
                log.error("export inspect standard {} error, inspectStandard is null", id);
                throw new BusinessException(StatusCode.DATA_NOT_FOUND);
            }
            List<InspectStandardBaseInfoExcelBean.En> baseList = new ArrayList<>();
            InspectStandardBaseInfoExcelBean.En inspectStandardBaseInfoExcelBean = new InspectStandardBaseInfoExcelBean.En();
            inspectStandardBaseInfoExcelBean.setBmsVersion(inspectStandard.getBmsVersion());
            inspectStandardBaseInfoExcelBean.setUpdateTime(inspectStandard.getUpdateTime());
            baseList.add(inspectStandardBaseInfoExcelBean);
            // Parses the stored JSON back into PointStandard rows and copies matching properties
            // into the export bean. This is the reverse of the import, which saved the sheet rows
            // as JSON.
            List<PointStandard> pointStandardList = JsonUtils.jsonToObject(inspectStandard.getPointStandard(), List.class, PointStandard.class);
            List<InspectStandardDataInfoExcelBean.En> dataList = new ArrayList<>();
            if (CollectionUtils.isEmpty(pointStandardList)) {
                log.error("export inspect standard {} error, pointStandardList is empty", id);
                throw new BusinessException(StatusCode.DATA_NOT_FOUND);
            }
            for(PointStandard pointStandard : pointStandardList) {
                InspectStandardDataInfoExcelBean.En inspectStandardDataInfoExcelBean = new InspectStandardDataInfoExcelBean.En();
                BeanUtils.copyProperties(pointStandard, inspectStandardDataInfoExcelBean);
                dataList.add(inspectStandardDataInfoExcelBean);
            }
            exportXls(response, inspectStandard, baseList, dataList);
        } catch (Exception e) {
            log.error("export inspect standard {} error.", id, e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * Reset clears anything already buffered on the response before the headers are set. The file
     * name joins the standard name with the current time and ends in .bms. It is URL-encoded in
     * UTF-8 so a non-ASCII name survives the Content-Disposition header.
     */
    private void exportXls(HttpServletResponse response, InspectStandard inspectStandard,
                             List<InspectStandardBaseInfoExcelBean.En> baseList, List<InspectStandardDataInfoExcelBean.En> dataList) throws IOException {
        response.reset();
        response.setHeader("content-Type", "application/xls");
        String fileName = "InspectStandard" + "_" + inspectStandard.getStandardName() + "_" +
                LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER_1) + ".bms";
        String encode = URLEncoder.encode(fileName, "UTF-8");
        response.setHeader("Content-Disposition", "attachment;filename=".concat(encode));
        ServletOutputStream servletOutputStream = response.getOutputStream();
        getOutputStream(baseList, dataList, servletOutputStream);
    }

    /**
     * Writes an XLS workbook protected with the same decrypted password that import uses, sized
     * columns to their longest value, and writes the base sheet first. finish() must come after
     * both writes, and the stream must not be used afterwards.
     */
    public void getOutputStream(List<InspectStandardBaseInfoExcelBean.En> baseList,
                                List<InspectStandardDataInfoExcelBean.En> dataList,
                                OutputStream servletOutputStream) {
        ExcelWriter excelWriter = EasyExcelFactory.write(servletOutputStream)
                .password(EncryptUtil.decrypt(pwd, encryptKey))
                .registerWriteHandler(new LongestMatchColumnWidthStyleStrategy()).excelType(ExcelTypeEnum.XLS)
                .charset(StandardCharsets.UTF_8).build();
        writeBaseSheet(baseList, excelWriter);
        writeDataSheet(dataList, excelWriter);
        // 千万别忘记finish 会帮忙关闭流
        excelWriter.finish();
    }


    /**
     * Uses the same bean class that import reads from sheet index 1, so exported files can be
     * imported again.
     */
    private void writeDataSheet(List<InspectStandardDataInfoExcelBean.En> dataList, ExcelWriter excelWriter) {
        WriteSheet sheet2 = new WriteSheet();
        sheet2.setSheetNo(2);
        sheet2.setSheetName(INSPECT_STANDARD_DATA_SHEET_NAME);
        sheet2.setClazz(InspectStandardDataInfoExcelBean.En.class);
        excelWriter.write(dataList, sheet2);
    }

    /**
     * BigDecimal.ONE.intValue() is 1. The base sheet uses the same bean class that import reads
     * from sheet index 0.
     */
    private void writeBaseSheet(List<InspectStandardBaseInfoExcelBean.En> baseList, ExcelWriter excelWriter) {
        WriteSheet sheet1 = new WriteSheet();
        sheet1.setSheetNo(BigDecimal.ONE.intValue());
        sheet1.setSheetName(INSPECT_STANDARD_BASE_SHEET_NAME);
        sheet1.setClazz(InspectStandardBaseInfoExcelBean.En.class);
        excelWriter.write(baseList, sheet1);
    }

    /**
     * The time range must be given with both bounds or neither, otherwise ILLEGAL_PARAMS is
     * thrown. An empty version list is passed as null, which presumably lets the mapper skip
     * version filtering.
     */
    @Override
    public List<InspectStandard> getInspectStandard(StandardListBean bean) {
        bean = this.changeStandardParam(bean);
        if (bean.getStartTime() != null && bean.getEndTime() == null) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        if (bean.getStartTime() == null && bean.getEndTime() != null) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        if (CollectionUtils.isEmpty(bean.getBmsVersion())) {
            return inspectStandardMapper.getInspectStandard(
                    bean.getStartTime(), bean.getEndTime(), bean.getStandName(), null, bean.getOrderBy(), bean.getSort());
        }
        return inspectStandardMapper.getInspectStandard(
                bean.getStartTime(), bean.getEndTime(), bean.getStandName(), bean.getBmsVersion(), bean.getOrderBy(), bean.getSort());

    }

    /**
     * Maps only the sort key "updateTime" to the column name "update_time". Any other non-blank
     * value is passed through unchanged. The same bean is modified and returned.
     */
    public StandardListBean changeStandardParam(StandardListBean bean) {
        if (StringUtils.isNotBlank(bean.getOrderBy())) {
            if (bean.getOrderBy().equals("updateTime")) {
                bean.setOrderBy("update_time");
                return bean;
            }
        }
        return bean;
    }

    /**
     * Builds a detail view from the stored JSON. Each point is enriched from the cached measure
     * point: localized name, protocol as BMS version, check rules, data type and precision. A
     * point missing from the cache keeps only its id, enable flag, type and value. A blank JSON
     * string yields an empty list.
     */
    @Override
    public InspectStandardDetail getStandardById(String id) {
        InspectStandardDetail inspectStandardDetail = new InspectStandardDetail();
        InspectStandard inspectStandard = inspectStandardMapper.selectById(id);
        if (inspectStandard == null) {
            throw new BusinessException(StatusCode.DATA_NOT_FOUND);
        }
        inspectStandardDetail.setId(id);
        inspectStandardDetail.setBmsVersion(inspectStandard.getBmsVersion());
        inspectStandardDetail.setStandardName(inspectStandard.getStandardName());
        String pointStandardInfo = inspectStandard.getPointStandard();
        log.info(pointStandardInfo);
        List<PointStandardDetail> pointStandardDetailList = new ArrayList<>();
        if (StringUtils.isNotBlank(pointStandardInfo)) {
            List<PointStandard> pointStandardList = JsonUtils.jsonToObject(pointStandardInfo, List.class, PointStandard.class);
            for (PointStandard pointStandard : pointStandardList) {
                PointStandardDetail pointStandardDetail = new PointStandardDetail();
                pointStandardDetail.setId(pointStandard.getId());
                pointStandardDetail.setEnable(pointStandard.getEnable());
                // String.valueOf turns a null type into the text "null" rather than leaving it
                // null.
                pointStandardDetail.setType(String.valueOf(pointStandard.getType()));
                pointStandardDetail.setValue(pointStandard.getValue());
                MeasurePoint measurePointById = cacheService.getMeasurePointById(pointStandard.getId());
                log.info(String.valueOf(measurePointById));
                if (measurePointById == null) {
                    pointStandardDetailList.add(pointStandardDetail);
                    continue;
                }
                String name = I18nUtil.getI18nFromString(measurePointById.getName());
                pointStandardDetail.setName(name);
                pointStandardDetail.setBmsVersion(measurePointById.getProtocol());
                pointStandardDetail.setCheckType(measurePointById.getCheckType());
                pointStandardDetail.setRange(measurePointById.getRange());
                pointStandardDetail.setCheckRule(measurePointById.getCheckRule());
                pointStandardDetail.setDataType(measurePointById.getDataType());
                pointStandardDetail.setPrecision(measurePointById.getPrecision());
                String valDefines = measurePointById.getValDefines();
                if (StringUtils.isBlank(valDefines)) {
                    pointStandardDetailList.add(pointStandardDetail);
                    continue;
                }
                // The value definitions are localized first, then parsed as a JSON object of
                // string keys to string values. Both the map and the localized text are returned.
                String valueDefines = I18nUtil.getI18nFromString(valDefines);
                Map<String, String> valDefinesMap = JSON.parseObject(valueDefines, new TypeReference<Map<String, String>>() {
                });
                pointStandardDetail.setValDefinesMap(valDefinesMap);
                pointStandardDetail.setValDefines(valueDefines);
                pointStandardDetailList.add(pointStandardDetail);
            }
        }
        inspectStandardDetail.setPointStandardDetail(pointStandardDetailList);
        return inspectStandardDetail;
    }

    /**
     * Names longer than 50 characters are rejected before any query. Any existing standard with
     * the name gives NAME_ALREADY_EXISTS, even when it is the record being edited, which is why
     * edit uses checkStandardNameUniqueExcludeSelf instead.
     */
    @Override
    public StatusCode checkName(String standName) {
        if (standName.length() > 50) {
            return StatusCode.PARAM_TOO_LONG;
        }
        List<InspectStandard> inspectStandards = inspectStandardMapper.selectByName(standName);
        if (!CollectionUtils.isEmpty(inspectStandards)) {
            return StatusCode.NAME_ALREADY_EXISTS;
        }
        return StatusCode.SUCCESS;
    }

    /**
     * Turns every non-success status from checkName into a BusinessException carrying that status.
     */
    public void checkNameEx(String standName) {
        StatusCode statusCode = checkName(standName);
        if (!StatusCode.SUCCESS.getCode().equals(statusCode.getCode())) {
            throw new BusinessException(statusCode);
        }
    }

    /**
     * Localizes each template's name. Value definitions are localized and parsed into a map only
     * when non-null, so a blank but non-null value still goes to the JSON parser.
     */
    @Override
    public List<InspectStandardTemplateMpBean> getStandardTemplate(String bmsVersion) {
        List<InspectStandardTemplateMpBean> templates = inspectStandardMapper.selectTemplateByVersion(bmsVersion);
        for (InspectStandardTemplateMpBean mpBean : templates) {
            mpBean.setName(I18nUtil.getI18nFromString(mpBean.getName()));
            String valDefines = mpBean.getValDefines();
            if (valDefines != null) {
                String i18nFromString = I18nUtil.getI18nFromString(valDefines);
                mpBean.setValDefinesMap(JSON.parseObject(i18nFromString, Map.class));
            }
        }
        return templates;
    }


    /**
     * Deletes only when checkStandardTask in DELETE mode finds nothing. Otherwise nothing is
     * deleted and the blocking standard names are returned. In that mode every row the mapper
     * returns blocks, whatever its status.
     */
    @Override
    public List<String> deleteByIds(List<String> ids) {
        if (null == ids || ids.isEmpty()) {
            throw new IllegalParameterException();
        }
        StandardCheckBean standardCheckBean = new StandardCheckBean();
        standardCheckBean.setIds(ids);
        standardCheckBean.setType(STANDARD_DELETE);
        List<String> list = checkStandardTask(standardCheckBean);
        if (CollectionUtils.isEmpty(list)) {
            inspectStandardMapper.deleteByIds(ids);
        }
        return list;
    }


    /**
     * Inserts the templates one by one through the batch helper. Any exception is logged and
     * reported as false instead of being rethrown.
     */
    @Override
    @Transactional
    public Boolean batchSave(List<InspectStandardTemplateBean> list) {
        try {
            batchUtil.batchUpdateOrInsert(list, InspectStandardMapper.class, (item, mapper) -> mapper.insert(item));
            return true;
        } catch (Exception e) {
            log.error("",e);
            return false;
        }
    }


    /**
     * Looks up rows for the given standard ids and returns distinct standard names. DELETE mode
     * keeps every row. EDIT mode keeps only rows whose status equals the INSPECTING value. Any
     * other type, or no rows at all, gives an empty list.
     */
    @Override
    public List<String> checkStandardTask(StandardCheckBean standardCheckBean) {
        List<StandardCheckResultBean> standardCheckResultBeanList = inspectStandardMapper.selectAllInspectStandardNameByIds(standardCheckBean.getIds());
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(standardCheckResultBeanList)) {
            if (STANDARD_DELETE.equals(standardCheckBean.getType())) {
                List<String> standardName = standardCheckResultBeanList.stream().map(StandardCheckResultBean::getStandardName).collect(Collectors.toList());
                log.info("checkStandardTask filter{}", standardName.stream().distinct().collect(Collectors.toList()));
                return standardName.stream().distinct().collect(Collectors.toList());
            } else if (EDIT.equals(standardCheckBean.getType())) {
                List<StandardCheckResultBean> standardCheckResultBeanListAfterFilter = standardCheckResultBeanList.stream().filter(p -> p.getStatus().equals(InspectStatusEnum.INSPECTING.getValue())).collect(Collectors.toList());
                log.info("checkStandardTask standardCheckResultBeanListAfterFilter{}", standardCheckResultBeanListAfterFilter.size());
                List<String> standardName = standardCheckResultBeanListAfterFilter.stream().map(StandardCheckResultBean::getStandardName).collect(Collectors.toList());
                return standardName.stream().distinct().collect(Collectors.toList());
            }
        }
        return new ArrayList<>();
    }

    /**
     * Reads the role cached at login and throws UNAUTHORIZED unless it equals the admin role. Both
     * save paths call this before any other check.
     */
    public void permission() {
        AuthCodeBean cacheAuthBean = loginService.getCacheAuthBean();
        if (!AuthCodeEnums.ADMIN.getRole().equals(cacheAuthBean.getRole())) {
            throw new BusinessException(StatusCode.UNAUTHORIZED);
        }
    }


}
