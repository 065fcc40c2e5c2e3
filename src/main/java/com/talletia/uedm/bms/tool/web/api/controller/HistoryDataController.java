/*
 * Serves historical measurement data under history-data: a paged list, an export written straight
 * to the servlet response, and a voltage and SOC curve. The list handler builds a
 * HistorySearchBean from the request VO the same way as the alarm and operation-record
 * controllers. The curve handler rejects mode 1 without a lastTime before asking
 * PointHistoryDataService for the curve.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.web.api.bean.HistoryDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.HistorySearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.HistoryDataRequestVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.VoltageSocCurveVo;
import com.talletia.uedm.bms.tool.web.api.service.HistoryDataService;
import com.talletia.uedm.bms.tool.web.api.service.PointHistoryDataService;
import com.talletia.uedm.bms.tool.web.common.enums.OrderEnum;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("history-data")
public class HistoryDataController {

    private static final Logger log = LoggerFactory.getLogger(HistoryDataController.class);

    @Resource
    private HistoryDataService historyDataService;

    @Resource
    private PointHistoryDataService pointHistoryDataService;

    @PostMapping("/list")
    @ApiOperation("查询历史数据列表")
    public BaseResult<PageVO<HistoryDataBean>> list(@RequestBody HistoryDataRequestVO historyDataRequestVO) {

        // Unlike the alarm list, this body is not @Validated, so no bean constraints are checked
        // before its fields are copied.
        OrderEnum orderEnum = OrderEnum.DESC;

        Integer orderEle = historyDataRequestVO.getOrderEle();
        if (null != orderEle) {
            // A null or 0 orderEle gives DESC; any other value, such as 1, gives ASC.
            orderEnum = orderEle == 0 ? OrderEnum.DESC : OrderEnum.ASC;
        }

        HistorySearchBean searchBean = new HistorySearchBean();
        searchBean.setCondition(historyDataRequestVO.getCondition());
        searchBean.setSortBy(historyDataRequestVO.getSortEle());
        searchBean.setOrderVal(orderEnum.getCode());
        searchBean.setPageNum(historyDataRequestVO.getPageNum());
        // pageSize is stored as maxSize, while the other fields keep their names.
        searchBean.setMaxSize(historyDataRequestVO.getPageSize());
        searchBean.setDeviceId(historyDataRequestVO.getDeviceId());

        PageVO<HistoryDataBean> pageVO = historyDataService.selectPage(searchBean);

        return BaseResult.success(pageVO);
    }

    @GetMapping("/export")
    @ApiOperation("导出历史数据")
    public void export(@RequestParam(value = "deviceId", required = false) String deviceId,
                       HttpServletResponse response) {
        // deviceId is optional on this export, so the service can receive null.
        historyDataService.export(deviceId, response);
    }


    @GetMapping("/voltage-soc")
    public BaseResult<VoltageSocCurveVo> voltageAndSocCurve(@RequestParam String deviceId,
                                                            @RequestParam Integer mode,
                                                            @RequestParam(required = false) String lastTime) {
        // Mode 1 with a null, empty or whitespace-only lastTime returns a parameter error. For
        // example, mode=1&lastTime= is rejected, while mode=0 with no lastTime goes through to the
        // service.
        if (mode == 1 && StringUtils.isBlank(lastTime)){
            return BaseResult.paramError();
        }
        // lastTime is forwarded as the raw string, and the service interprets its format.
        VoltageSocCurveVo vo = pointHistoryDataService.queryVoltageAndSocCurve(deviceId, mode, lastTime);
        return BaseResult.success(vo);
    }

}
