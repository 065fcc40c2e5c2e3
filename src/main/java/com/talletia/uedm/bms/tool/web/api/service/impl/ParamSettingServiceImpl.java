/*
 * Lists the settable measure points of a device and writes new point values to the device. list
 * keeps only the points that the configured role may use for the device's BMS version. It then
 * builds view rows either from real-time data (groups sys, net and special) or from alarm
 * attribute rows, and pages and sorts the whole list in memory. setValue checks the role's
 * permission before doCheckAndSetValue validates the value against the point's data type and check
 * rule. After a successful device write it makes a follow-up call: fetchAlarmAttr for alarm_attr
 * points, otherwise a command built from the point's cid1 and cid2Get. batchSave upserts role
 * permission rows.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.TypeReference;
import com.github.pagehelper.PageInfo;
import com.google.common.collect.Lists;
import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.constant.DataType;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingVo;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.MpPermissionBean;
import com.talletia.uedm.bms.tool.web.api.controller.req.GroupSearchPageReq;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParamSetReq;
import com.talletia.uedm.bms.tool.web.api.controller.vo.AlarmAttributeVo;
import com.talletia.uedm.bms.tool.web.api.mapper.AlarmAttributeMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.MeasurePointMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.MpPermissionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.ParamSettingService;
import com.talletia.uedm.bms.tool.web.api.service.RealTimeDataService;
import com.talletia.uedm.bms.tool.web.common.enums.DataCheckTypeEnum;
import com.talletia.uedm.bms.tool.web.common.enums.OrderEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.GlobalConst;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;
import com.talletia.uedm.bms.tool.web.util.PageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 参数设置实现
 *
 */
@Service
public class ParamSettingServiceImpl implements ParamSettingService {

    private static final Logger log = LoggerFactory.getLogger(ParamSettingServiceImpl.class);

    @Autowired
    private MeasurePointMapper measurePointMapper;

    @Autowired
    private MpPermissionMapper mpPermissionMapper;

    @Autowired
    private BmsService bmsService;

    @Autowired
    private RealTimeDataMapper realTimeDataMapper;

    /**
     * Supplies the role that both list and setValue check against the permission tables.
     */
    @Autowired
    private BmsToolConfiguration bmsToolConfiguration;

    @Resource
    private MybatisBatchUtil batchUtil;

    @Autowired
    private AlarmAttributeMapper alarmAttributeMapper;

    @Autowired
    private RealTimeDataService realTimeDataService;

    @Autowired
    private DeviceManagerService deviceManagerService;
    /**
     * Looks up measure points by id after a device write and while building alarm attribute rows.
     */
    @Resource
    private CacheService cacheService;

    /**
     * measure point group set
     */
    private static final List<String> GROUP_SET = Arrays.asList("sys", "net","special");

    /**
     * A group equal to this value makes setAlarmAttrList build rows from level points; any other
     * group outside GROUP_SET takes the dry-contact points.
     */
    private static final String AL = "al";

    /**
     * A point whose groupGet equals this value is followed by fetchAlarmAttr after a write,
     * instead of a cid1/cid2 command.
     */
    private static final String ALARM_ATTR_GROUP = "alarm_attr";

