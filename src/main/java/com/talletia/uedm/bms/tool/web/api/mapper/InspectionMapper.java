/*
 * MyBatis mapper for inspection tasks. It covers the task record itself (create, edit, find by
 * name or id, status, progress, stop) and per-device status rows. It also covers result rows per
 * task: parameter check, parameter set, battery summary, single-cell voltage, battery alarm,
 * export results and upgrade details. It also covers item configuration and file info. Most result
 * reads filter by a task id plus a list of device ids. The batch deletes all take their ids under
 * the same name, "taskIds", so one list of task ids can be passed to each of them in turn.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattAlarmBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattAlarmPo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattDataAllBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattDataSingleBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionItemConfigBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterCheckBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterSetBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionResultMapperBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionUpgradeDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionXlsExportResultBean;
import com.talletia.uedm.bms.tool.web.api.bean.TaskDetailResultMapperBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * mybatis操作数据库接口
 */
@Mapper
public interface InspectionMapper {

    /**
     * 查询扩容巡检结果（无排序版本）
     * @param name
     * @param status
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionResultMapperBean>
     */
    List<InspectionResultMapperBean> getNoOrderResult(@Param("name") String name, @Param("status") List<String> status);

    /**
     * 查询扩容巡检结果记录（有排序版本）
     * @param name
     * @param status
     * @param sortField
     * @param sortOrder
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionResultMapperBean>
     */
    List<InspectionResultMapperBean> getOrderResult(@Param("name") String name, @Param("status") List<String> status, @Param("sortBy") String sortField, @Param("order") String sortOrder);

    /**
     * 批量插入巡检设备列表
     * @param bmsList
     * @return int
     */
    int insertInspectionDeviceStatus(List<InspectionDeviceStatusBO> bmsList);

    /**
     * 插入电池总电压异常
     * @param inspectionBattAlarmBean
     * @return int
     */
    int insertBattAlarm(InspectionBattAlarmBean inspectionBattAlarmBean);

    /**
     * 根据条件查询巡检任务信息
     * @param taskId
     * @param item
     * @param deviceId
     * @return com.talletia.uedm.bms.tool.web.api.bean.InspectionDeviceStatusBO
     */
    InspectionDeviceStatusBO findDeviceStatusByCondition(@Param("taskId") String taskId, @Param("item") Integer item, @Param("deviceId") String deviceId);

    /**
     * 查询任务详情
     * @param id
     * @return com.talletia.uedm.bms.tool.web.api.bean.TaskDetailResultMapperBean
     */
    TaskDetailResultMapperBean selectDetailResultMapper(@Param("id") String id);

    /**
     * 批量插入电池系统汇总信息列表
     * @param batteryAll
     * @return int
     */
    int insertInspectionBattDataAll(List<InspectionBattDataAllBean> batteryAll);

    /**
     * 批量插入单体巡检电压数据
     * @param batteryData
     * @return int
     */
    int insertInspectionBattDataSingle(List<InspectionBattDataSingleBean> batteryData);

    /**
     * 查询参数点检数据
     * @param taskId
     * @param deviceIds
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterCheckBean>
     */
    List<InspectionParameterCheckBean> selectInspectionParameterCheck(@Param("taskId") String taskId, @Param("deviceIds") List<String> deviceIds);

    /**
     * 查询参数设置数据
     * @param taskId
     * @param deviceIds
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterSetBean>
     */
    List<InspectionParameterSetBean> selectInspectionParameterSet(@Param("taskId") String taskId, @Param("deviceIds") List<String> deviceIds);

    /**
     * 查询电池系统汇总信息
     * @param taskId
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionBattDataAllBean>
     */
    List<InspectionBattDataAllBean> selectInspectionBattDataAll(@Param("taskId") String taskId);

