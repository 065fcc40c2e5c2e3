/*
 * Exposes one GET endpoint under alarm-suggestion. It passes the request's mpId to
 * AlarmSuggestionService and wraps the returned suggestion text in a successful BaseResult.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.web.api.service.AlarmSuggestionService;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("alarm-suggestion")
public class AlarmSuggestionController {
    private static final Logger log = LoggerFactory.getLogger(AlarmSuggestionController.class);

    @Autowired
    private AlarmSuggestionService alarmSuggestionService;

    @GetMapping("/")
    @ApiOperation("查询告警处理建议")
    public BaseResult selectAlarmSuggestion (String acceptLanguage, String mpId) {
        String alarmSuggestion = alarmSuggestionService.getAlarmSuggestion(mpId );
        return BaseResult.success(alarmSuggestion);
    }
}
