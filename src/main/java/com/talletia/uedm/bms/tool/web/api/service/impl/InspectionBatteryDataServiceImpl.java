/*
 * Runs the battery-data step of an inspection task. It resolves the measurement point IDs for the
 * task's BMS version, loads real-time readings for those points, and groups them by device and
 * then by point. It then scores per-device checks (cell voltage, SOC) and fleet checks (device
 * count, cycle-count spread, external-voltage spread, single master). Running state lives in
 * instance fields, so setPoint must run before setAllValue, fleet fields are reset each run, and
 * within a device the cell check must precede the SOC check. Results are inserted as four summary
 * rows plus rows per device.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattDataAllBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattDataSingleBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskExecuteInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.bean.ResultValueBean;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.RealTimeDataMapper;
import com.talletia.uedm.bms.tool.web.api.service.InspectExecuteService;
import com.talletia.uedm.bms.tool.web.common.enums.InspectionBatteryParaEnum;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;
import com.talletia.uedm.bms.tool.web.util.JsonUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * description: 电池数据巡检具体步骤执行类
 */
@Service("INSPECT_EXECUTE_PREFIX_3")
public class InspectionBatteryDataServiceImpl implements InspectExecuteService {
    private static final Logger log = LoggerFactory.getLogger(InspectionBatteryDataServiceImpl.class);

    /**
     * Maps a BMS version string to the point ID of each checked parameter; it is filled once in
     * the static block and only read afterwards, and a version absent here makes analyze fail.
     */
    private static final Map<String, Map<String, String>> VERSION_POINT_MAP = new HashMap<>();


    static {
        // Each version's map carries the same five keys (cell, SOC, cycle, external, master), so
        // getPoint finds a point for every parameter of a listed version.
        Map<String, String> map1 = new HashMap<>();
        VERSION_POINT_MAP.put(BmsVersion.R311.getVersion(), map1);
        map1.put(InspectionBatteryParaEnum.CELL.getName(), "1001");
        map1.put(InspectionBatteryParaEnum.SOC.getName(), "1320");
        map1.put(InspectionBatteryParaEnum.CYCLE.getName(), "1008");
        map1.put(InspectionBatteryParaEnum.EXTERNAL.getName(), "1028");
        map1.put(InspectionBatteryParaEnum.MASTER.getName(), "1040");

        Map<String, String> map2 = new HashMap<>();
        VERSION_POINT_MAP.put(BmsVersion.FB100B3.getVersion(), map2);
        map2.put(InspectionBatteryParaEnum.CELL.getName(), "2003");
        map2.put(InspectionBatteryParaEnum.SOC.getName(), "2001");
        map2.put(InspectionBatteryParaEnum.CYCLE.getName(), "2015");
        map2.put(InspectionBatteryParaEnum.EXTERNAL.getName(), "2014");
        map2.put(InspectionBatteryParaEnum.MASTER.getName(), "2032");

        Map<String, String> map3 = new HashMap<>();
        VERSION_POINT_MAP.put(BmsVersion.FB100B2.getVersion(), map3);
        map3.put(InspectionBatteryParaEnum.CELL.getName(), "3003");
        map3.put(InspectionBatteryParaEnum.SOC.getName(), "3001");
        map3.put(InspectionBatteryParaEnum.CYCLE.getName(), "3015");
        map3.put(InspectionBatteryParaEnum.EXTERNAL.getName(), "3014");
        map3.put(InspectionBatteryParaEnum.MASTER.getName(), "3032");

        Map<String, String> map4 = new HashMap<>();
        VERSION_POINT_MAP.put(BmsVersion.FB150B1.getVersion(), map4);
        map4.put(InspectionBatteryParaEnum.CELL.getName(), "4003");
        map4.put(InspectionBatteryParaEnum.SOC.getName(), "4001");
        map4.put(InspectionBatteryParaEnum.CYCLE.getName(), "4015");
        map4.put(InspectionBatteryParaEnum.EXTERNAL.getName(), "4014");
        map4.put(InspectionBatteryParaEnum.MASTER.getName(), "4032");

        Map<String, String> map5 = new HashMap<>();
        VERSION_POINT_MAP.put(BmsVersion.FB50B1.getVersion(), map5);
        map5.put(InspectionBatteryParaEnum.CELL.getName(), "5003");
        map5.put(InspectionBatteryParaEnum.SOC.getName(), "5001");
        map5.put(InspectionBatteryParaEnum.CYCLE.getName(), "5015");
        map5.put(InspectionBatteryParaEnum.EXTERNAL.getName(), "5014");
        map5.put(InspectionBatteryParaEnum.MASTER.getName(), "5032");

        Map<String, String> map6 = new HashMap<>();
        VERSION_POINT_MAP.put(BmsVersion.FB100B1.getVersion(), map6);
        map6.put(InspectionBatteryParaEnum.CELL.getName(), "6003");
        map6.put(InspectionBatteryParaEnum.SOC.getName(), "6001");
        map6.put(InspectionBatteryParaEnum.CYCLE.getName(), "6015");
        map6.put(InspectionBatteryParaEnum.EXTERNAL.getName(), "6014");
        map6.put(InspectionBatteryParaEnum.MASTER.getName(), "6032");
    }

