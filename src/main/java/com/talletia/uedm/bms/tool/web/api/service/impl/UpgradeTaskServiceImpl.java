/*
 * Stores and runs firmware upgrade tasks. Each task is saved as three kinds of row: one task row,
 * one file row per upgrade type in the request's ordered map, and one device row per type and
 * device pair. Creation writes file, device and task rows in that order inside one transaction;
 * editing deletes and rewrites them under the same id. Execution collects the failed and
 * to-execute device rows, resolves each device's channel from the device list, marks the task
 * upgrading and queues each device on a per-channel UpgradeBmsChannelContext, with in-memory task,
 * device and channel state held by UpgradeTaskCacheAndFuncServiceImpl. At startup, initUpgradeTask
 * turns tasks left in the upgrading status into failed ones.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.base.CaseFormat;
import com.talletia.uedm.bms.tool.protocol.BmsChannelContext;
import com.talletia.uedm.bms.tool.protocol.UpgradeBmsChannelContext;
import com.talletia.uedm.bms.tool.protocol.constant.UpgradePacketType;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.protocol.service.ChannelStatusManager;
import com.talletia.uedm.bms.tool.web.api.bean.DeviceInfo;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceLogInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskFileInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskListInfoBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.DeviceInfoVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskAddVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskEditVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskListVo;
import com.talletia.uedm.bms.tool.web.api.mapper.DeviceInfoMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.FileServiceMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.UpgradeTaskMapper;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeTaskService;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.enums.UpgradeTaskStatusEnum;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

// 升级业务实现类
@Service
public class UpgradeTaskServiceImpl implements UpgradeTaskService {

    private static final Logger log = LoggerFactory.getLogger(UpgradeTaskServiceImpl.class);

    /**
     * Compared with the number of rows returned by the name check: zero matching rows means the
     * name is unique.
     */
    private static final Integer CHECK_NO_DATA_UNIQUE_NUM = 0;

    /**
     * Default sort direction for the task list when the request leaves it empty.
     */
    private static final String SORT_DEFAULT_VALUE = "desc";

    /**
     * Default order column for the task list. It is already snake case, and the later
     * camel-to-underscore conversion leaves it unchanged because it has no uppercase letters.
     */
    private static final String ORDER_DEFAULT_VALUE = "update_time";

    /**
     * The edit and execute messages come in English and Chinese pairs; editResult and
     * executeUpgradeTask pick the English one only when the request language tag is exactly
     * "en-US", and the Chinese one otherwise.
     */
    private static final String EDIT_SUCCESS_ZH = "编辑成功";

    private static final String EDIT_SUCCESS_EN = "edited successfully";

    private static final String EDIT_FAIL_ZH = "不可编辑";

    private static final String EDIT_FAIL_EN = "cannot be edited";

    private static final String EXECUTE_SUCCESS_ZH = "任务异步执行添加成功";

    private static final String EXECUTE_SUCCESS_EN = "task async execute add successfully";

    private static final String EXECUTE_FAIL_ZH = "任务异步执行添加失败";

    private static final String EXECUTE_FAIL_EN = "task async execute add failed";


    /**
     * Log text that updateTaskInfo writes for every device that was still unfinished when a task
     * was forced to failed at startup.
     */
    private static final String PROGRAM_ERROR = "The program exits abnormally";

    /**
     * Reads and writes the task, task-device, task-file and task-device-log rows used throughout
     * this class.
     */
    @Autowired
    private UpgradeTaskMapper upgradeTaskMapper;

    @Autowired
    private DeviceInfoMapper deviceInfoMapper;

    @Autowired
    private BmsService bmsService;

    @Autowired
    private FileServiceMapper fileServiceMapper;

    /**
     * Used only to list every device, so that a device id can be mapped to its channel number
     * before execution.
     */
    @Autowired
    private DeviceManagerServiceImpl deviceManagerService;

    /**
     * Holds the shared in-memory state: running task ids, per-device status, per-channel upgrade
     * contexts and live upgrade logs.
     */
    @Autowired
    private UpgradeTaskCacheAndFuncServiceImpl upgradeTaskCacheAndFuncServiceImpl;

    /**
     * The id is passed to the name query unchanged: empty when creating and the edited task's id
     * when editing. Any query exception becomes FAILED, and callers treat that like a duplicate,
     * because they throw on any code other than SUCCESS.
     */
    @Override
    public StatusCode checkUnique(String id, String name) {
        try {
            List<UpgradeTaskInfoBean> list = upgradeTaskMapper.checkName(id, name);
            return list.size() == CHECK_NO_DATA_UNIQUE_NUM ? StatusCode.SUCCESS : StatusCode.UPGRADE_TASK_REPEAT;
        } catch (Exception e) {
            log.error("", e);
            return StatusCode.FAILED;
        }
    }

    /**
     * 升级任务创建
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String addUpgradeTask(UpgradeTaskAddVo upgradeTaskAddVo, boolean isShow, Map<String, Boolean> isSkips, String inId) {
        // The parameter check runs first, so a bad map is rejected before the database is asked
        // whether the name exists.
        log.info("UpgradeTaskServiceImpl addUpgradeTask upgradeTaskAddVo is {}", upgradeTaskAddVo);
        // 校验入参
        StatusCode checkParameter = checkParameter(upgradeTaskAddVo);
        // checkParameter returns null when every map entry has a non-empty type and file id.
        if (checkParameter != null) {
            throw new BusinessException(checkParameter);
        }
        // An empty id is passed because a new task has no row of its own yet.
        StatusCode checkUnique = checkUnique("", upgradeTaskAddVo.getName());
        // 校验任务名称是否重复
        if (!checkUnique.getCode().equals(StatusCode.SUCCESS.getCode())) {
            throw new BusinessException(checkUnique);
        }
        // A caller-supplied id is kept as it is; a blank or null one is replaced by a random UUID,
        // which is also the value returned.
        String id = StringUtils.isBlank(inId) ? UUID.randomUUID().toString() : inId;
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // string gives second precision, for example "2020-01-02 03:04:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        // 增加任务关联文件信息
        saveDataToUpgradeTaskFileInfo(upgradeTaskAddVo, id);
        // 升级任务关联设备
        saveDataToUpgradeTaskDeviceInfo(upgradeTaskAddVo, id, isSkips);
        // 保存升级任务
        saveDataToUpgradeTaskInfo(upgradeTaskAddVo, id, time, isShow);
        return id;
    }

    /**
     * 升级任务编辑
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String editUpgradeTaskInfo(UpgradeTaskEditVo upgradeTaskEditVo) {
        log.info("UpgradeTaskServiceImpl editUpgradeTask upgradeTaskEditVo is {}", upgradeTaskEditVo);
        // The language tag is read up front because editResult only returns a localized message
        // and never throws for a non-editable task.
        String language = I18nUtil.getLanguage().toLanguageTag();
        UpgradeTaskAddVo upgradeTaskAddVo = new UpgradeTaskAddVo();
        // Copies the properties with matching names into an add VO, so that editing reuses the
        // same validation and save helpers as creation.
        BeanUtils.copyProperties(upgradeTaskEditVo, upgradeTaskAddVo);
        // Passes the edited task's id to the uniqueness check, unlike creation, which passes an
        // empty id.
        checkParameterAndUnique(upgradeTaskEditVo, upgradeTaskAddVo);
        // 是否可以编辑
        UpgradeTaskInfoBean upgradeTaskInfoBean = upgradeTaskMapper.selectUpgradeTaskInfoById(upgradeTaskEditVo.getId());
        if (upgradeTaskInfoBean == null) {
            throw new BusinessException(StatusCode.DATA_NOT_FOUND);
        }
        return editResult(upgradeTaskEditVo, language, upgradeTaskAddVo, upgradeTaskInfoBean);
    }

    /**
     * 升级任务删除
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<String> deleteUpgradeTask(List<String> ids) {
        // If this query returns any names, the method returns them and deletes nothing; an empty
        // returned list means every id was deleted.
        List<String> list = upgradeTaskMapper.selectUpgradeingTaskNameByIds(ids);
        if (!CollectionUtils.isEmpty(list)) {
            return list;
        }
        // The task rows and their device, file and log rows are removed for the same ids in one
        // transaction, so either all four deletes take effect or none do.
        upgradeTaskMapper.deleteTaskByIds(ids);
        upgradeTaskMapper.deleteTaskDeviceInfoByIds(ids);
        upgradeTaskMapper.deleteTaskFileInfo(ids);
        upgradeTaskMapper.deleteTaskTaskDeviceLogInfo(ids);
        return new ArrayList<>();
    }

    /**
     * 查询升级任务列表
     *
     * @return PageInfo<UpgradeTaskListInfoBean>
     */
    @Override
    public PageInfo<UpgradeTaskListInfoBean> selectUpgradeTaskList(UpgradeTaskListVo upgradeTaskListVo) {
        if (StringUtils.isEmpty(upgradeTaskListVo.getSortWay())) {
            upgradeTaskListVo.setSortWay(SORT_DEFAULT_VALUE);
        }
        if (StringUtils.isEmpty(upgradeTaskListVo.getOrderCol())) {
            upgradeTaskListVo.setOrderCol(ORDER_DEFAULT_VALUE);
        }
        // If either the page number or the page size is missing, both are replaced, which yields
        // one page holding every matching row.
        if (null == upgradeTaskListVo.getPageNo() || null == upgradeTaskListVo.getPageSize()) {
            upgradeTaskListVo.setPageNo(1);
            upgradeTaskListVo.setPageSize(Integer.MAX_VALUE);
        }
        // 分页查询，PageNum 是页码，PageSize 是每页数据量
        PageHelper.startPage(upgradeTaskListVo.getPageNo(), upgradeTaskListVo.getPageSize());
        // Converts a camelCase column name from the request into the snake case used in SQL, for
        // example "updateTime" to "update_time".
        upgradeTaskListVo.setOrderCol(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, upgradeTaskListVo.getOrderCol()));
        List<UpgradeTaskListInfoBean> list = upgradeTaskMapper.getUpgradeTaskInfoByCondition(upgradeTaskListVo);
        // PageInfo wraps the paged list, so the total count and page data come from the page that
        // PageHelper produced.
        PageInfo<UpgradeTaskListInfoBean> pageInfo = new PageInfo<>(list);
        return pageInfo;
    }

    /**
     * 查询升级任务详单
     */
    @Override
    public UpgradeTaskDetailBean selectTaskDetailById(String id) {
        UpgradeTaskInfoBean upgradeTaskInfoBean = upgradeTaskMapper.selectUpgradeTaskInfoById(id);
        if (upgradeTaskInfoBean == null) {
            throw new BusinessException(StatusCode.DATA_NOT_FOUND);
        }
        UpgradeTaskDetailBean bean = new UpgradeTaskDetailBean();
        BeanUtils.copyProperties(upgradeTaskInfoBean, bean);
        // The total comes from a separate device-count query rather than from the size of the
        // device list built below.
        int total = upgradeTaskMapper.selectDeviceCountById(id);
        bean.setTotalNum(total);
        List<UpgradeTaskFileInfoBean> beanList = upgradeTaskMapper.selectUpgradeTaskFileInfoById(id);
        // Each file row fills one slot by its type. BMS and BDU are matched without regard to
        // case, every other type goes into the boot slot, and a later row of the same slot
        // overwrites an earlier one.
        for (UpgradeTaskFileInfoBean fileInfoBean : beanList) {
            if (UpgradePacketType.BMS.getValue().equalsIgnoreCase(fileInfoBean.getType())) {
                bean.setBmsFileId(fileInfoBean.getFileId());
                bean.setBmsFileName(fileInfoBean.getFileName());
                bean.setBmsSequence(fileInfoBean.getSequence());
            } else if (UpgradePacketType.BDU.getValue().equalsIgnoreCase(fileInfoBean.getType())) {
                bean.setBduFileId(fileInfoBean.getFileId());
                bean.setBduFileName(fileInfoBean.getFileName());
                bean.setBduSequence(fileInfoBean.getSequence());
            } else {
                bean.setBootFileId(fileInfoBean.getFileId());
                bean.setBootFileName(fileInfoBean.getFileName());
                bean.setBootSequence(fileInfoBean.getSequence());
            }
        }
        List<UpgradeTaskDeviceDetailBean> list = getDeviceInfoList(id);
        bean.setDeviceInfo(list);
        return bean;
    }

    /**
     * 编辑结果处理
     */
    private String editResult(UpgradeTaskEditVo upgradeTaskEditVo,
                              String language,
                              UpgradeTaskAddVo upgradeTaskAddVo,
                              UpgradeTaskInfoBean upgradeTaskInfoBean) {
        // Only a task still waiting to execute is rewritten. Its rows are deleted and saved again
        // with the same id, a new update time, isShow set to true and an empty skip map, so every
        // device row is stored with isSkip false.
        if (upgradeTaskInfoBean.getStatus().equals(UpgradeTaskStatusEnum.TO_EXECUTE.getValue())) {
            upgradeTaskMapper.deleteUpgradeTaskFileInfo(upgradeTaskEditVo.getId());
            upgradeTaskMapper.deleteUpgradeTaskDeviceInfo(upgradeTaskEditVo.getId());
            upgradeTaskMapper.deleteUpgradeTaskInfo(upgradeTaskEditVo.getId());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = dateFormat.format(new Date());
            saveDataToUpgradeTaskFileInfo(upgradeTaskAddVo, upgradeTaskEditVo.getId());
            saveDataToUpgradeTaskDeviceInfo(upgradeTaskAddVo, upgradeTaskEditVo.getId(), new HashMap<>());
            saveDataToUpgradeTaskInfo(upgradeTaskAddVo, upgradeTaskEditVo.getId(), time, true);
            return language.equals("en-US") ? EDIT_SUCCESS_EN : EDIT_SUCCESS_ZH;
        }
        // A task in any other status is left untouched and the method returns the task name
        // followed by the localized "cannot be edited" text instead of throwing.
        String msg = language.equals("en-US") ? EDIT_FAIL_EN : EDIT_FAIL_ZH;
        return upgradeTaskEditVo.getName() + msg;
    }

    /**
     * 校验入参和任务名是否重复
     */
    private void checkParameterAndUnique(UpgradeTaskEditVo upgradeTaskEditVo, UpgradeTaskAddVo upgradeTaskAddVo) {
        // 校验入参
        StatusCode checkParameter = checkParameter(upgradeTaskAddVo);
        if (checkParameter != null) {
            throw new BusinessException(checkParameter);
        }
        StatusCode checkUnique = checkUnique(upgradeTaskEditVo.getId(), upgradeTaskEditVo.getName());
        if (!checkUnique.getCode().equals(StatusCode.SUCCESS.getCode())) {
            throw new BusinessException(checkUnique);
        }
    }

    /**
     * 保存升级任务
     */
    private void saveDataToUpgradeTaskInfo(UpgradeTaskAddVo upgradeTaskAddVo, String id, String time, boolean isShow) {
        // Every saved task starts in the to-execute status. The success and failed counts are not
        // set here; updateTaskStatus resets them to zero when the task runs.
        UpgradeTaskInfoBean upgradeTaskInfo = new UpgradeTaskInfoBean();
        upgradeTaskInfo.setId(id);
        upgradeTaskInfo.setName(upgradeTaskAddVo.getName());
        upgradeTaskInfo.setBatteryModel(upgradeTaskAddVo.getBatteryModel());
        upgradeTaskInfo.setStatus(UpgradeTaskStatusEnum.TO_EXECUTE.getValue());
        upgradeTaskInfo.setIsShow(isShow);
        upgradeTaskInfo.setUpdateTime(time);
        upgradeTaskMapper.insertOrReplaceUpgradeTaskInfo(upgradeTaskInfo);
    }

    /**
     * 保存升级任务设备信息
     */
    private void saveDataToUpgradeTaskDeviceInfo(UpgradeTaskAddVo upgradeTaskAddVo, String id, Map<String, Boolean> isSkips) {
        // Builds the cross product of types and devices. All devices of one type share that type's
        // sequence number, taken in map iteration order. For example, the map {BMS, BDU} with
        // devices [d1, d2] gives d1/BMS 1, d2/BMS 1, d1/BDU 2 and d2/BDU 2.
        List<UpgradeTaskDeviceInfoBean> deviceInfoList = new ArrayList<>();
        int sequence = 1;
        for (String key : upgradeTaskAddVo.getMap().keySet()) {
            for (String deviceId : upgradeTaskAddVo.getDevices()) {
                StringBuilder skipKey = new StringBuilder();
                // The skip key has the form deviceId-type, such as "d1-BMS". This is the same key
                // format that selectUpgradeTaskDeviceInfoBeanById produces.
                skipKey.append(deviceId).append("-").append(key);
                // A pair that is missing from isSkips is not skipped.
                Boolean isSkip = isSkips.getOrDefault(skipKey.toString(), false);
                UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean = new UpgradeTaskDeviceInfoBean();
                upgradeTaskDeviceInfoBean.setId(id);
                upgradeTaskDeviceInfoBean.setDeviceId(deviceId);
                upgradeTaskDeviceInfoBean.setType(key);
                upgradeTaskDeviceInfoBean.setIsSkip(isSkip);
                upgradeTaskDeviceInfoBean.setStatus(UpgradeTaskStatusEnum.TO_EXECUTE.getValue());
                upgradeTaskDeviceInfoBean.setSequence(sequence);
                deviceInfoList.add(upgradeTaskDeviceInfoBean);
            }
            sequence++;
        }
        upgradeTaskMapper.insertOrReplaceUpgradeTaskDeviceInfo(deviceInfoList);
    }

    /**
     * 保存升级任务-加入文件数据
     */
    private void saveDataToUpgradeTaskFileInfo(UpgradeTaskAddVo upgradeTaskAddVo, String id) {
        // Sequences run 1 to n in the same map order as the device rows, so a type's file sequence
        // matches the sequence on its device rows.
        List<UpgradeTaskFileInfoBean> fileInfoList = new ArrayList<>();
        LinkedHashMap<String, String> map = upgradeTaskAddVo.getMap();
        int i = 1;
        for (String key : map.keySet()) {
            UpgradeTaskFileInfoBean upgradeTaskFileInfoBean = new UpgradeTaskFileInfoBean();
            upgradeTaskFileInfoBean.setId(id);
            upgradeTaskFileInfoBean.setType(key);
            upgradeTaskFileInfoBean.setFileId(map.get(key));
            upgradeTaskFileInfoBean.setSequence(i);
            fileInfoList.add(upgradeTaskFileInfoBean);
            i++;
        }
        upgradeTaskMapper.insertOrReplaceUpgradeTaskFileInfo(fileInfoList);
    }

    /**
     * 对入参进行校验
     */
    private StatusCode checkParameter(UpgradeTaskAddVo upgradeTaskAddVo) {
        // A null or empty key or value in any entry rejects the whole request. An empty map passes
        // the check and returns null.
        LinkedHashMap<String, String> map = upgradeTaskAddVo.getMap();
        for (String key : map.keySet()) {
            if (null == key || "".equals(key) || "".equals(map.get(key)) || null == map.get(key)) {
                return StatusCode.DATA_NOT_NULL;
            }
        }
        return null;
    }

    /**
     * Builds the per-device view for the task detail: a display name, the latest upgrade log and a
     * type-to-status map.
     */
    public List<UpgradeTaskDeviceDetailBean> getDeviceInfoList(String id) {
        List<UpgradeTaskDeviceDetailBean> list = new ArrayList<>();
        List<UpgradeTaskDeviceInfoBean> deviceInfoBeanList = upgradeTaskMapper.selectUpgradeTaskDeviceInfoBeanById(id);
        // Groups the device rows by device id in a HashMap, so the order of the returned list does
        // not follow insertion or sequence order.
        Map<String, List<UpgradeTaskDeviceInfoBean>> map = deviceInfoBeanList.stream().collect(Collectors.groupingBy(UpgradeTaskDeviceInfoBean::getDeviceId));
        List<DeviceInfoVo> deviceInfoVos = deviceInfoMapper.queryByIds(new ArrayList<>(map.keySet()));
        // If the device query returns the same id twice, the first row is kept.
        Map<String, DeviceInfoVo> deviceInfoVoMap = deviceInfoVos.stream().collect(Collectors.toMap(DeviceInfoVo::getId, Function.identity(), (key1, key2) -> key1));

        List<UpgradeTaskDeviceLogInfoBean> logInfoBeans = upgradeTaskMapper.selectUpgradeTaskDeviceLogInfo(id, "");
        // 每个设备取序号最大的日志
        Map<String, UpgradeTaskDeviceLogInfoBean> logInfoMap = logInfoBeans.stream()
                .collect(Collectors.groupingBy(
                        UpgradeTaskDeviceLogInfoBean::getDeviceId,
                        Collectors.collectingAndThen(
                                Collectors.reducing((c1, c2) -> c1.getSequence() > c2.getSequence() ? c1 : c2),
                                Optional::get
                        )
                ));

        for (String key : map.keySet()) {
            UpgradeTaskDeviceDetailBean deviceDetailBean = new UpgradeTaskDeviceDetailBean();
            deviceDetailBean.setDeviceId(key);
            DeviceInfoVo deviceInfoVo = deviceInfoVoMap.get(key);
            if (deviceInfoVo != null) {
                StringBuffer stringBuffer = new StringBuffer();
                // The display name has the form bmsVersion-channelNum(address)-serialNum. A device
                // missing from the device table gets no name.
                stringBuffer.append(deviceInfoVo.getBmsVersion()).append("-")
                        .append(deviceInfoVo.getChannelNum()).append("(")
                        .append(deviceInfoVo.getAddress()).append(")-")
                        .append(deviceInfoVo.getSerialNum());
                deviceDetailBean.setDeviceName(stringBuffer.toString());
            }
            UpgradeTaskDeviceLogInfoBean logInfoBean = logInfoMap.get(key);
            if (logInfoBean != null) {
                deviceDetailBean.setUpgradeLog(logInfoBean.getUpgradeLog());
            }
            List<UpgradeTaskDeviceInfoBean> infoBeans = map.get(key);
            // Sorting by sequence makes the status map below list the types in upgrade order.
            infoBeans = infoBeans.stream().sorted(Comparator.comparing(UpgradeTaskDeviceInfoBean::getSequence)).collect(Collectors.toList());
            List<UpgradeTaskDeviceInfoBean> collect = infoBeans.stream()
                    .filter(s -> UpgradeTaskStatusEnum.TO_EXECUTE.getValue().equals(s.getStatus()) || UpgradeTaskStatusEnum.UPGRADING.getValue().equals(s.getStatus()))
                    .collect(Collectors.toList());
            // While any type row is still to execute or upgrading, the live log from the cache
            // replaces the stored log picked above.
            if (collect.size() > 0) {
                deviceDetailBean.setUpgradeLog(upgradeTaskCacheAndFuncServiceImpl.getDeviceUpgradeTaskLogInfoStr(key));
            }
            // Maps type to status in sequence order; if two rows had the same type, the later one
            // would win.
            Map<String, String> statusMap = new LinkedHashMap<>();
            for (UpgradeTaskDeviceInfoBean deviceInfoBean : infoBeans) {
                statusMap.put(deviceInfoBean.getType(), deviceInfoBean.getStatus());
            }
            deviceDetailBean.setStatus(statusMap);
            list.add(deviceDetailBean);
        }
        return list;
    }

    /**
     * 执行升级任务，异步执行，返回提示信息
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String executeUpgradeTask(String id, Boolean flag) throws Exception {
        // The language is read before any check, so the success message can be localized after the
        // work has been handed off.
        String language = I18nUtil.getLanguage().toLanguageTag();
        log.info("==Upgrading task id is {}", id);
        UpgradeTaskInfoBean upgradeTaskInfoBean = upgradeTaskMapper.selectUpgradeTaskInfoById(id);
        log.info("==Upgrading task id is {}, judge task whether is upgrading", id);
        // 根据id查询任务信息,若任务不存在或任务正在升级中则抛出异常
        if (null == upgradeTaskInfoBean || upgradeTaskCacheAndFuncServiceImpl.isContainTask(id)) {
            log.error("==Upgrading can't find task info or task is upgrading");
            throw new BusinessException(StatusCode.UPGRADE_TASK_NOT_FIND_OR_UPGRADING);
        }
        List<UpgradeTaskDeviceInfoBean> failDeviceList = new ArrayList<>();
        Map<String, String> deviceInfoMap = new HashMap<>();
        // Fills the candidate device rows (failed or to-execute) and a map of every device id to
        // its channel number.
        getNeedUpgradeDevices(id, failDeviceList, deviceInfoMap);
        log.info("==Upgrading task id is {}, judge whether device is upgrading or can't find device info", id);
        Map<String, UpgradeTaskDeviceInfoBean> distinctFailDeviceMap = new HashMap<>();
        Set<String> devices = new HashSet<>();
        // A device with several type rows collapses to one entry, and the last row read wins. The
        // channel check throws on the first device without a channel, before any state is changed,
        // so one unknown device stops the whole run.
        for (UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean : failDeviceList) {
            String deviceId = upgradeTaskDeviceInfoBean.getDeviceId();
            devices.add(deviceId);
            distinctFailDeviceMap.put(upgradeTaskDeviceInfoBean.getDeviceId(), upgradeTaskDeviceInfoBean);
            // 获取串口
            String sp = deviceInfoMap.get(deviceId);
            checkSp(deviceId, sp);
        }
        if (distinctFailDeviceMap.size() > 0) {
            log.info("==Upgrading task id is {}, real need upgrade device num is {}", id, distinctFailDeviceMap.size());
            // The check that no other channel task is running happens only when flag is true.
            if (flag) {
                ChannelStatusManager.assertNoTask();
            }
            try {
                // The channel manager is marked as running an upgrade before any work starts. Any
                // failure in the three steps marks it stopped again and throws SYSTEM_ERROR, which
                // rolls back the database status updates in this transaction.
                ChannelStatusManager.setRunning(ChannelStatusManager.TaskType.UPGRADE);
                fetchParams(distinctFailDeviceMap);
                updateTaskStatus(id, devices);
                buildEachDeviceUpgradeTask(id, deviceInfoMap, distinctFailDeviceMap);
            } catch (Exception e) {
                ChannelStatusManager.setStop(ChannelStatusManager.TaskType.UPGRADE);
                throw new BusinessException(StatusCode.SYSTEM_ERROR);
            }
            return language.equals("en-US") ? EXECUTE_SUCCESS_EN : EXECUTE_SUCCESS_ZH;
        } else {
            log.error("==Upgrading don't have device need upgrade");
            // When no device row is failed or waiting to execute, nothing starts and DEVICE_EMPTY
            // is thrown.
            throw new BusinessException(StatusCode.DEVICE_EMPTY);
        }
    }

    private void checkSp(String deviceId, String sp) {
        // A blank channel number means the device was not found in the device list.
        if (StringUtils.isBlank(sp)) {
            log.error("==Upgrading device:{} can't find device info, serial port is {}", deviceId, sp);
            throw new BusinessException(StatusCode.DEVICE_IS_UPGRADING_OR_NOT_FIND);
        }
    }

    private void updateTaskStatus(String id, Set<String> devices) {
        log.info("==Upgrading task id is {}, upgrade task status to upgrading", id);
        // The id goes into the running set before the database update, so a second call sees the
        // task as upgrading from this point on.
        upgradeTaskCacheAndFuncServiceImpl.putUpgradeTaskSet(id);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        UpgradeTaskInfoBean upgradeTaskInfoBeanNew = new UpgradeTaskInfoBean();
        upgradeTaskInfoBeanNew.setId(id);
        // The success and failed counts are reset to zero so that checkTaskWhetherEnd counts only
        // results from this run.
        upgradeTaskInfoBeanNew.setSuccessNum(0);
        upgradeTaskInfoBeanNew.setFailedNum(0);
        upgradeTaskInfoBeanNew.setStartTime(time);
        upgradeTaskInfoBeanNew.setStatus(UpgradeTaskStatusEnum.UPGRADING.getValue());
        upgradeTaskInfoBeanNew.setUpdateTime(time);
        upgradeTaskMapper.updateInitUpgradeTaskInfo(upgradeTaskInfoBeanNew);
        // The selected device rows, including earlier failed ones, are set back to to-execute for
        // this run.
        upgradeTaskMapper.updateUpgradeTaskDeviceInfoStatusByDeviceList(id, new ArrayList<>(devices), UpgradeTaskStatusEnum.TO_EXECUTE.getValue());
    }

    private void getNeedUpgradeDevices(String id, List<UpgradeTaskDeviceInfoBean> failDeviceList, Map<String, String> deviceInfoMap) {
        log.info("==Upgrading task id is {}, get to execute or failed device of task", id);
        List<UpgradeTaskDeviceInfoBean> upgradeTaskDeviceInfoBeanList = upgradeTaskMapper.selectUpgradeTaskDeviceInfoBeanById(id);
        for (UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean : upgradeTaskDeviceInfoBeanList) {
            String status = upgradeTaskDeviceInfoBean.getStatus();
            // Only failed or to-execute rows are retried; rows that succeeded are left as they
            // are.
            if (UpgradeTaskStatusEnum.FAILED.getValue().equals(status) || UpgradeTaskStatusEnum.TO_EXECUTE.getValue().equals(status)) {
                failDeviceList.add(upgradeTaskDeviceInfoBean);
            }
        }
        log.info("==Upgrading task id is {}, get all device info", id);
        // An empty DeviceInfo is passed as the filter, and every returned device's channel number
        // is stored under its id.
        List<DeviceInfo> deviceList = deviceManagerService.selectList(new DeviceInfo());
        for (DeviceInfo deviceInfo : deviceList) {
            deviceInfoMap.put(deviceInfo.getId(), deviceInfo.getChannelNum());
        }
    }

    private void buildEachDeviceUpgradeTask(String id, Map<String, String> deviceInfoMap, Map<String, UpgradeTaskDeviceInfoBean> distinctFailDeviceMap) throws Exception {
        log.info("==Upgrading task id is {}, cycle build device upgrade task", id);
        Set<UpgradeBmsChannelContext> contexts = new HashSet<>();
        for (Map.Entry<String, UpgradeTaskDeviceInfoBean> entry : distinctFailDeviceMap.entrySet()) {
            String deviceId = entry.getKey();
            UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean = entry.getValue();
            String channelId = deviceInfoMap.get(deviceId);
            try {
                // Registers the device row in the cache before the channel is opened.
                upgradeTaskCacheAndFuncServiceImpl.putDeviceStatusUpgradeTaskInfoMap(upgradeTaskDeviceInfoBean);
                // An ordinary BMS channel context already open on the same channel is closed and
                // removed first, so that the upgrade context can use the channel.
                BmsChannelContext context = bmsService.getChannelContext(channelId);
                if (context != null) {
                    bmsService.doCloseChannelAndRemove(context);
                }
                // Upgrade contexts are cached per channel, so devices on the same channel share
                // one context, and the HashSet keeps it only once.
                UpgradeBmsChannelContext channelContext = upgradeTaskCacheAndFuncServiceImpl.getUpgradeCanContext(channelId);
                if (channelContext == null) {
                    channelContext = new UpgradeBmsChannelContext(channelId);
                    channelContext.connect();
                    upgradeTaskCacheAndFuncServiceImpl.putUpgradeCanContext(channelContext, channelId);
                }
                contexts.add(channelContext);
                channelContext.addQueueToSender(deviceId);
            } catch (Exception e) {
                log.error("==Upgrading device:{}，can't connect channel", deviceId, e);
                upgradeTaskCacheAndFuncServiceImpl.updateTaskInfoAndRemoveCache(id, deviceId, new ArrayList<>(), "can't open channel", false);
            }
        }
        // Contexts start only after every device is queued, so each one starts with its full
        // queue.
        contexts.forEach(UpgradeBmsChannelContext::start);
    }

    private void fetchParams(Map<String, UpgradeTaskDeviceInfoBean> distinctFailDeviceMap) {
        // Reads each device's parameters before the status change. A failure is logged and
        // skipped, and does not stop the run.
        for (Map.Entry<String, UpgradeTaskDeviceInfoBean> entry : distinctFailDeviceMap.entrySet()) {
            try {
                bmsService.fetchParam(entry.getKey());
            } catch (Exception e) {
                log.error("device {} fetch params error", entry.getKey(), e);
            }
        }
    }

    /**
     * 初始化时，将仍处于升级中的任务置为失败
     */
    @Override
    public void initUpgradeTask() {
        // Looks for tasks that are still marked upgrading at startup; no upgrade can be running
        // for them in this process.
        try {
            UpgradeTaskListVo upgradeTaskInfoBean = new UpgradeTaskListVo();
            List<String> status = new ArrayList<>();
            status.add(UpgradeTaskStatusEnum.UPGRADING.getValue());
            upgradeTaskInfoBean.setStatusList(status);
            List<UpgradeTaskListInfoBean> listUpgradeTaskInfoBean = upgradeTaskMapper.getUpgradeTaskListInfoByCondition(upgradeTaskInfoBean);
            log.info("==InitUpgrade start, upgrading task size is: {}", listUpgradeTaskInfoBean.size());
            // Passing null ids loads the device rows and logs of all tasks at once, and
            // updateTaskInfo then groups them by task in memory.
            List<UpgradeTaskDeviceInfoBean> upgradeTaskDeviceInfoBeanList = upgradeTaskMapper.selectUpgradeTaskDeviceInfoBeanById(null);
            List<UpgradeTaskDeviceLogInfoBean> upgradeTaskDeviceLogInfoBeanList = upgradeTaskMapper.selectUpgradeTaskDeviceLogInfo(null, null);
            if (!CollectionUtils.isEmpty(listUpgradeTaskInfoBean)) {
                updateTaskInfo(listUpgradeTaskInfoBean, upgradeTaskDeviceInfoBeanList, upgradeTaskDeviceLogInfoBeanList);
            }
        } catch (Exception e) {
            log.error("==InitUpgrade error: ", e);
        }
    }

    private void updateTaskInfo(List<UpgradeTaskListInfoBean> listUpgradeTaskInfoBean, List<UpgradeTaskDeviceInfoBean> upgradeTaskDeviceInfoBeanList, List<UpgradeTaskDeviceLogInfoBean> upgradeTaskDeviceLogInfoBeanList) throws Exception {
        Map<String, List<UpgradeTaskDeviceInfoBean>> upgradeTaskDeviceInfoBeanMap = upgradeTaskDeviceInfoBeanList.stream().collect(Collectors.groupingBy(UpgradeTaskDeviceInfoBean::getId));
        // Counts the existing logs per taskId_deviceId key, so a new log can get the next sequence
        // number.
        Map<String, Long> upgradeTaskDeviceLogInfoBeanMap = upgradeTaskDeviceLogInfoBeanList.stream().collect(Collectors.groupingBy(item -> item.getId() + "_" + item.getDeviceId(), Collectors.counting()));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        List<UpgradeTaskDeviceInfoBean> updates = new ArrayList<>();
        Map<String, UpgradeTaskDeviceLogInfoBean> updateLogsMap = new HashMap<>();
        for (UpgradeTaskListInfoBean upgradeTaskListInfoBean : listUpgradeTaskInfoBean) {
            String taskId = upgradeTaskListInfoBean.getId();
            upgradeTaskListInfoBean.setStatus(UpgradeTaskStatusEnum.FAILED.getValue());
            upgradeTaskListInfoBean.setEndTime(time);
            upgradeTaskListInfoBean.setUpdateTime(time);
            List<UpgradeTaskDeviceInfoBean> upgradeTaskDeviceInfoBeans = upgradeTaskDeviceInfoBeanMap.getOrDefault(taskId, new ArrayList<>());
            Set<String> deviceTotalIds = new HashSet<>();
            Set<String> failedDeviceIds = new HashSet<>();
            for (UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean : upgradeTaskDeviceInfoBeans) {
                String status = upgradeTaskDeviceInfoBean.getStatus();
                String deviceId = upgradeTaskDeviceInfoBean.getDeviceId();
                deviceTotalIds.add(deviceId);
                // Any device row that did not succeed is set to failed and gets a PROGRAM_ERROR
                // log with the next sequence; for example, two existing logs give sequence 3.
                // Because the log map is keyed by task and device, one device with several
                // unfinished types gets only one new log.
                if (!UpgradeTaskStatusEnum.SUCCESS.getValue().equals(status)) {
                    upgradeTaskDeviceInfoBean.setStatus(UpgradeTaskStatusEnum.FAILED.getValue());
                    updates.add(upgradeTaskDeviceInfoBean);
                    failedDeviceIds.add(deviceId);

                    String key = taskId + "_" + deviceId;
                    Long s = upgradeTaskDeviceLogInfoBeanMap.getOrDefault(key, 0L) + 1;
                    UpgradeTaskDeviceLogInfoBean upgradeTaskDeviceLogInfoBean = new UpgradeTaskDeviceLogInfoBean();
                    upgradeTaskDeviceLogInfoBean.setId(taskId);
                    upgradeTaskDeviceLogInfoBean.setDeviceId(deviceId);
                    upgradeTaskDeviceLogInfoBean.setUpgradeLog(UpgradeTaskServiceImpl.PROGRAM_ERROR);
                    upgradeTaskDeviceLogInfoBean.setSequence(Math.toIntExact(s));
                    updateLogsMap.put(key, upgradeTaskDeviceLogInfoBean);
                }
            }
            // The counts are by distinct device, and a device counts as failed if any of its types
            // did not succeed. For example, d1 with BMS succeeded and BDU upgrading, plus d2 with
            // all types succeeded, gives failed 1 and success 1.
            int failed = failedDeviceIds.size();
            int total = deviceTotalIds.size();
            upgradeTaskListInfoBean.setFailedNum(failed);
            upgradeTaskListInfoBean.setSuccessNum(total - failed);
        }
        List<UpgradeTaskDeviceLogInfoBean> updateLogs = new ArrayList<>(updateLogsMap.values());
        log.info("==InitUpgrade updateTaskInfo start, upgrading task size is: {}, upgrade task device size is: {}, upgrade log size is: {}", listUpgradeTaskInfoBean.size(), updates.size(), updateLogs.size());
        // All the task, device and log changes are written through the cache service in one call.
        upgradeTaskCacheAndFuncServiceImpl.updateTaskInfo(listUpgradeTaskInfoBean, updates, updateLogs);
    }

    @Override
    public boolean checkTaskWhetherEnd(String id, Integer total) {
        // A missing task is never treated as finished.
        UpgradeTaskInfoBean upgradeTaskInfoBean = upgradeTaskMapper.selectUpgradeTaskInfoById(id);
        if (upgradeTaskInfoBean == null) {
            return false;
        }
        Integer success = upgradeTaskInfoBean.getSuccessNum();
        // Null counts are treated as zero. The task is finished only when success plus failed
        // equals total; a null total always gives false.
        success = success == null ? 0 : success;
        Integer failed = upgradeTaskInfoBean.getFailedNum();
        failed = failed == null ? 0 : failed;
        Integer sum = Integer.sum(success, failed);
        return sum.equals(total);
    }

    @Override
    public Map<String, String> selectUpgradeTaskDeviceInfoBeanById(String id) {
        List<UpgradeTaskDeviceInfoBean> upgradeTaskDeviceInfoBeanList = upgradeTaskMapper.selectUpgradeTaskDeviceInfoBeanById(id);
        Map<String, String> upgradeTaskDeviceStatusInfoBeanMap = new HashMap<>();
        // Each key is deviceId-type and maps to that row's status, for example "d1-BMS" to its
        // status value.
        for (UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean : upgradeTaskDeviceInfoBeanList) {
            StringBuilder key = new StringBuilder();
            key.append(upgradeTaskDeviceInfoBean.getDeviceId()).append("-").append(upgradeTaskDeviceInfoBean.getType());
            upgradeTaskDeviceStatusInfoBeanMap.put(key.toString(), upgradeTaskDeviceInfoBean.getStatus());
        }
        return upgradeTaskDeviceStatusInfoBeanMap;
    }
}