    /**
     * 查询单体巡检电压数据列表
     * @param taskId
     * @param deviceIds
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionBattDataSingleBean>
     */
    List<InspectionBattDataSingleBean> selectBattDataSingle(@Param("taskId") String taskId, @Param("deviceIds") List<String> deviceIds);

    /**
     * 查询电池总电压异常
     * @param taskId
     * @param deviceIds
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionBattAlarmBean>
     */
    List<InspectionBattAlarmBean> selectInspectionBattAlarm(@Param("taskId") String taskId, @Param("deviceIds") List<String> deviceIds);

    /**
     * 查询结果导出数据
     * @param taskId
     * @param type
     * @param deviceIds
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionXlsExportResultBean>
     */
    List<InspectionXlsExportResultBean> selectXlsExportResult(
            @Param("taskId") String taskId,
            @Param("type") String type,
            @Param("deviceIds") List<String> deviceIds);

    /**根据名称查找任务
     * @param name
     * @return com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskBean
     */
    InspectionTaskBean selectByName(String name);

    /**插入任务实例
     * @param inspectionTaskBean
     * @return void
     */
    void addTask(InspectionTaskBean inspectionTaskBean);

    /**查询巡检项目配置
     * @param inspectionItems
     * @param parameter
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionItemConfigBean>
     */
    List<InspectionItemConfigBean> selectConfig(@Param("inspectionItem") List<Integer> inspectionItems, @Param("parameterId") List<String> parameter);

    /**
     * 根据指定id列表和巡检id查询巡检结果
     * @param taskId
     * @param deviceIds
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionBattAlarmPo>
     */
    List<InspectionBattAlarmPo> selectBattAlarmResult(@Param("taskId") String taskId, @Param("deviceIds") List<String> deviceIds);

    /**更新扩容巡检任务名称和描述
     * @param inspectionTaskBean
     * @return void
     */
    void editTask(InspectionTaskBean inspectionTaskBean);

    /**模糊查询之前检查任务是否有重名
     * @param name
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskBean>
     */
    List<InspectionTaskBean> checkSelectByName(String name);

    /**
     * 查询单台电池任务状态
     * @param id
     * @return java.lang.String
     */
    String selectStatusByTaskId(@Param("id") String id);

    /**
     * 插入或更新导出结果数据
     * @param inspectionXlsExportResultBeans
     * @return int
     */
    int insertOrUpdateRealTimeData(InspectionXlsExportResultBean inspectionXlsExportResultBeans);

    /**
     * 查询扩容巡检进度
     * @param id
     * @return java.lang.String
     */
    String selectPogressById(@Param("id") String id);

    /**
     * 查询扩容巡检状态
     * @param id
     * @return java.lang.String
     */
    String selectStatus(@Param("id") String id);

    /**
     * The argument is bound under the name "taskId", while selectByTaskId binds its argument as
     * "id", so each statement must use its own placeholder name. A single-object return gives null
     * when no row matches, and MyBatis throws if more than one row comes back.
     */
    InspectionTaskBean selectById(@Param("taskId") String taskId);

    /**
     * The time arrives as a String, so the caller decides its format. The int is the affected row
     * count, so 0 means no task matched the id.
     */
    int updateTaskStatus(@Param("id") String taskId,
                         @Param("status") String status,
                         @Param("currentTime") String currentTime);

    /**
     * Progress is written as a String, matching the String that selectPogressById returns. The int
     * is the affected row count.
     */
    int updateTaskProgress(@Param("id") String taskId, @Param("progress") String progress);

    void deleteInspectionDeviceStatusByTaskId(String id);

    /**
     * The status is bound as "newStatus", not "status" as in updateTaskStatus. Being void, the
     * method gives the caller no way to tell whether any row changed.
     */
    void updateInspectingStatusById(@Param("id") String id,
                                    @Param("newStatus") String status,
                                    @Param("currentTime") String currentTime);