    /**
     * ZERO is both the master-status reading counted as a master and the BMS detail value for a
     * device that returned data; ONE marks a device with no data and, parsed, is the required
     * number of masters.
     */
    private static final String ZERO = "0";
    private static final String ONE = "1";

    /**
     * Null value written into detail entries for any missing or blank reading, so those entries
     * carry no value.
     */
    private static final String BATTERY_VOLTAGE = null;

    /**
     * Number of devices that returned any real-time data; setBmsResult compares it with the task's
     * battery count.
     */
    private Integer BMS_VERSION_NUM;

    /**
     * Fleet cycle-count state: the flag turns false once any device lacks a usable cycle reading,
     * and the max and min hold the extremes of the readings seen so far.
     */
    private Boolean CYCLE_RESULT;
    /**
     * Cycle limits: the spread is judged only once the highest count reaches 100, and then fails
     * when (max - min) / min is at least 0.2.
     */
    private static final BigDecimal CYCLE_LIMIT1 = BigDecimal.valueOf(100);
    private static final BigDecimal CYCLE_LIMIT2 = BigDecimal.valueOf(0.2);
    private BigDecimal CYCLE_MAX;
    private BigDecimal CYCLE_MIN;

    /**
     * Fleet external-voltage state; the check passes when max minus min stays within EX_LIMIT and
     * no device lacked a reading.
     */
    private Boolean EX_RESULT;
    private static final BigDecimal EX_LIMIT = BigDecimal.valueOf(1);
    private BigDecimal EX_MAX;
    private BigDecimal EX_MIN;

    /**
     * MASTER_NUM counts devices whose master reading is "0"; the check needs exactly one such
     * device and no missing reading.
     */
    private Boolean MASTER_RESULT;
    private Integer MASTER_NUM;

    /**
     * Per device, CELL_MIN is seeded at 3.3 and CELL_MAX at 3.1, so any reading at or below 3.3
     * lowers the minimum and any at or above 3.1 raises the maximum.
     */
    private static final BigDecimal CELL_LIMIT_MAX = BigDecimal.valueOf(3.3);
    private static final BigDecimal CELL_LIMIT_MIN = BigDecimal.valueOf(3.1);
    private Boolean CELL;
    private BigDecimal CELL_MIN;
    private BigDecimal CELL_MAX;

    /**
     * '#' prefixes cell indexes in the serialized cell detail keys, and '%' is appended to
     * recorded SOC values.
     */
    private static final String SYMBOL = "#";
    private static final String SYMBOL1 = "%";

    /**
     * SOC band of 65 to 75 inclusive and the 3.2 cell voltage tested with it; SOC and CELL_SOC are
     * reset per device, and CELL_SOC stays true only while that device's cell readings are all
     * present.
     */
    private static final BigDecimal SOC_LIMIT_MAX = BigDecimal.valueOf(75);
    private static final BigDecimal SOC_LIMIT_MIN = BigDecimal.valueOf(65);
    private static final BigDecimal SOC_CELL = BigDecimal.valueOf(3.2);
    private Boolean SOC;
    private Boolean CELL_SOC;

    /**
     * Point IDs of the current task's version, set by setPoint and used to pick each parameter's
     * readings out of a device's data.
     */
    private String cyclePoint;
    private String cellPoint;
    private String socPoint;
    private String exPoint;
    private String masterPoint;

    @Autowired
    private RealTimeDataMapper realTimeDataMapper;

    @Autowired
    private InspectionMapper inspectionMapper;