    @Override
    public PageInfo<ParamSettingVo> list(GroupSearchPageReq req) {
        String deviceId = req.getDeviceId();
        // Points matching the search condition and group, read with the language tag of the
        // current request.
        List<MeasurePoint> measurePoints = measurePointMapper.selectByGroup(req.getCondition(), req.getGroup(), I18nUtil.getLanguage().toLanguageTag());


        String role = bmsToolConfiguration.getRole();
        DeviceInfo deviceInfo = deviceManagerService.selectById(deviceId);
        // The device's BMS version keys the permission lookup, so an unknown device id is stopped
        // here before any filtering.
        AssertionUtils.notNull(deviceInfo,"Device info is null: " + deviceId);
        // Holds the ids of the points this role may use on this BMS version. A point is kept only
        // if its id is in this list, compared with equals.
        List<String> mpIdList = mpPermissionMapper.selectMpIdByRole(deviceInfo.getBmsVersion(),role);
        measurePoints = measurePoints.stream().filter(s -> mpIdList.contains(s.getId())).collect(Collectors.toList());

        // These ids serve both branches: here they key the real-time query, and in
        // setAlarmAttrList they filter rows by level or dry-contact point id.
        List<String> ids = measurePoints.stream().map(MeasurePoint::getId).collect(Collectors.toList());
        List<ParamSettingVo> result = new ArrayList<>();
        //sys,net,special
        if (GROUP_SET.contains(req.getGroup())) {
            //use partition to avoid too many in exception
            List<RealTimeData> realTimeDataList = Lists.partition(ids, GlobalConst.MAX_OPERATION_NUM).stream()
                    .map(list -> realTimeDataMapper.selectByMpIds(list, deviceId))
                    .flatMap(Collection::stream).collect(Collectors.toList());
            //key: mpId
            Map<String, List<RealTimeData>> realTimeMap = realTimeDataList.stream().collect(Collectors.groupingBy(RealTimeData::getMpId));
            measurePoints.forEach(measurePoint -> {
                ParamSettingVo paramSettingVo = new ParamSettingVo();
                // Copies the same-named properties; the point's id is set separately because the
                // view calls it mpId.
                BeanUtils.copyProperties(measurePoint, paramSettingVo);
                paramSettingVo.setMpId(measurePoint.getId());
                paramSettingVo.setName(I18nUtil.getI18nFromString(measurePoint.getName()));

                // valDefines is localized first, then parsed as a JSON object of string to string.
                if (measurePoint.getValDefines() != null) {
                    String i18nFromString = I18nUtil.getI18nFromString(measurePoint.getValDefines());
                    paramSettingVo.setValDefines(parseJsonToMap(i18nFromString));
                }
                //无实时数据时使用空对象
                List<RealTimeData> realTimeData = realTimeMap.getOrDefault(measurePoint.getId(), Collections.singletonList(new RealTimeData()));
                // If a point has several real-time rows, only the first is used. Points with no
                // row keep the defaults of a fresh RealTimeData.
                paramSettingVo.setVal(realTimeData.get(0).getVal());
                paramSettingVo.setDeviceIndex(realTimeData.get(0).getDeviceIndex());
                paramSettingVo.setPointIndex(realTimeData.get(0).getPointIndex());
                result.add(paramSettingVo);
            });
        } else {
            //alarm status or dry contact
            setAlarmAttrList(deviceId, req.getGroup(),ids, result);
        }

        // Paging and sorting run over the fully built list, so every permitted point is loaded and
        // converted on each call.
        return PageUtil.pageAndSorted(req.getSortField(), req.getSortOrder(), req.getPageNum(), req.getPageSize(), result);
    }

    @Override
    public boolean setValue(ParamSetReq req) throws BmsException {
        String role = bmsToolConfiguration.getRole();
        // author throws UNAUTHORIZED before any validation or device write, so a denied request
        // never reaches the device.
        author(req.getMpId(), role);
        return doCheckAndSetValue(req);
    }

    /**
     * Performs no role check itself; setValue is the path here that checks permission first.
     */
    @Override
    public boolean doCheckAndSetValue(ParamSetReq req) throws BmsException {
        //检查参数范围
        checkParam(req.getMpId(), req.getVal());

        MpDataBean data = new MpDataBean(req.getMpId(), req.getVal());
        // A failed device response returns false at once, and no follow-up call is made.
        IResponse response = bmsService.setParamValue(req.getDeviceId(), data);
        if (!response.isSuccess()) {
            return false;
        }
        MeasurePoint measurePoint = cacheService.getMeasurePointById(req.getMpId());
        AssertionUtils.notNull(measurePoint,"Measure point is null");
        if (ALARM_ATTR_GROUP.equals(measurePoint.getGroupGet())) {
            bmsService.fetchAlarmAttr(req.getDeviceId());
        } else {
            String cid1 = measurePoint.getCid1();
            String cid2Get = measurePoint.getCid2Get();
            // cid2Get is a JSON object whose first key is the cid2 hex string. For example,
            // {"47":0} gives cid2 "47". The Integer values are not used.
            Map<String,Integer> map = JSON.parseObject(cid2Get, new TypeReference<Map<String, Integer>>() {}, new JSONReader.Feature[0]);
            String cid2 = map.entrySet().iterator().next().getKey();
            //查询
            bmsService.sendCommand(req.getDeviceId(), ByteUtils.hexStringToOneByte(cid1), ByteUtils.hexStringToOneByte(cid2));
        }
        return true;
    }

    @Override
    public boolean batchSave(List<MpPermissionBean> list) {
        // True only when the count reported by batchUpdateOrInsert is above zero.
        int i = batchUtil.batchUpdateOrInsert(list, MpPermissionMapper.class, (item, mapper) -> mapper.insertOrUpdate(item));
        return i > 0;
    }

