/*
 * Serves list and refresh endpoints for four measure-point groups (production info, real-time
 * data, real-time alarms and parameters), plus alarm attributes and a data export. Each list
 * endpoint turns its RealtimeSearchReq into a RealtimeDataSearchBean through
 * getRealtimeDataSearchBean, stamps it with a MeasurePointGroupGetEnums code, and passes it to the
 * same realTimeDataService.list call. The group code is the only thing that tells those queries
 * apart. Each send-cmd endpoint forwards the device id to the matching refresh method. The
 * controller holds no state beyond the injected service.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.google.common.base.CaseFormat;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.req.RealtimeSearchReq;
import com.talletia.uedm.bms.tool.web.api.controller.vo.AlarmAttributeVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.RealTimeDataVO;
import com.talletia.uedm.bms.tool.web.api.service.RealTimeDataService;
import com.talletia.uedm.bms.tool.web.common.enums.MeasurePointGroupGetEnums;
import com.talletia.uedm.bms.tool.web.common.enums.OrderEnum;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 实时数据相关操作
 */
@RestController
public class RealTimeDataController {
    private static final Logger log = LoggerFactory.getLogger(RealTimeDataController.class);

    @Resource
    private RealTimeDataService realTimeDataService;

    @ApiOperation("查询厂家信息")
    @PostMapping("production-info/list")
    public BaseResult<PageVO<RealTimeDataVO>> listProductionInfo(@Validated @RequestBody RealtimeSearchReq req) {
        RealtimeDataSearchBean searchBean = getRealtimeDataSearchBean(req);
        // The group code chooses which measure-point group the shared list query returns; the
        // data, alarm and param endpoints differ from this one only in this code.
        searchBean.setGroupGet(MeasurePointGroupGetEnums.INFO.getCode());
        PageVO<RealTimeDataVO> result = realTimeDataService.list(searchBean);
        return BaseResult.success(result);
    }

    @ApiOperation("刷新厂家信息")
    @GetMapping("production-info/send-cmd")
    public BaseResult<Object> refreshProductionInfo(@RequestParam String deviceId) {
        // @RequestParam makes deviceId required, so Spring rejects a request that lacks it before
        // this runs. A present but blank value is passed on unchecked.
        realTimeDataService.refreshProductionInfo(deviceId);
        return BaseResult.success();
    }

    @ApiOperation("查询实时数据")
    @PostMapping("real-time-data/list")
    public BaseResult<PageVO<RealTimeDataVO>> listRealtimeData(@Validated @RequestBody RealtimeSearchReq req) {
        RealtimeDataSearchBean searchBean = getRealtimeDataSearchBean(req);
        // DATA selects the real-time measurement group for the shared list query.
        searchBean.setGroupGet(MeasurePointGroupGetEnums.DATA.getCode());
        PageVO<RealTimeDataVO> result = realTimeDataService.list(searchBean);
        return BaseResult.success(result);
    }

    @ApiOperation("刷新实时数据")
    @GetMapping("real-time-data/send-cmd")
    public BaseResult<Object> refreshRealtimeData(@RequestParam String deviceId) {
        // The refresh result is not inspected; success is returned whenever the call completes
        // without throwing.
        realTimeDataService.refreshRealtimeData(deviceId);
        return BaseResult.success();
    }

    @ApiOperation("查询实时告警")
    @PostMapping("real-time-alarm/list")
    public BaseResult<PageVO<RealTimeDataVO>> listRealtimeAlarm(@Validated @RequestBody RealtimeSearchReq req) {
        RealtimeDataSearchBean searchBean = getRealtimeDataSearchBean(req);
        // ALARM selects the alarm group for the shared list query.
        searchBean.setGroupGet(MeasurePointGroupGetEnums.ALARM.getCode());
        PageVO<RealTimeDataVO> result = realTimeDataService.list(searchBean);
        return BaseResult.success(result);
    }

    @ApiOperation("刷新实时告警")
    @GetMapping("real-time-alarm/send-cmd")
    public BaseResult<Boolean> refreshRealtimeAlarm(@RequestParam String deviceId) {
        realTimeDataService.refreshRealtimeAlarm(deviceId);
        return BaseResult.success();
    }