    /**
     * Does nothing for a null task. Any exception, including an unknown BMS version or a reading
     * that is not a number, is logged and rethrown as BusinessException with StatusCode.FAILED.
     */
    @Override
    public void analyze(InspectionTaskExecuteInfoBean taskInfo) {
        try {
            if (null != taskInfo) {
                String taskId = taskInfo.getId();
                log.info("start InspectionBatteryDataServiceImpl");

                List<DeviceInfo> deviceInfoList = taskInfo.getDeviceInfoList();
                Map<String, DeviceInfo> deviceInfoMap = new HashMap<>();
                // Keyed by device ID, so a repeated ID keeps only its last entry and each device
                // is inspected once.
                for (DeviceInfo deviceInfo : deviceInfoList) {
                    deviceInfoMap.put(deviceInfo.getId(), deviceInfo);
                }

                String bmsVersion = taskInfo.getBmsVersion();
                Map<String, String> pointMap = VERSION_POINT_MAP.get(bmsVersion);
                if (pointMap == null) {
                    log.error("inspect task {}, BMS {}, doesn't has pointMap", taskId, bmsVersion);
                    throw new RuntimeException("InspectionBatteryDataServiceImpl can't find pointMap of this BMS version");
                }

                List<String> points = new ArrayList<>();
                // Must run before setAllValue: it fills the point fields that setAllValue reads,
                // as well as the list passed to the query.
                setPoint(pointMap, points);

                log.info("InspectionBatteryDataServiceImpl,bmsVersion is {}, deviceInfoList size is {}, points size is {}",
                        bmsVersion, deviceInfoList.size(), points.size());
                List<RealTimeData> dataList = realTimeDataMapper.selectByMpIds(points, null);
                log.info("InspectionBatteryDataServiceImpl,dataList size is {}", dataList.size());
                // Grouping by device means a device with no rows gets null from this map and is
                // scored as having no data.
                Map<String, List<RealTimeData>> realTimeDataMap = dataList.stream().collect(Collectors.groupingBy(RealTimeData::getDeviceId));
                log.info("InspectionBatteryDataServiceImpl,real data device size is {}", realTimeDataMap.size());

                setAllValue(taskInfo, taskId, deviceInfoMap, bmsVersion, realTimeDataMap);
            }
        } catch (Exception e) {
            log.error("InspectionBatteryDataServiceImpl execute error.", e);
            throw new BusinessException(StatusCode.FAILED);
        }
    }

