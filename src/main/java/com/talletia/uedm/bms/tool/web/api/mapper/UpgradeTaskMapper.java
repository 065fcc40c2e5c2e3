package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceLogInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskFileInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskListInfoBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskListVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * mybatis升级任务接口
 */
@Mapper
public interface UpgradeTaskMapper {

    /**
     * 检查任务名称
     *
     * @param id   任务id
     * @param name 任务名称
     * @return 重名任务
     */
    List<UpgradeTaskInfoBean> checkName(@Param("id") String id, @Param("name") String name);

    /** 根据fileId查询关联任务数量 */
    int selectCountByFileId(String id);

    /**
     * 任务-文件表插入或替换
     *
     * @param upgradeTaskFileInfoBeanList
     */
    void insertOrReplaceUpgradeTaskFileInfo(List<UpgradeTaskFileInfoBean> upgradeTaskFileInfoBeanList);

    /**
     * 任务-设备表插入或替换
     *
     * @param upgradeTaskDeviceInfoBeanList
     */
    void insertOrReplaceUpgradeTaskDeviceInfo(List<UpgradeTaskDeviceInfoBean> upgradeTaskDeviceInfoBeanList);

    /**
     * 任务表插入或替换
     *
     * @param upgradeTaskInfoBean 现场软件升级任务信息表-安装任务
     * @return void
     */
    void insertOrReplaceUpgradeTaskInfo(UpgradeTaskInfoBean upgradeTaskInfoBean);

    /**
     * 根据id查询任务基本信息
     *
     * @param id
     * @return com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskInfoBean
     */
    UpgradeTaskInfoBean selectUpgradeTaskInfoById(@Param("id") String id);

    /**
     * 修改上传任务
     *
     * @param updateParam
     * @return void
     */
    void updateUpgradeTaskInfo(UpgradeTaskInfoBean updateParam);

    void updateInitUpgradeTaskInfo(UpgradeTaskInfoBean initUpgradeTaskInfoBean);

    /**
     * 查询任务-文件关联表
     *
     * @param id
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskFileInfoBean>
     */
    List<UpgradeTaskFileInfoBean> selectUpgradeTaskFileInfoById(@Param("id") String id);

    /**
     * 查询任务-设备关联表
     *
     * @param id
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceInfoBean>
     */
    List<UpgradeTaskDeviceInfoBean> selectUpgradeTaskDeviceInfoBeanById(@Param("id") String id);

    /**
     * 查询任务-设备进度表
     *
     * @param id
     * @param deviceId
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceLogInfoBean>
     */
    List<UpgradeTaskDeviceLogInfoBean> selectUpgradeTaskDeviceLogInfo(@Param("id") String id, @Param("deviceId") String deviceId);

    /**
     * 任务-设备进度表插入
     *
     * @param iniUpgradeTaskDeviceLogInfoBean
     */
    void insertUpgradeTaskDeviceLogInfo(UpgradeTaskDeviceLogInfoBean iniUpgradeTaskDeviceLogInfoBean);

    /**
     * 修改任务-设备基本信息表状态
     *
     * @param id
     * @param deviceId
     * @param type
     * @param status
     * @return int
     */
    int updateUpgradeTaskDeviceInfoStatus(@Param("id") String id, @Param("deviceId") String deviceId, @Param("type") String type, @Param("status") String status);

    /**
     * 根据升级顺序列表修改任务-设备状态
     *
     * @param id
     * @param deviceId
     * @param sequenceList
     * @param status
     * @return int
     */
    int updateUpgradeTaskDeviceInfoStatusBySequenceList(@Param("id") String id, @Param("deviceId") String deviceId, @Param("list") List<Integer> sequenceList, @Param("status") String status);

    /**
     * 修改不在升级顺序列表中的任务-设备状态
     *
     * @param id
     * @param deviceId
     * @param sequenceList
     * @param status
     * @return int
     */
    int updateUpgradeTaskDeviceInfoStatusByNotSequenceList(@Param("id") String id, @Param("deviceId") String deviceId, @Param("list") List<Integer> sequenceList, @Param("status") String status);

    /**
     * 删除任务-文件关联表所有资源
     *
     * @param id
     */
    void deleteUpgradeTaskFileInfo(@Param("id") String id);

    /**
     * 删除任务-设备关联表所有信息
     *
     * @param id
     */
    void deleteUpgradeTaskDeviceInfo(@Param("id") String id);

    /**
     * 删除任务表信息
     *
     * @param id
     */
    void deleteUpgradeTaskInfo(@Param("id") String id);

    List<String> selectUpgradeingTaskNameByIds(List<String> ids);

    // 按照任务id批量删除安装任务基本信息
    void deleteTaskByIds(List<String> ids);

    // 批量删除安装任务-设备基本信息表
    void deleteTaskDeviceInfoByIds(List<String> ids);

    // 通过key进行模糊查询
    List<UpgradeTaskListInfoBean> getUpgradeTaskInfoByCondition(UpgradeTaskListVo iutlv);


    /**
     * 通过key与当前页码进行查询
     *
     * @param UpgradeTaskListVo
     * @return
     */
    List<UpgradeTaskListInfoBean> getUpgradeTaskListInfoByCondition(UpgradeTaskListVo UpgradeTaskListVo);


    /**
     * 查询任务-设备进度表
     *
     * @param id
     * @param deviceId
     * @return java.lang.String
     */
    String selectUpgradeTaskDeviceLog(@Param("id") String id, @Param("deviceId") String deviceId);


    /**
     * 批量插入或替换任务信息
     *
     * @param upgradeTaskListInfoBeans
     */
    void insertOrReplaceUpgradeTaskInfoByList(List<UpgradeTaskListInfoBean> upgradeTaskListInfoBeans);

    /**
     * 批量插入或替换任务-设备信息
     *
     * @param upgradeTaskDeviceInfoBeans
     */
    void insertOrReplaceUpgradeTaskDeviceInfoByList(List<UpgradeTaskDeviceInfoBean> upgradeTaskDeviceInfoBeans);


    /**
     * 批量插入或替换任务-设备进度信息
     *
     * @param upgradeTaskDeviceLogInfoBeans
     */
    void insertOrReplaceUpgradeTaskDeviceLogInfoByList(List<UpgradeTaskDeviceLogInfoBean> upgradeTaskDeviceLogInfoBeans);

    /**
     * 获取当前任务加入的设备数量
     *
     * @param id
     * @return
     */
    int selectDeviceCountById(String id);

    /**
     * 根据设备列表修改任务-设备状态
     *
     * @param id
     * @param deviceList
     * @param status
     * @return int
     */
    int updateUpgradeTaskDeviceInfoStatusByDeviceList(@Param("id") String id, @Param("list") List<String> deviceList, @Param("status") String status);

    /**
     * 批量删除文件关联表所有资源
     *
     * @param ids
     */
    void deleteTaskFileInfo(List<String> ids);

    /**
     * 批量删除进度表所有信息
     *
     * @param ids
     */
    void deleteTaskTaskDeviceLogInfo(List<String> ids);


    /**
     * Selects by the same three keys that updateUpgradeTaskDeviceInfoStatus updates by: id,
     * deviceId and type. Returns null when no row matches, and MyBatis throws if more than one row
     * matches.
     */
    UpgradeTaskDeviceInfoBean selectOneUpgradeTaskDeviceInfoBeanById(@Param("id") String id, @Param("deviceId")String deviceId, @Param("type")String type);
}
