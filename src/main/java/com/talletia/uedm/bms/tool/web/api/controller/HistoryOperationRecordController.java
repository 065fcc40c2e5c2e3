/*
 * Lists and exports a device's historical operation records under history-operation-record. The
 * list handler maps the request VO into a HistorySearchBean, with descending order by default and
 * pageSize stored as maxSize, and returns the page from HistoryOperationRecordService. Export
 * passes deviceId, an optional content condition and the servlet response to the service, which
 * writes the output.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.web.api.bean.HistoryOperationRecordVo;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.HistoryDataRequestVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.service.HistoryOperationRecordService;
import com.talletia.uedm.bms.tool.web.common.enums.OrderEnum;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("history-operation-record")
public class HistoryOperationRecordController {

    private static final Logger log = LoggerFactory.getLogger(HistoryOperationRecordController.class);

    @Autowired
    private HistoryOperationRecordService historyOperationRecordService;

    /**
    * @description: 前端传入查询条件获取操作记录对象列表
    * @param requestVO 请求对象
    */
    @PostMapping("/list")
    @ApiOperation("查询历史操作记录列表")
    public BaseResult<PageVO<HistoryOperationRecordVo>> list(@RequestBody HistoryDataRequestVO requestVO) {
        // Descending applies when orderEle is absent.
        OrderEnum orderEnum = OrderEnum.DESC;

        Integer orderEle = requestVO.getOrderEle();
        if (null != orderEle) {
            // An orderEle of 0 keeps descending; any other non-null number, such as 2, selects
            // ascending.
            orderEnum = orderEle == 0 ? OrderEnum.DESC : OrderEnum.ASC;
        }

        HistorySearchBean searchBean = new HistorySearchBean();
        searchBean.setCondition(requestVO.getCondition());
        searchBean.setSortBy(requestVO.getSortEle());
        searchBean.setOrderVal(orderEnum.getCode());
        searchBean.setPageNum(requestVO.getPageNum());
        searchBean.setMaxSize(requestVO.getPageSize());
        // Fields are copied without checks because the body is not @Validated, so page bounds and
        // the sort key are left to the service.
        searchBean.setDeviceId(requestVO.getDeviceId());

        // The service returns the page object that becomes the success payload.
        PageVO<HistoryOperationRecordVo> pageVO = historyOperationRecordService.selectPage(searchBean);

        return BaseResult.success(pageVO);
    }

    /**
    * @description: 导出历史操作记录
    * @param deviceId 设备Id
    * @param condition 操作内容查询条件
    */
    @GetMapping("/export")
    @ApiOperation("导出历史操作记录列表")
    public void export(@RequestParam("deviceId") String deviceId,
                       @RequestParam(value = "condition", required = false) String condition,
                       HttpServletResponse response){

        // Nothing is returned here, because the service fills the response itself. condition is
        // null when the client omits it.
        historyOperationRecordService.export(deviceId, condition, response);

    }
}