    @ApiOperation("查询参数数据")
    @PostMapping("param/list")
    public BaseResult<PageVO<RealTimeDataVO>> paramList(@Validated @RequestBody RealtimeSearchReq req) {
        RealtimeDataSearchBean searchBean = getRealtimeDataSearchBean(req);
        // PARAM selects the parameter group for the shared list query.
        searchBean.setGroupGet(MeasurePointGroupGetEnums.PARAM.getCode());
        PageVO<RealTimeDataVO> result = realTimeDataService.list(searchBean);
        return BaseResult.success(result);
    }

    @ApiOperation("刷新参数数据")
    @GetMapping("param/send-cmd")
    public BaseResult<Boolean> refreshParamData(@RequestParam String deviceId) {
        realTimeDataService.refreshParamData(deviceId);
        return BaseResult.success();
    }

    @ApiOperation("查询告警属性")
    @PostMapping("alarm-attr/list")
    public BaseResult<PageVO<AlarmAttributeVo>> alarmAttrList(@Validated @RequestBody RealtimeSearchReq req) {
        // No group code is set here, because alarm attributes come from a separate service method
        // rather than the group-keyed list.
        RealtimeDataSearchBean searchBean = getRealtimeDataSearchBean(req);
        List<AlarmAttributeVo> result = realTimeDataService.alarmAttrList(searchBean);
        // The whole attribute list is returned as one page, with the total equal to the list size;
        // for example, 12 attributes give total 12 and all 12 items.
        return BaseResult.success(new PageVO(result.size(), result));
    }

    @ApiOperation("刷新告警属性")
    @GetMapping("alarm-attr/send-cmd")
    public BaseResult<Boolean> refreshAlarmAttr(@RequestParam String deviceId) {
        realTimeDataService.refreshAlarmAttr(deviceId);
        return BaseResult.success();
    }

    @ApiOperation("导出实时数据")
    @GetMapping("real-time-data/export")
    public void exportRealTimeData(@RequestParam(value = "deviceId",required = false) String deviceId,
            @RequestParam(value = "condition",required = false) String condition,
            @RequestParam(value = "sortEle",required = false) String sortEle,
            @RequestParam(value = "orderEle",required = false) Integer orderEle,
            @RequestParam("type") String type) {
        // The query parameters are copied into a RealtimeSearchReq so the export uses the same
        // ordering and defaults as the list endpoints.
        RealtimeSearchReq req = new RealtimeSearchReq();
        req.setName(condition);
        req.setOrderEle(orderEle);
        req.setSortEle(sortEle);
        RealtimeDataSearchBean searchBean = getRealtimeDataSearchBean(req);
        // The request's own deviceId is never set, so the converted bean carries null here. The
        // device id from the query string is applied afterwards to replace it.
        searchBean.setDeviceId(deviceId);
        // Unlike the list endpoints, no group code is set; the type string is passed through and
        // left to the service to act on.
        realTimeDataService.exportRealTimeDataByType( searchBean, type);
    }

    /**
     * Converts a search request into the service's bean, filling in defaults. A missing order
     * sorts ascending, and a blank sort field sorts by "name". The sort field is turned into a
     * database-style column name, and the current locale's language tag is attached.
     */
    public RealtimeDataSearchBean getRealtimeDataSearchBean(RealtimeSearchReq req) {
        OrderEnum orderEnum = OrderEnum.ASC;
        String sortBy = req.getSortEle();
        if (req.getOrderEle() != null) {
            // Only 0 means descending; any other non-null value, such as 1 or 2, sorts ascending,
            // the same as null.
            orderEnum = (req.getOrderEle() == 0) ? OrderEnum.DESC : OrderEnum.ASC;
        }
        // isBlank covers null, empty and whitespace, so each falls back to sorting by "name".
        if (StringUtils.isBlank(req.getSortEle())) {
            sortBy = "name";
        }

        RealtimeDataSearchBean searchBean = new RealtimeDataSearchBean();
        searchBean.setCondition(req.getName());
        // Guava converts the camelCase field to snake_case, for example "updateTime" becomes
        // "update_time", while "name" stays "name".
        searchBean.setSortBy(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, sortBy));
        searchBean.setOrderVal(orderEnum.getCode());
        // toLanguageTag gives a BCP 47 tag such as "zh-CN" or "en-US", taken from the locale
        // I18nUtil returns for the current request.
        searchBean.setLanguage(I18nUtil.getLanguage().toLanguageTag());
        searchBean.setDeviceId(req.getDeviceId());
        return searchBean;
    }

}