    /**
     * Builds every row for the task. The four summary beans are listed in a fixed order (BMS
     * count, cycle, external voltage, master). Their detail maps, TreeMaps sorted by device name,
     * fill during the device loop, while their results are decided only after the loop from the
     * accumulated fields.
     */
    private void setAllValue(InspectionTaskExecuteInfoBean taskInfo, String taskId, Map<String, DeviceInfo> deviceInfoMap, String bmsVersion, Map<String, List<RealTimeData>> realTimeDataMap) {
        // bean表
        List<InspectionBattDataAllBean> allBeanList = new ArrayList<>();
        InspectionBattDataAllBean bmsVersionBean = new InspectionBattDataAllBean();
        Map<String, ResultValueBean> bmsVersionDetailMap = new TreeMap<>();
        setInspectionBattDataAllBean(bmsVersionBean, taskId, InspectionBatteryParaEnum.BMS.getName());
        // The BMS summary's standard value is the expected battery count taken from the task.
        bmsVersionBean.setStandardValue(String.valueOf(taskInfo.getBatteryNum()));
        InspectionBattDataAllBean cycleNumBean = new InspectionBattDataAllBean();
        Map<String, ResultValueBean> cycleNumDetailMap = new TreeMap<>();
        setInspectionBattDataAllBean(cycleNumBean, taskId, InspectionBatteryParaEnum.CYCLE.getName());
        InspectionBattDataAllBean extermalVoltBean = new InspectionBattDataAllBean();
        Map<String, ResultValueBean> extermalVoltDetailMap = new TreeMap<>();
        setInspectionBattDataAllBean(extermalVoltBean, taskId, InspectionBatteryParaEnum.EXTERNAL.getName());
        InspectionBattDataAllBean masterSlaveStatusBean = new InspectionBattDataAllBean();
        Map<String, ResultValueBean> masterSlaveStatusDetailMap = new TreeMap<>();
        setInspectionBattDataAllBean(masterSlaveStatusBean, taskId, InspectionBatteryParaEnum.MASTER.getName());
        allBeanList.add(bmsVersionBean);
        allBeanList.add(cycleNumBean);
        allBeanList.add(extermalVoltBean);
        allBeanList.add(masterSlaveStatusBean);

        // bean表
        List<InspectionBattDataSingleBean> singleBeanList = new ArrayList<>();

        // detail表
        List<InspectionDeviceStatusBO> list = new ArrayList<>();

        // Fleet state is reset here because the service instance keeps these fields between runs;
        // minimums start at 2147483647 and maximums at 0, so a first reading between those
        // replaces both.
        BMS_VERSION_NUM = 0;

        CYCLE_RESULT = true;
        CYCLE_MAX = BigDecimal.valueOf(0);
        CYCLE_MIN = BigDecimal.valueOf(2147483647);

        EX_RESULT = true;
        EX_MAX = BigDecimal.valueOf(0);
        EX_MIN = BigDecimal.valueOf(2147483647);

        MASTER_RESULT = true;
        MASTER_NUM = 0;


        // Iteration follows HashMap order, so per-device rows come out in no defined order, while
        // the name-keyed detail maps sort themselves.
        for (Map.Entry<String, DeviceInfo> entry : deviceInfoMap.entrySet()) {
            String deviceId = entry.getKey();
            DeviceInfo deviceInfo = entry.getValue();
            // Device label used as key in the fleet detail maps; for example, channel 2, address 5
            // and serial S1 give bmsVersion-2(5)-S1.
            String name = bmsVersion + "-" + deviceInfo.getChannelNum() + "(" + deviceInfo.getAddress() + ")" + "-" + deviceInfo.getSerialNum();

            // Each device gets a cell-voltage row and an SOC row, listed now and given their
            // detail and result once the device has been scored.
            InspectionBattDataSingleBean cellVoltBean = new InspectionBattDataSingleBean();
            cellVoltBean.setTaskId(taskId);
            cellVoltBean.setDeviceId(deviceInfo.getId());
            cellVoltBean.setParameterId(InspectionBatteryParaEnum.CELL.getName());
            Map<Integer, ResultValueBean> cellVoltMap = new TreeMap<>();
            singleBeanList.add(cellVoltBean);
            InspectionBattDataSingleBean battSocBean = new InspectionBattDataSingleBean();
            battSocBean.setTaskId(taskId);
            battSocBean.setDeviceId(deviceInfo.getId());
            battSocBean.setParameterId(InspectionBatteryParaEnum.SOC.getName());
            Map<Integer, ResultValueBean> battSocMap = new TreeMap<>();
            singleBeanList.add(battSocBean);

            List<RealTimeData> deviceData = realTimeDataMap.get(deviceId);
            // Per-device state is reset before scoring; the cell extremes start inverted at 3.3
            // and 3.1, so real readings narrow them.
            CELL = true;
            SOC = true;
            CELL_MIN = BigDecimal.valueOf(3.3);
            CELL_MAX = BigDecimal.valueOf(3.1);
            CELL_SOC = true;
            //判断是否为空，为空则直接写入失败状态
            if (CollectionUtils.isEmpty(deviceData)) {
                // A device with no rows for any point fails every check and is not counted in
                // BMS_VERSION_NUM.
                setDeviceStatusByNull(bmsVersionDetailMap, cycleNumDetailMap, extermalVoltDetailMap, masterSlaveStatusDetailMap, name);
            } else {
                AssertionUtils.notNull(deviceData, "deviceData is null");
                // Groups this device's readings by point ID; cell readings may have several rows,
                // one per point index, while the other parameters use only their first row.
                Map<String, List<RealTimeData>> mpIdDataMap = deviceData.stream().collect(Collectors.groupingBy(RealTimeData::getMpId));
                AssertionUtils.notNull(mpIdDataMap, "mpIdDataMap is null");

                //设置bms名称分子
                setBmsName(bmsVersionDetailMap, name);

                //设置循环数信息
                List<RealTimeData> cycleData = mpIdDataMap.get(cyclePoint);
                setCycleData(cycleNumDetailMap, name, cycleData);

                //设置外端电压信息
                List<RealTimeData> exData = mpIdDataMap.get(exPoint);
                setExData(extermalVoltDetailMap, name, exData);

                //设置主从状态信息
                List<RealTimeData> masterData = mpIdDataMap.get(masterPoint);
                setMasterData(masterSlaveStatusDetailMap, name, masterData);

                //设置单体电压信息
                List<RealTimeData> cellData = mpIdDataMap.get(cellPoint);
                // Cell scoring must come before SOC scoring, since setSocData reads the CELL_MIN
                // and CELL_SOC left here for this device.
                setCellData(cellVoltMap, cellData);

                //设置电池SOC信息
                List<RealTimeData> socData = mpIdDataMap.get(socPoint);
                setSocData(battSocMap, socData);
            }

            Map<String, ResultValueBean> cellVoltMapReal = new LinkedHashMap<>();
            // Copies the index-sorted cells into an insertion-ordered map with '#' keys, keeping
            // numeric order (#2 before #10) that sorting the strings would lose.
            sortMap(cellVoltMap, cellVoltMapReal);
            cellVoltBean.setDetail(JsonUtils.objectToJson(cellVoltMapReal));
            cellVoltBean.setResult(CELL);

            Map<String, ResultValueBean> battSocMapReal = new LinkedHashMap<>();
            sortMap(battSocMap, battSocMapReal);
            battSocBean.setDetail(JsonUtils.objectToJson(battSocMapReal));
            battSocBean.setResult(SOC);

            // The device status row passes only if both the cell and SOC checks passed.
            setDeviceStatus(taskId, list, deviceInfo, CELL, SOC);
        }

        // Fleet results are decided only here, after every device has updated the shared counters
        // and extremes.
        Integer realBmsVersionNum = taskInfo.getBatteryNum();
        setBmsResult(bmsVersionBean, realBmsVersionNum);
        setCycleResult(cycleNumBean);
        setEXVoltResult(extermalVoltBean);
        setMasterResult(masterSlaveStatusBean);

        bmsVersionBean.setDetail(JsonUtils.objectToJson(bmsVersionDetailMap));
        cycleNumBean.setDetail(JsonUtils.objectToJson(cycleNumDetailMap));
        extermalVoltBean.setDetail(JsonUtils.objectToJson(extermalVoltDetailMap));
        masterSlaveStatusBean.setDetail(JsonUtils.objectToJson(masterSlaveStatusDetailMap));

        log.info("InspectionBatteryDataServiceImpl end,allBeanList size is {}, singleBeanList size is {}, list size is {}", allBeanList.size(), singleBeanList.size(), list.size());

        insertOrUpdateData(allBeanList, singleBeanList, list);
    }