    /**
     * The role must appear exactly in the list of roles stored for the point; otherwise
     * UNAUTHORIZED is thrown.
     */
    public void author(String mpId, String role) {
        List<String> permission = mpPermissionMapper.selectByMpId(mpId);
        if (!permission.contains(role)) {
            throw new BusinessException(StatusCode.UNAUTHORIZED);
        }
    }

    /**
     * 设置参数校验
     *
     * @param mpId  测点id
     * @param value 设置的值
     */
    public void checkParam(String mpId, String value) {
        // This overload rejects only null, so an empty or blank value still goes on to checkType.
        // The MeasurePoint overload rejects blank values.
        if (value == null) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }

        // The point is read from the mapper here, not from cacheService.
        MeasurePoint measurePoint = measurePointMapper.selectById(mpId);

        checkType(measurePoint, value);
    }

    /**
     * @param measurePoint 测点
     * @param value 设置的值，不能为空白
     */
    @Override
    public void checkParam(MeasurePoint measurePoint, String value) {
        if (StringUtils.isBlank(value)) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
        checkType(measurePoint, value);
    }

    /**
     * For string points the length is checked against lenVal. A blank string is then accepted
     * without rule checks. Any check type other than RANGE, REGEX or DATE accepts the value
     * unchecked.
     */
    private void checkType(MeasurePoint measurePoint, String value) {
        //文本类型的值长度校验
        if (DataType.STRING.getCode().equals(measurePoint.getDataType())) {
            if (value.length() > measurePoint.getLenVal()) {
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS.getCode(), "param exceeds" + measurePoint.getLenVal() + "characters");
            }
            if (StringUtils.isBlank(value)) {
                return;
            }
        }
        //set params 需要根据检查类型确定范围
        DataCheckTypeEnum checkTypeEnum = DataCheckTypeEnum.valOf(measurePoint.getCheckType());
        if (DataCheckTypeEnum.RANGE == checkTypeEnum) {
            checkRange(value, measurePoint);
        } else if (DataCheckTypeEnum.REGEX == checkTypeEnum) {
            checkRegex(value, measurePoint);
        } else if (DataCheckTypeEnum.DATE == checkTypeEnum) {
            checkDate(value, measurePoint.getCheckRule());
        }
    }

    /**
     * A blank rule accepts any value. find matches a substring, so an unanchored rule such as \d
     * accepts "a1".
     */
    public void checkRegex(String value, MeasurePoint measurePoint) {
        String checkRule = measurePoint.getCheckRule();
        if (StringUtils.isBlank(checkRule)) {
            return;
        }
        if (!find(value, checkRule)) {
            log.info("checkRule:{}", checkRule);
            log.error("checkRange fail");
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
        }
    }

    /**
     * The first and last characters of the rule are dropped whatever they are, so "[0,100]" and
     * "(0,100)" both become bounds 0 and 100, inclusive. Bad value text or bad bound text both end
     * as ILLEGAL_PARAMS.
     */
    public void checkRange(String value, MeasurePoint measurePoint) {
        //范围判断，规则形如 [下限,上限]
        String checkRule = measurePoint.getCheckRule();
        if (StringUtils.isBlank(checkRule)) {
            return;
        }
        String substring = checkRule.substring(1, checkRule.length() - 1);
        String[] strArr = substring.split(",");
        try {
            //通过valueOf检查是否是数值型，校验范围
            Double price = Double.valueOf(value);
            Integer precision = measurePoint.getPrecision();
            //验证小数位
            if (value.contains(".")) {
                // For example, "12.345" with precision 2 has a fraction "345" of length 3 and is
                // rejected. For "5." split yields only "5", so s is null and the value passes.
                // Exponent forms such as "1e3" contain no dot and skip this check.
                String[] split = value.split("\\.");
                String s = split.length > 1 ? split[1] : null;
                if (s != null && s.length() > precision) {
                    //超过默认小数位
                    throw new BusinessException(StatusCode.ILLEGAL_PARAMS.getCode(), StatusCode.ILLEGAL_PARAMS.getMessage());
                }
            }
            if (!isBetween(price, Double.valueOf(strArr[0]), Double.valueOf(strArr[1]))) {
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS.getCode(), StatusCode.ILLEGAL_PARAMS.getMessage());
            }
        } catch (NumberFormatException numberFormatException) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS.getCode(), StatusCode.ILLEGAL_PARAMS.getMessage());
        }
    }

    /*
    日期时间型下限时间~上限时间：
    以校验时间范围，其中下限时间、上限时间分别为日期时间型
    以校验时间正则，合法日期时间字符串
     */
    public void checkDate(String value, String checkRule) {
        if (!DateTimeUtils.isValidDate(value)) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS.getCode(), StatusCode.ILLEGAL_PARAMS.getMessage());
        }

        //时间范围校验
        String[] date = checkRule.split("~");
        if (value.compareTo(date[0]) < 0 || value.compareTo(date[1]) > 0) {
            throw new BusinessException(StatusCode.ILLEGAL_PARAMS.getCode(), StatusCode.ILLEGAL_PARAMS.getMessage());
        }

    }


    /**
     * Inclusive at both ends. Double.compareTo ranks NaN above every number, so a parsed "NaN"
     * fails the upper bound.
     */
    public boolean isBetween(Double price, Double start, Double end) {
        return price.compareTo(start) >= 0 && price.compareTo(end) <= 0;
    }

    /**
     * checkRegex
     *
     * @param value 待校验的值
     * @param checkRule 正则表达式
     * @return 是否匹配
     */
    public Boolean find(String value, String checkRule) {
        Pattern pattern = Pattern.compile(checkRule);
        Matcher m = pattern.matcher(value);
        return m.find();
    }

    /**
     * Appends to resultList rather than returning a list. Rows come from SQL already sorted by
     * name ascending, and each row's point comes from cacheService. The deviceIndex and pointIndex
     * strings must parse as int, or Integer.parseInt throws NumberFormatException.
     */
    public void setAlarmAttrList(String deviceId, String group,List<String> authorizedMpIds, List<ParamSettingVo> resultList) {
        RealtimeDataSearchBean searchBean = new RealtimeDataSearchBean();
        //sql order field are low case
        searchBean.setDeviceId(deviceId);
        searchBean.setLanguage(I18nUtil.getLanguage().toLanguageTag());
        searchBean.setSortBy("name");
        searchBean.setOrderVal(OrderEnum.ASC.getCode());
        List<AlarmAttributeVo> attrDataList = alarmAttributeMapper.selectAttrDataList(searchBean);
        if (AL.equals(group)) {
            //告警
            attrDataList = attrDataList.stream().filter(s -> authorizedMpIds.contains(s.getLevelMpId())).collect(Collectors.toList());
            attrDataList.forEach(item -> {
                ParamSettingVo vo = new ParamSettingVo();
                String mpId = item.getLevelMpId();
                MeasurePoint point = cacheService.getMeasurePointById(mpId);
                AssertionUtils.notNull(point,"Point is null");
                BeanUtils.copyProperties(point, vo);
                vo.setMpId(mpId);
                vo.setName(I18nUtil.getI18nFromString(point.getName()));
                // For level points the shown value is the row's level.
                vo.setVal(item.getLevel());
                vo.setDeviceIndex(Integer.parseInt(item.getDeviceIndex()));
                vo.setPointIndex(Integer.parseInt(item.getPointIndex()));
                String valueDefines = point.getValDefines();
                if (valueDefines != null) {
                    vo.setValDefines(parseJsonToMap(I18nUtil.getI18nFromString(valueDefines)));
                }
                resultList.add(vo);
            });
        } else {
            //干接点
            attrDataList = attrDataList.stream().filter(s -> authorizedMpIds.contains(s.getDryMpId())).collect(Collectors.toList());
            attrDataList.forEach(item -> {
                ParamSettingVo vo = new ParamSettingVo();
                String mpId = item.getDryMpId();
                MeasurePoint point = cacheService.getMeasurePointById(mpId);
                AssertionUtils.notNull(point,"Point is null");
                BeanUtils.copyProperties(point, vo);
                vo.setMpId(mpId);
                vo.setName(I18nUtil.getI18nFromString(point.getName()));
                // For dry-contact points the shown value is the row's dry-contact field.
                vo.setVal(item.getDryContact());
                vo.setDeviceIndex(Integer.parseInt(item.getDeviceIndex()));
                vo.setPointIndex(Integer.parseInt(item.getPointIndex()));
                String valueDefines = point.getValDefines();
                if (valueDefines != null) {
                    vo.setValDefines(parseJsonToMap(I18nUtil.getI18nFromString(valueDefines)));
                }
                resultList.add(vo);
            });
        }
    }

    /**
     * Parses a JSON object into a string-to-string map; used for localized valDefines.
     */
    private Map<String, String> parseJsonToMap(String jsonStr) {
        return JSON.parseObject(jsonStr, new TypeReference<Map<String, String>>() {}, new JSONReader.Feature[0]);
    }


}
