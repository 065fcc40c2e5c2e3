/*
 * Declares inspection task operations: add, edit, change status, fetch info and detail, list by
 * selection criteria, and check name uniqueness. It also covers deleting tasks or their results by
 * id list, paging item details, exporting to a response, and version-upgrade statistics with an
 * upgrade task id lookup per task.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionResultBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionSelectBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionTaskBean;
import com.talletia.uedm.bms.tool.web.api.bean.VersionUpgradeStatisticsBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemBaseVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionItemDetailVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.InspectionTaskVO;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface InspectionService {

    PageInfo<InspectionItemBaseVO> inspectionItemDetail(InspectionItemDetailVo inspectionItemDetailVo);

    /**
     * Returns a boxed Boolean, which can be null by type, while deleteInspectionResult below takes
     * the same kind of id list and returns nothing.
     */
    Boolean deleteByIdList(List<String> idList);

    void deleteInspectionResult(List<String> idList);

    List<InspectionResultBean> getTaskList(InspectionSelectBean selectBean);

    void addInspectionTask(InspectionTaskVO inspectionTaskVo);

    InspectionTaskBean editInspectionTask(InspectionTaskVO inspectionTaskVo);

    /**
     * Takes both a task id and a task name and returns a primitive boolean, so there is no null
     * result to guard against.
     */
    boolean isTaskNameUnique(String taskId, String taskName);

    InspectionDetailBean getDetailInfo(String taskId);

    void changeStatus(String id, String status);

    InspectionTaskVO getTaskInfo(String taskId);

    /**
     * Declares IOException, so callers must handle write failures while the export fills the
     * response.
     */
    void export(String inspectionTaskId, HttpServletResponse response) throws IOException;

    VersionUpgradeStatisticsBean versionUpgradeStatistics(String taskId);

    String selectUpgradeTaskId(String taskId);
}