    /**
     * Each key becomes '#' plus the index (3 becomes #3), in the ascending order of the source
     * TreeMap.
     */
    private void sortMap(Map<Integer, ResultValueBean> map, Map<String, ResultValueBean> realMap) {
        for (Map.Entry<Integer, ResultValueBean> entrymap : map.entrySet()) {
            realMap.put(SYMBOL + entrymap.getKey(), entrymap.getValue());
        }
    }

    /**
     * Inserts the summary rows, then the per-device parameter rows, then the device status rows,
     * each list in one mapper call.
     */
    private void insertOrUpdateData(List<InspectionBattDataAllBean> allBeanList, List<InspectionBattDataSingleBean> singleBeanList, List<InspectionDeviceStatusBO> list) {
        inspectionMapper.insertInspectionBattDataAll(allBeanList);
        inspectionMapper.insertInspectionBattDataSingle(singleBeanList);
        inspectionMapper.insertInspectionDeviceStatus(list);
    }

    /**
     * A device with no data gets a failing BMS entry valued ONE and failing null cycle, external
     * and master entries. The three fleet flags turn false, so those fleet checks fail too.
     */
    private void setDeviceStatusByNull(Map<String, ResultValueBean> bmsVersionDetailMap, Map<String, ResultValueBean> cycleNumDetailMap, Map<String, ResultValueBean> extermalVoltDetailMap, Map<String, ResultValueBean> masterSlaveStatusDetailMap, String name) {
        bmsVersionDetailMap.put(name, setResultValueBean(ONE, false));

        cycleNumDetailMap.put(name, setResultValueBean(BATTERY_VOLTAGE, false));
        CYCLE_RESULT = false;

        extermalVoltDetailMap.put(name, setResultValueBean(BATTERY_VOLTAGE, false));
        EX_RESULT = false;

        masterSlaveStatusDetailMap.put(name, setResultValueBean(BATTERY_VOLTAGE, false));
        MASTER_RESULT = false;

        CELL = false;
        SOC = false;
        CELL_SOC = false;
    }

    /**
     * Writes one status row with item 3 whose result is the device's cell outcome AND its SOC
     * outcome.
     */
    private void setDeviceStatus(String taskId, List<InspectionDeviceStatusBO> list, DeviceInfo deviceInfo, Boolean cell, Boolean soc) {
        InspectionDeviceStatusBO inspectionDeviceStatusBO = new InspectionDeviceStatusBO();
        inspectionDeviceStatusBO.setDeviceId(deviceInfo.getId());
        inspectionDeviceStatusBO.setTaskId(taskId);
        inspectionDeviceStatusBO.setItem(3);
        inspectionDeviceStatusBO.setResult(cell && soc);
        list.add(inspectionDeviceStatusBO);
    }