    /**
     * 更新原因处理办法字段
     * @param inspectionBattAlarmPo
     */
    void updateAlarmReasonMeasure(InspectionBattAlarmPo inspectionBattAlarmPo);

    /**
     * This takes the same bound names as updateInspectingStatusById (id, newStatus, currentTime).
     * It also returns nothing, so a call that matches no row goes unnoticed.
     */
    void updateOtherStatusById(@Param("id") String id,
                               @Param("newStatus") String status,
                               @Param("currentTime") String currentTime);

    /**
     * The task id is bound here as "id", unlike selectById, which uses "taskId". A missing row
     * returns null.
     */
    InspectionTaskBean selectByTaskId(@Param("id") String taskId);

    /**
     * This is the list form of deleteInspectionDeviceStatusByTaskId, with the ids bound as
     * "taskIds".
     */
    void deleteInspectionDeviceStatusByIdList(@Param("taskIds") List<String> inspectionIds);


    /**删除巡检任务
     * @param ids
     */
    void deleteInspectionTask(@Param("taskIds") List<String> ids);

    /**
     * The task id list is bound as "taskIds", the same name every batch delete in this mapper
     * uses.
     */
    void deleteInspectionParamCheck(@Param("taskIds") List<String> inspectionIds);

    /**
     * This takes the same "taskIds" list as the other batch deletes and reports no row count.
     */
    void deleteInspectionParamSet(@Param("taskIds") List<String> inspectionIds);

    /**
     * This removes battery summary rows for the listed task ids, bound as "taskIds".
     */
    void deleteInspectionBattDataAll(@Param("taskIds") List<String> inspectionIds);

    /**
     * This removes single-cell voltage rows for the listed task ids, bound as "taskIds".
     */
    void deleteInspectionBattDataSingle(@Param("taskIds") List<String> inspectionIds);

    /**
     * This removes battery alarm rows for the listed task ids, bound as "taskIds".
     */
    void deleteInspectionBattAlarm(@Param("taskIds") List<String> inspectionIds);

    /**
     * This removes export result rows for the listed task ids, bound as "taskIds".
     */
    void deleteInspectionXlsExportResult(@Param("taskIds") List<String> inspectionIds);

    /**
     * 根据巡检id列表删除资源文件
     * @param inspectionIds
     */
    void deleteFileInfoByTaskId(@Param("taskIds") List<String> inspectionIds);

    /**
     * 更新巡检任务状态至停止
     * @param currentTime
     */
    void updateTaskStatusStop(@Param("currentTime") String currentTime);

    /**
     * 插入检查项目表
     * @param inspectionItemConfigBeans
     */
    void insertInspectionItemConfig(List<InspectionItemConfigBean> inspectionItemConfigBeans);

    /**
     * 根据taskid查询所有软件信息
     */
    List<InspectionUpgradeDetailBean> selectUpgradeDetails(@Param("taskId") String taskId, @Param("deviceIds") List<String> deviceIds);

    /**
     * 根据id查询文件信息
     *
     * @param upgradeFileId
     * @return
     */
    FileInfoVo selectFileInfoById(String upgradeFileId);

    /**
     * 批量查询关联任务id
     * @param taskIdList
     * @return
     */
    List<String> selectUpgradeTaskIds(@Param("taskIds") List<String> taskIdList);

    /**
     * This takes the same "taskIds" binding as the other batch deletes.
     */
    void deleteInspectionTaskDetail(@Param("taskIds")List<String> inspectionIds);

    /**
     * Both values are bound by name, id and upgradeTaskId. Being void, it does not report whether
     * the id matched a task.
     */
    void updateUpgradeTaskId(@Param("id") String taskId, @Param("upgradeTaskId") String upgradeTaskId);

    /**
     * The bean itself is the parameter object, so the statement reads its properties by property
     * name. Its field values are the only filter inputs.
     */
    List<InspectionDeviceStatusBO> selectDeviceStatusList(InspectionDeviceStatusBO bo);
}
