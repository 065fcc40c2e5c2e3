/*
 * Exposes endpoints under measure-point to list parameter settings for a device and group, and to
 * import an Excel file through MeasurePointService. Import failures of any kind are returned as a
 * failed result that carries the exception message.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingVo;
import com.talletia.uedm.bms.tool.web.api.service.MeasurePointService;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("measure-point")
public class MeasurePointController {

    private static final Logger log = LoggerFactory.getLogger(MeasurePointController.class);

    @Autowired
    private MeasurePointService measurePointService;


    @GetMapping("/list")
    @ApiOperation("查询参数列表")
    public BaseResult list(@RequestParam("group") String group,
                           @RequestParam("deviceId") String deviceId) {
        // The service takes deviceId first and group second, the reverse of the order of the
        // request parameters.
        List<ParamSettingVo> list = measurePointService.list(deviceId, group);
        return BaseResult.success(list);
    }

    @PostMapping(value = "/import")
    @ResponseBody
    public BaseResult importExcel(@RequestParam("file") MultipartFile file) {
        try {
            // Success means only that importExcel returned without throwing. Any exception is
            // reported with its message.
            measurePointService.importExcel(file);
            return BaseResult.success();
        } catch (Exception e) {
            return BaseResult.failed(e.getMessage());
        }
    }


}