    /**
     * Stores each parameter's point for the version in its field and appends it to points, giving
     * a five-element query list.
     */
    private void setPoint(Map<String, String> pointMap, List<String> points) {
        cyclePoint = getPoint(InspectionBatteryParaEnum.CYCLE.getName(), pointMap, points);
        cellPoint = getPoint(InspectionBatteryParaEnum.CELL.getName(), pointMap, points);
        socPoint = getPoint(InspectionBatteryParaEnum.SOC.getName(), pointMap, points);
        exPoint = getPoint(InspectionBatteryParaEnum.EXTERNAL.getName(), pointMap, points);
        masterPoint = getPoint(InspectionBatteryParaEnum.MASTER.getName(), pointMap, points);
    }

    /**
     * A missing SOC point fails the device's SOC check and leaves its SOC detail empty.
     */
    private void setSocData(Map<Integer, ResultValueBean> battSocMap, List<RealTimeData> socData) {
        //判断是否为空，为空则直接写入失败状态
        if (null == socData || CollectionUtils.isEmpty(socData)) {
            SOC = false;
        } else {
            setSocDataHave(battSocMap, socData);
        }
    }

    /**
     * Only the first SOC row is used, stored under key 1. A blank value fails the check. Otherwise
     * the value plus '%' is recorded either way, and the check fails only when b1 and b2 both
     * hold.
     */
    private void setSocDataHave(Map<Integer, ResultValueBean> battSocMap, List<RealTimeData> socData) {
        RealTimeData realTimeData = socData.get(0);
        String value = realTimeData.getVal();
        if (StringUtils.isBlank(value)) {
            battSocMap.put(1, setResultValueBean(BATTERY_VOLTAGE, false));
            SOC = false;
        } else {
            BigDecimal realTimeValue = new BigDecimal(value);
            // b1 holds when SOC lies between 65 and 75 inclusive.
            Boolean b1 = SOC_LIMIT_MAX.compareTo(realTimeValue) >= 0 && (SOC_LIMIT_MIN.compareTo(realTimeValue)) <= 0;
            // b2 holds when the device's cell data was incomplete or its lowest cell is at most
            // 3.2. Example: SOC 70 with lowest cell 3.15 fails; SOC 70 with lowest cell 3.25 and
            // complete cells passes; SOC 80 passes regardless.
            Boolean b2 = !CELL_SOC || SOC_CELL.compareTo(CELL_MIN) >= 0;
            // The stored battSoc standard calls this case abnormal.
            Boolean b = b1 && b2;
            if (b) {
                battSocMap.put(1, setResultValueBean(value + SYMBOL1, true));
                SOC = false;
            } else {
                battSocMap.put(1, setResultValueBean(value + SYMBOL1, true));
            }
        }
    }

    /**
     * Missing cell data fails the cell check and clears CELL_SOC, which the later SOC check treats
     * as incomplete cell data.
     */
    private void setCellData(Map<Integer, ResultValueBean> cellVoltMap, List<RealTimeData> cellData) {
        //判断是否为空，为空则直接写入失败状态
        if (null != cellData && !CollectionUtils.isEmpty(cellData)) {
            setCellDataHave(cellVoltMap, cellData);
        } else {
            CELL = false;
            CELL_SOC = false;
        }
    }

    /**
     * Records every cell reading under its point index and tracks the device's lowest and highest
     * cell. A blank reading stores a null value and clears both CELL and CELL_SOC. A non-numeric
     * value makes new BigDecimal throw, which analyze turns into a BusinessException.
     */
    private void setCellDataHave(Map<Integer, ResultValueBean> cellVoltMap, List<RealTimeData> cellData) {
        for (RealTimeData realTimeData : cellData) {
            String value = realTimeData.getVal();
            Integer i = realTimeData.getPointIndex();
            if (StringUtils.isBlank(value)) {
                cellVoltMap.put(i, setResultValueBean(BATTERY_VOLTAGE, true));
                CELL = false;
                CELL_SOC = false;
            } else {
                BigDecimal realTimeValue = new BigDecimal(value);
                setCellSingleValueAndMin(cellVoltMap, i, value, realTimeValue);
            }
        }
        // The cell check fails when the highest cell is at least 3.3 or the lowest is at most 3.1,
        // as the stored cellVolt standard says.
        Boolean b = CELL_LIMIT_MAX.compareTo(CELL_MAX) <= 0 || CELL_LIMIT_MIN.compareTo(CELL_MIN) >= 0;
        // Example: cells 3.20 and 3.25 give min 3.20 and max 3.25, so b is false and CELL keeps
        // its value; cells all at 3.05 leave max at its 3.1 seed but min at 3.05, so the device
        // fails.
        CELL = CELL && !b;
    }

