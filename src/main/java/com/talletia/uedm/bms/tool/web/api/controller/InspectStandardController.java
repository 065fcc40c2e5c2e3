/*
 * Exposes HTTP endpoints under inspect-standard to check names, read templates for a BMS version,
 * and save, edit, list, export, import, check and delete inspection standards. Each handler does
 * at most light checks on its input, such as blank strings, a known BmsVersion value or optional
 * paging fields, then delegates to InspectStandardService and wraps the outcome in BaseResult.
 * Some handlers turn a BusinessException, or any Exception, into a failed result, while the others
 * let exceptions propagate. The list endpoint applies paging to the list only after the service
 * has returned it.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandard;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardDetail;
import com.talletia.uedm.bms.tool.web.api.bean.InspectStandardTemplateMpBean;
import com.talletia.uedm.bms.tool.web.api.bean.StandardCheckBean;
import com.talletia.uedm.bms.tool.web.api.bean.StandardListBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.SaveInspectStandardVo;
import com.talletia.uedm.bms.tool.web.api.service.InspectStandardService;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;
import com.talletia.uedm.bms.tool.web.util.PageUtil;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("inspect-standard")
public class InspectStandardController {

    private static final Logger log = LoggerFactory.getLogger(InspectStandardController.class);

    @Autowired
    private InspectStandardService inspectStandardService;

    @ApiOperation(value = "重名校验")
    @GetMapping("check-name")
    public BaseResult<Object> checkName(@RequestParam("standName") String standName) {
        if (StringUtils.isBlank(standName)) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }
        StatusCode statusCode = inspectStandardService.checkName(standName);
        return BaseResult.of(statusCode);
    }

    @ApiOperation(value = "获取标准模板信息")
    @GetMapping("get-standard-template")
    public BaseResult<Object> getStandardTemplate(@RequestParam("bmsVersion") String bmsVersion) {
        if (StringUtils.isBlank(bmsVersion)) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }
        boolean validateVersion = false;
        // Linear scan over every BmsVersion constant using a case-sensitive equals against
        // getVersion, so a value that differs only in letter case counts as unknown and is
        // answered with ILLEGAL_PARAMS.
        for (BmsVersion versionEnum : BmsVersion.values()) {
            if (bmsVersion.equals(versionEnum.getVersion())) {
                validateVersion = true;
                break;
            }
        }
        if (!validateVersion) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }
        List<InspectStandardTemplateMpBean> datas = inspectStandardService.getStandardTemplate(bmsVersion);
        // The total is the size of the returned list, so the client receives every template as a
        // single page.
        PageVO<InspectStandardTemplateMpBean> pageVO = new PageVO<>(datas.size(), datas);
        return BaseResult.success(pageVO);
    }

    @PostMapping("/save")
    @ApiOperation(value = "保存巡检标准")
    public BaseResult saveInspectStandard(@RequestBody SaveInspectStandardVo saveInspectStandardVo) {
        inspectStandardService.saveInspectStandard(saveInspectStandardVo);
        return BaseResult.success();
    }

    @PostMapping("/edit")
    @ApiOperation(value = "编辑巡检标准")
    public BaseResult editInspectStandard(@RequestBody SaveInspectStandardVo saveInspectStandardVo) {
        // The list of strings produced by the service is passed back unchanged as the response
        // data.
        List<String> list = inspectStandardService.editInspectStandard(saveInspectStandardVo);
        return BaseResult.success(list);

    }

    @GetMapping("/export")
    @ApiOperation(value = "导出单个巡检标准列表")
    public void export(@RequestParam("id") String id, HttpServletResponse response) {
        inspectStandardService.export(id, response);
    }

    @RequestMapping(path = "list", method = RequestMethod.POST)
    public BaseResult<PageVO<InspectStandard>> standardList(@RequestBody StandardListBean bean) {
        log.info("InspectStandardController StandardListBean ={}", bean);
        try {
            List<InspectStandard> list = inspectStandardService.getInspectStandard(bean);
            // The total is taken before paging, so it counts every matching standard, not only
            // those on the requested page.
            int total = list.size();
            // If either pageNo or pageSize is missing, paging is skipped and the whole list is
            // returned.
            if (bean.getPageNo() == null || bean.getPageSize() == null) {
                return BaseResult.success(new PageVO<>(total, list));
            }
            list = PageUtil.getPageList(list, bean.getPageNo(), bean.getPageSize());
            return BaseResult.success(new PageVO<>(total, list));
        } catch (BusinessException e) {
            log.error("standardList error", e);
            return BaseResult.failed();
        }
    }

    @RequestMapping(path = "get-standard-by-id", method = RequestMethod.GET)
    public BaseResult<InspectStandardDetail> getStandardById(@RequestParam String id) {
        try {
            InspectStandardDetail inspectStandardDetail = inspectStandardService.getStandardById(id);
            return BaseResult.success(inspectStandardDetail);
        } catch (BusinessException e) {
            log.error("getStandardById error", e);
            return BaseResult.failed();
        }
    }

    @PostMapping("/import")
    @ResponseBody
    public BaseResult importExcel(@RequestParam("standName") String standName, MultipartFile file) {
        try {
            return inspectStandardService.importExcel(standName, file);
        } catch (Exception e) {
            return BaseResult.failed(e.getMessage());
        }
    }

    @ApiOperation(value = "删除巡检标准")
    @DeleteMapping("/")
    public BaseResult deleteByIds(@RequestBody List<String> ids) {
        log.info("ids: {}", ids);
        List<String> result = inspectStandardService.deleteByIds(ids);
        return BaseResult.success(result);
    }

    @PostMapping("/check")
    @ResponseBody
    public BaseResult checkStandardTask(@RequestBody StandardCheckBean standardCheckBean) {
        try {
            List<String> result = inspectStandardService.checkStandardTask(standardCheckBean);
            return BaseResult.success(result);
        } catch (Exception e) {
            log.error("getStandardById checkStandardTask", e);
            return BaseResult.failed(e.getMessage());
        }
    }

}
