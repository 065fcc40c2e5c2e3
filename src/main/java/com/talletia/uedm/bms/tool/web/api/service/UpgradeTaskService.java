package com.talletia.uedm.bms.tool.web.api.service;

import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskListInfoBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskAddVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskEditVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskListVo;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;

import java.util.List;
import java.util.Map;

/**
 * Contract for upgrade task management: a name uniqueness check, add, edit, delete, a paged list
 * query, detail lookup, execution, initialisation and an end-of-task check. executeUpgradeTask is
 * the only method that declares a checked Exception, so its callers must handle or rethrow it.
 * deleteUpgradeTask takes the IDs of the selected tasks and returns a list of strings.
 */
public interface UpgradeTaskService {
    /**
     * 校验升级任务是否唯一
     *
     * @param taskName 升级任务名称
     * @param taskId   升级任务ID
     * @return 校验结果状态码
     */
    StatusCode checkUnique(String taskName, String taskId);

    /**
     * 新增升级任务
     *
     * @param taskVO            任务信息
     * @param isUpgradeNow      是否立即升级
     * @param deviceBindMap     升级设备绑定信息
     * @param currentLogInNames 操作人
     * @return string
     */
    String addUpgradeTask(UpgradeTaskAddVo taskVO, boolean isUpgradeNow, Map<String, Boolean> deviceBindMap,
            String currentLogInNames);

    /**
     * 编辑待升级任务信息
     *
     * @param upgradeTaskEditVo 升级任务信息
     * @return string
     */
    String editUpgradeTaskInfo(UpgradeTaskEditVo upgradeTaskEditVo);

    /**
     * 删除升级任务
     *
     * @param taskIds 勾选的升级任务ID
     * @return List<String>
     */
    List<String> deleteUpgradeTask(List<String> taskIds);

    /**
     * 条件查询升级任务列表
     *
     * @param upgradeTaskListVO 查询升级任务的参数
     * @return PageInfo<UpgradeTaskListInfoBean>
     */
    PageInfo<UpgradeTaskListInfoBean> selectUpgradeTaskList(UpgradeTaskListVo upgradeTaskListVO);

    /**
     * 根据任务ID查询任务详情
     *
     * @param taskId 升级任务ID
     * @return UpgradeTaskDetailBean
     */
    UpgradeTaskDetailBean selectTaskDetailById(String taskId);

    /**
     * 升级任务执行
     *
     * @param taskId  升级任务ID
     * @param isForce 是否强制执行
     * @return String
     */
    String executeUpgradeTask(String taskId, Boolean isForce) throws Exception;

    /**
     * 初始化升级任务
     */
    void initUpgradeTask();

    /**
     * 验证任务是否已结束
     *
     * @param taskId 任务ID
     * @param status 状态
     * @return boolean
     */
    boolean checkTaskWhetherEnd(String taskId, Integer status);

    /**
     * 根据任务ID查询升级任务设备信息
     *
     * @param taskId 升级任务ID
     * @return Map<String, String>
     */
    Map<String, String> selectUpgradeTaskDeviceInfoBeanById(String taskId);
}