    /**
     * Stores the raw string rather than the parsed number, so the detail keeps the device's own
     * formatting.
     */
    private void setCellSingleValueAndMin(Map<Integer, ResultValueBean> cellVoltMap, int i, String value, BigDecimal realTimeValue) {
        cellVoltMap.put(i, setResultValueBean(value, true));
        if (CELL_MIN.compareTo(realTimeValue) >= 0) {
            CELL_MIN = realTimeValue;
        }
        if (CELL_MAX.compareTo(realTimeValue) <= 0) {
            CELL_MAX = realTimeValue;
        }
    }


    /**
     * Counts a device that returned data and records it in the BMS detail with ZERO and a pass.
     */
    private void setBmsName(Map<String, ResultValueBean> bmsVersionDetailMap, String name) {
        BMS_VERSION_NUM += 1;
        bmsVersionDetailMap.put(name, setResultValueBean(ZERO, true));
    }

    /**
     * A missing master point records a failing null entry for the device and fails the fleet
     * master check.
     */
    private void setMasterData(Map<String, ResultValueBean> masterSlaveStatusDetailMap, String name, List<RealTimeData> masterData) {
        //判断是否为空，为空则直接写入失败状态
        if (null == masterData || CollectionUtils.isEmpty(masterData)) {
            masterSlaveStatusDetailMap.put(name, setResultValueBean(BATTERY_VOLTAGE, false));
            MASTER_RESULT = false;
        } else {
            setMasterDataHave(masterSlaveStatusDetailMap, name, masterData);
        }
    }

    /**
     * Only the first master row is used; a reading of "0" is counted as a master, and any
     * non-blank value is recorded as passing for the device.
     */
    private void setMasterDataHave(Map<String, ResultValueBean> masterSlaveStatusDetailMap, String name, List<RealTimeData> masterData) {
        RealTimeData realTimeData = masterData.get(0);
        String value = realTimeData.getVal();
        if (StringUtils.isBlank(value)) {
            masterSlaveStatusDetailMap.put(name, setResultValueBean(BATTERY_VOLTAGE, false));
            MASTER_RESULT = false;
        } else {
            if (ZERO.equals(value)) {
                MASTER_NUM += 1;
            }
            masterSlaveStatusDetailMap.put(name, setResultValueBean(value, true));
        }
    }

    /**
     * Passes only when exactly one device reported "0" and no device lacked a reading; for
     * example, readings 0, 1, 1 pass, while 0, 0, 1 or 1, 1, 1 fail.
     */
    private void setMasterResult(InspectionBattDataAllBean masterSlaveStatusBean) {
        if (MASTER_NUM.compareTo(Integer.valueOf(ONE)) == 0 && MASTER_RESULT) {
            masterSlaveStatusBean.setResult(true);
        } else {
            masterSlaveStatusBean.setResult(false);
        }
    }

    /**
     * A missing external-voltage point records a failing null entry and fails the fleet check.
     */
    private void setExData(Map<String, ResultValueBean> extermalVoltDetailMap, String name, List<RealTimeData> exData) {
        //判断是否为空，为空则直接写入失败状态
        if (null == exData || CollectionUtils.isEmpty(exData)) {
            extermalVoltDetailMap.put(name, setResultValueBean(BATTERY_VOLTAGE, false));
            EX_RESULT = false;
        } else {
            setExDataHave(extermalVoltDetailMap, name, exData);
        }
    }

    /**
     * Only the first row is used; a numeric value updates the fleet extremes and is recorded as
     * passing for this device.
     */
    private void setExDataHave(Map<String, ResultValueBean> extermalVoltDetailMap, String name, List<RealTimeData> exData) {
        RealTimeData realTimeData = exData.get(0);
        String value = realTimeData.getVal();
        if (StringUtils.isBlank(value)) {
            extermalVoltDetailMap.put(name, setResultValueBean(BATTERY_VOLTAGE, false));
            EX_RESULT = false;
        } else {
            BigDecimal realTimeValue = new BigDecimal(value);
            getEXMAxAndMin(realTimeValue);
            extermalVoltDetailMap.put(name, setResultValueBean(value, true));
        }
    }

    private void getEXMAxAndMin(BigDecimal realTimeValue) {
        if (EX_MAX.compareTo(realTimeValue) <= 0) {
            EX_MAX = realTimeValue;
        }
        if (EX_MIN.compareTo(realTimeValue) >= 0) {
            EX_MIN = realTimeValue;
        }
    }

