/*
 * Provides paged listing and export of a device's historical alarms under history-alarm. The list
 * handler turns the validated request VO into a HistorySearchBean, converting the numeric sort
 * direction into an OrderEnum code, and passes it to HistoryAlarmService.selectPage. Export passes
 * the device, an optional filter and the servlet response to the service, which writes the output
 * itself.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.web.api.bean.HistoryAlarmBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.HistoryDataRequestVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.service.HistoryAlarmService;
import com.talletia.uedm.bms.tool.web.common.enums.OrderEnum;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("history-alarm")
public class HistoryAlarmController {

    private static final Logger log = LoggerFactory.getLogger(HistoryAlarmController.class);

    @Autowired
    private HistoryAlarmService historyAlarmService;

    @PostMapping("/list")
    @ApiOperation("查询历史告警列表")
    public BaseResult<PageVO<HistoryAlarmBean>> list(@Validated @RequestBody HistoryDataRequestVO requestVO) {
        // Descending is the default and applies whenever orderEle is absent.
        OrderEnum orderEnum = OrderEnum.DESC;
        Integer orderEle = requestVO.getOrderEle();
        if (null != orderEle) {
            // Only 0 means descending; any other number, such as 1 or 5, switches to ascending.
            // The Integer is unboxed only after the null check above.
            orderEnum = orderEle == 0 ? OrderEnum.DESC: OrderEnum.ASC;
        }

        HistorySearchBean searchBean = new HistorySearchBean();
        searchBean.setCondition(requestVO.getCondition());
        searchBean.setSortBy(requestVO.getSortEle());
        searchBean.setOrderVal(orderEnum.getCode());
        searchBean.setPageNum(requestVO.getPageNum());
        // The request's pageSize is stored as maxSize, and sortEle is passed on unchecked as the
        // sort key.
        searchBean.setMaxSize(requestVO.getPageSize());
        searchBean.setDeviceId(requestVO.getDeviceId());

        PageVO<HistoryAlarmBean> pageVO = historyAlarmService.selectPage(searchBean);

        return BaseResult.success(pageVO);
    }


    @GetMapping("/export")
    @ApiOperation("导出历史告警")
    public void export(@RequestParam(value = "condition", required = false) String condition,
                       @RequestParam("deviceId") String deviceId,
                       HttpServletResponse response) {
        // condition may be null because it is optional, while deviceId is required. The service
        // takes deviceId first, the reverse of the parameter order above.
        historyAlarmService.export(deviceId, condition, response);
    }

}
