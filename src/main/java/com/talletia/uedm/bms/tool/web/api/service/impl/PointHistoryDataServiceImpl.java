/*
 * Stores and reads point history rows and builds voltage and SOC curves for one device. Inserts
 * take either a ready bean or an MpDataBean, which toPointHistoryData converts and stamps with the
 * current time. queryVoltageAndSocCurve maps the device's BMS version to a voltage point id and an
 * SOC point id through BmsToolProperties, and picks a time window that ends now. It then runs two
 * time-range queries and splits each result into parallel lists of values and times.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.PointHistoryDataBean;
import com.talletia.uedm.bms.tool.web.api.controller.req.PointHistoryDataReq;
import com.talletia.uedm.bms.tool.web.api.controller.vo.VoltageSocCurveVo;
import com.talletia.uedm.bms.tool.web.api.mapper.PointHistoryDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.DeviceManagerService;
import com.talletia.uedm.bms.tool.web.api.service.PointHistoryDataService;
import com.talletia.uedm.bms.tool.web.config.BmsToolProperties;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;

import java.time.LocalDateTime;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 历史数据服务类实现
 *
 */
@Service
public class PointHistoryDataServiceImpl implements PointHistoryDataService {

    @Autowired
    private PointHistoryDataMapper pointHistoryDataMapper;

    @Autowired
    private DeviceManagerService deviceManagerService;

    /**
     * Holds the per-BMS-version lookups that map a version string to the voltage and SOC point
     * ids.
     */
    @Autowired
    private BmsToolProperties bmsToolProperties;

    @Override
    public int insert(PointHistoryDataBean bean) {
        return pointHistoryDataMapper.insert(bean);
    }

    @Override
    public int insert(MpDataBean bean) {
        return insert(toPointHistoryData(bean));
    }

    @Override
    public int deleteByDevice(String deviceId) {
        return pointHistoryDataMapper.deleteByDevice(deviceId);
    }

    @Override
    public List<PointHistoryDataBean> selectByTimeRange(PointHistoryDataReq req) {
        return pointHistoryDataMapper.selectByTimeRange(req);
    }

    /**
     * Mode 0 returns the full last 24 hours; any other mode continues from lastTime, clamped to
     * the last 24 hours. For example, if now is 12:00 and lastTime is 09:00 the same day, the
     * start is 09:00. A lastTime 30 hours back is replaced by now minus 24 hours.
     */
    @Override
    public VoltageSocCurveVo queryVoltageAndSocCurve(String deviceId, Integer mode, String lastTime) {
        DeviceInfo deviceInfo = deviceManagerService.selectById(deviceId);
        AssertionUtils.notNull(deviceInfo,"Device info is null");

        String voltageMpId = getVoltageMpId(deviceInfo.getBmsVersion());
        String socMpId = getSocMpId(deviceInfo.getBmsVersion());

        LocalDateTime now = LocalDateTime.now();
        //query bean
        PointHistoryDataReq req = new PointHistoryDataReq();
        req.setEnd(now.format(DateTimeUtils.DATE_TIME_FORMATTER));

        //时间24小时以内
        LocalDateTime minTime = now.minusDays(1L);

        if (mode == 0) {
            //首个窗口值默认后台计算24小时之前的时间戳
            req.setStart(minTime.format(DateTimeUtils.DATE_TIME_FORMATTER));
        } else {
            AssertionUtils.notNull(lastTime,"last time is null");

            // lastTime must match DATE_TIME_FORMATTER, or LocalDateTime.parse throws
            // DateTimeParseException.
            LocalDateTime lastDateTime = LocalDateTime.parse(lastTime, DateTimeUtils.DATE_TIME_FORMATTER);
            AssertionUtils.notNull(lastDateTime,"last time is null");
            if (lastDateTime == null || lastDateTime.isBefore(minTime)) {
                //早于24小时则查最近24小时
                req.setStart(minTime.format(DateTimeUtils.DATE_TIME_FORMATTER));
            } else {
                // The caller's string is used as the start exactly as given.
                req.setStart(lastTime);
            }
        }

        //Voltage data
        req.setMpId(voltageMpId);
        // The same request object is reused and only mpId changes, so both series cover the same
        // window.
        List<PointHistoryDataBean> voltageList = selectByTimeRange(req);
        req.setMpId(socMpId);
        List<PointHistoryDataBean> socList = selectByTimeRange(req);

        VoltageSocCurveVo vo = new VoltageSocCurveVo();
        VoltageSocCurveVo.CurveVo<String> voltage = getCurveVo(voltageList);
        VoltageSocCurveVo.CurveVo<String> soc = getCurveVo(socList);
        vo.setVoltage(voltage);
        vo.setSoc(soc);
        return vo;
    }

    /**
     * Keeps the order of the rows, so values at position i pair with times at position i.
     */
    private VoltageSocCurveVo.CurveVo<String> getCurveVo(List<PointHistoryDataBean> dataList) {
        VoltageSocCurveVo.CurveVo<String> curveVo = new VoltageSocCurveVo.CurveVo<>();
        List<String> values = new LinkedList<>();
        List<String> times = new LinkedList<>();
        for (PointHistoryDataBean item : dataList) {
            values.add(item.getVal());
            times.add(item.getSaveTime());
        }
        curveVo.setValues(values);
        curveVo.setTimes(times);
        return curveVo;
    }

    /**
     * The BMS version string is the lookup key for the voltage point id.
     */
    public String getVoltageMpId(String bmsVersion) {
        return bmsToolProperties.getVoltage().getString(bmsVersion);
    }

    /**
     * The BMS version string is the lookup key for the SOC point id.
     */
    public String getSocMpId(String bmsVersion) {
        return bmsToolProperties.getSoc().getString(bmsVersion);
    }

    /**
     * 历史点位类实体转换
     *
     * @param mpDataBean 测点数据
     * @return 历史数据实体
     */
    private PointHistoryDataBean toPointHistoryData(MpDataBean mpDataBean) {
        PointHistoryDataBean bean = new PointHistoryDataBean();
        bean.setDeviceId(mpDataBean.getDeviceId());
        bean.setDeviceIndex(mpDataBean.getDeviceIndex());
        bean.setPointIndex(mpDataBean.getPointIndex());
        bean.setMpId(mpDataBean.getMpId());
        bean.setVal(mpDataBean.getValue());
        // A single timestamp fills saveTime, createTime and updateTime.
        bean.setSaveTime(LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER));
        bean.setCreateTime(bean.getSaveTime());
        bean.setUpdateTime(bean.getSaveTime());
        return bean;
    }

}