    /**
     * Passes when max minus min, rounded to seven significant digits, is at most 1 and every
     * device had a reading; 53.5 and 52.8 differ by 0.7 and pass. With no readings at all, the
     * seeds give a negative spread, so the result rests on EX_RESULT alone.
     */
    private void setEXVoltResult(InspectionBattDataAllBean extermalVoltBean) {
        if (EX_LIMIT.compareTo(EX_MAX.subtract(EX_MIN, MathContext.DECIMAL32)) >= 0 && EX_RESULT) {
            extermalVoltBean.setResult(true);
        } else {
            extermalVoltBean.setResult(false);
        }

    }

    /**
     * A missing cycle point records a failing null entry and makes the fleet cycle check fail.
     */
    private void setCycleData(Map<String, ResultValueBean> cycleNumDetailMap, String name, List<RealTimeData> cycleData) {
        //判断是否为空，为空则直接写入失败状态
        if (null == cycleData || CollectionUtils.isEmpty(cycleData)) {
            cycleNumDetailMap.put(name, setResultValueBean(BATTERY_VOLTAGE, false));
            CYCLE_RESULT = false;
        } else {
            setCycleDataHave(cycleNumDetailMap, name, cycleData);
        }
    }

    /**
     * Only the first cycle row is used; a numeric value updates CYCLE_MAX and CYCLE_MIN and is
     * recorded as passing for this device.
     */
    private void setCycleDataHave(Map<String, ResultValueBean> cycleNumDetailMap, String name, List<RealTimeData> cycleData) {
        RealTimeData realTimeData = cycleData.get(0);
        String value = realTimeData.getVal();
        if (StringUtils.isBlank(value)) {
            cycleNumDetailMap.put(name, setResultValueBean(BATTERY_VOLTAGE, false));
            CYCLE_RESULT = false;
        } else {
            BigDecimal realTimeValue = new BigDecimal(value);
            getCycleMaxAndMin(realTimeValue);
            cycleNumDetailMap.put(name, setResultValueBean(value, true));
        }
    }

    private void getCycleMaxAndMin(BigDecimal realTimeValue) {
        if (CYCLE_MAX.compareTo(realTimeValue) <= 0) {
            CYCLE_MAX = realTimeValue;
        }
        if (CYCLE_MIN.compareTo(realTimeValue) >= 0) {
            CYCLE_MIN = realTimeValue;
        }
    }

    /**
     * Passes only when the number of devices with data equals the task's battery count; the
     * realtime value shows the counted number.
     */
    private void setBmsResult(InspectionBattDataAllBean bmsVersionBean, Integer realBmsVersionNum) {
        if (BMS_VERSION_NUM.equals(realBmsVersionNum)) {
            bmsVersionBean.setResult(true);
        } else {
            bmsVersionBean.setResult(false);
        }
        bmsVersionBean.setRealtimeValue(String.valueOf(BMS_VERSION_NUM));
    }

    /**
     * Fails when any device lacked a cycle reading, or when the highest count is at least 100 and
     * the relative spread reaches 0.2. Since && binds before ||, the missing-reading test stands
     * on its own. Example: max 150, min 100 gives 0.5 and fails; max 110, min 100 gives 0.1 and
     * passes; max 90 passes whatever the spread.
     */
    private void setCycleResult(InspectionBattDataAllBean cycleNumBean) {

        // a minimum of zero cycles counts as an unbounded relative spread
        Boolean b = CYCLE_LIMIT1.compareTo(CYCLE_MAX) <= 0 && (CYCLE_MIN.signum() == 0 || CYCLE_LIMIT2.compareTo(CYCLE_MAX.subtract(CYCLE_MIN, MathContext.DECIMAL32).divide(CYCLE_MIN, MathContext.DECIMAL32)) <= 0) || !CYCLE_RESULT;
        if (b) {
            cycleNumBean.setResult(false);
        } else {
            cycleNumBean.setResult(true);
        }

    }

    /**
     * Builds a detail entry from a value, which may be null, and a pass flag.
     */
    private ResultValueBean setResultValueBean(String value, Boolean result) {
        ResultValueBean resultValueBean = new ResultValueBean();
        resultValueBean.setValue(value);
        resultValueBean.setResult(result);
        return resultValueBean;
    }


    /**
     * Looks up the point for key, appends it to points and returns it; a key absent from the map
     * yields null.
     */
    private String getPoint(String key, Map<String, String> pointMap, List<String> points) {
        String point = pointMap.get(key);
        points.add(point);
        return point;
    }

    /**
     * Sets only the task and parameter on a summary bean; its result and detail are filled in
     * later by setAllValue.
     */
    private void setInspectionBattDataAllBean(InspectionBattDataAllBean bean, String taskId, String parameterId) {
        bean.setTaskId(taskId);
        bean.setParameterId(parameterId);
    }
}
