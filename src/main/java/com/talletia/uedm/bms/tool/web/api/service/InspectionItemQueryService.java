package com.talletia.uedm.bms.tool.web.api.service;

import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionBattAlarmPo;
import com.talletia.uedm.bms.tool.web.api.bean.VersionUpgradeStatisticsBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemBaseVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemDetailMultiDeviceVo;

import java.util.List;

/**
 * 巡检项目
 *
 */
public interface InspectionItemQueryService {

    /**
     * 参数核对
     */
    PageInfo<InspectionItemBaseVO> parameterCheck(InspectionItemDetailMultiDeviceVo inspectionItemDetailMultiDeviceVo);

    /**
     * 参数设置
     */
    PageInfo<InspectionItemBaseVO> parameterSet(InspectionItemDetailMultiDeviceVo inspectionItemDetailMultiDeviceVo);

    /**
     * 单体均衡充放电统计
     */
    List<InspectionItemBaseVO> batteryAll(InspectionItemDetailMultiDeviceVo inspectionItemDetailMultiDeviceVo);

    /**
     * 单体异常汇总
     */
    List<InspectionItemBaseVO> batterySingle(InspectionItemDetailMultiDeviceVo inspectionItemDetailMultiDeviceVo);

    /**
     * 电池告警分析
     */
    PageInfo<InspectionItemBaseVO> batteryAlarmAnalyse(InspectionItemDetailMultiDeviceVo inspectionItemDetailMultiDeviceVo);

    /**
     * 电池告警分析 -> 原因说明
     */
    boolean updateAlarmReasonMeasure(InspectionBattAlarmPo inspectionBattAlarmPo);

    /**
     * 实时参数导出
     */
    PageInfo<InspectionItemBaseVO> realtimeExport(InspectionItemDetailMultiDeviceVo inspectionItemDetailMultiDeviceVo);

    /**
     * 历史参数导出
     */
    PageInfo<InspectionItemBaseVO> historicExport(InspectionItemDetailMultiDeviceVo inspectionItemDetailMultiDeviceVo);

    /**
     * 版本升级-检测
     */
    PageInfo<InspectionItemBaseVO> versionUpgradeDetection(InspectionItemDetailMultiDeviceVo inspectionItemDetailMultiDeviceVo);

    /**
     * 版本升级-根据版本聚合后的统计信息
     */
    VersionUpgradeStatisticsBean versionUpgradeStatistics(InspectionItemDetailMultiDeviceVo inspectionItemDetailMultiDeviceVo);
}
