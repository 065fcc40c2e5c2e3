/*
 * Exposes REST endpoints under upgrade-task for a name uniqueness check, add, edit, batch delete,
 * paged list, detail and execute of upgrade tasks. Each handler checks its input, hands the work
 * to UpgradeTaskService and wraps either the result or a StatusCode in a BaseResult. Add, edit,
 * delete and execute first read the caller's role from the login service's cached auth bean, and
 * they go on only for the admin or custom-manager role. Check, list and detail have no role check.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskListInfoBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskAddVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskEditVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeTaskListVo;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeTaskService;
import com.talletia.uedm.bms.tool.web.api.service.impl.LoginServiceImpl;
import com.talletia.uedm.bms.tool.web.common.enums.AuthCodeEnums;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("upgrade-task")
public class UpgradeTaskController {

    /**
     * Used only to read the current caller's role from its cached auth bean, and that role gates
     * the write and execute endpoints.
     */
    @Autowired
    private LoginServiceImpl loginService;

    @Autowired
    private UpgradeTaskService upgradeTaskService;

    @GetMapping("/check")
    @ApiOperation("升级任务唯一性校验")
    public BaseResult check(@RequestParam(value = "id", required = false) String id,
                            @RequestParam(value = "name") String name) {
        // id is optional, so it may reach checkUnique as null. The returned status code becomes
        // the whole response, with no data.
        StatusCode statusCode = upgradeTaskService.checkUnique(id, name);
        return BaseResult.of(statusCode);
    }

    @PostMapping("/add")
    @ApiOperation("升级任务新增")
    public BaseResult add(@Validated @RequestBody UpgradeTaskAddVo upgradeTaskAddVo) {
        // 判断用户角色，admin和custom_manager有权限新增
        String role = loginService.getCacheAuthBean().getRole();
        // Calling equals on the enum roles means a null role fails both tests and yields
        // UNAUTHORIZED instead of throwing.
        if (!AuthCodeEnums.ADMIN.getRole().equals(role) && !AuthCodeEnums.CUSTOM_MANAGER.getRole().equals(role)) {
            return BaseResult.of(StatusCode.UNAUTHORIZED);
        }
        // The service call takes fixed extra arguments here, and the id it returns becomes the
        // response data.
        String id = upgradeTaskService.addUpgradeTask(upgradeTaskAddVo, true, new HashMap<>(), "");
        return BaseResult.success(id);
    }

    @PostMapping("/edit")
    @ApiOperation("编辑升级任务信息")
    public BaseResult edit(@Validated @RequestBody UpgradeTaskEditVo upgradeTaskEditVo) {
        // 判断用户角色，admin和custom_manager有权限编辑
        String role = loginService.getCacheAuthBean().getRole();
        if (!AuthCodeEnums.ADMIN.getRole().equals(role) && !AuthCodeEnums.CUSTOM_MANAGER.getRole().equals(role)) {
            return BaseResult.of(StatusCode.UNAUTHORIZED);
        }
        // The body has already passed bean validation because of @Validated. Whatever string the
        // service returns is sent back as data.
        String data = upgradeTaskService.editUpgradeTaskInfo(upgradeTaskEditVo);
        return BaseResult.success(data);
    }


    @DeleteMapping
    @ApiOperation("批量删除升级任务")
    public BaseResult delete(@RequestBody List<String> ids) {
        // This check runs before the role check, so a null or empty id list gets ILLEGAL_PARAMS
        // even from a caller without the needed role.
        if (CollectionUtils.isEmpty(ids)) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }
        // 判断用户角色，admin和custom_manager有权限删除
        String role = loginService.getCacheAuthBean().getRole();
        if (!AuthCodeEnums.ADMIN.getRole().equals(role) && !AuthCodeEnums.CUSTOM_MANAGER.getRole().equals(role)) {
            return BaseResult.of(StatusCode.UNAUTHORIZED);
        }
        // The list of strings the service returns is passed back unchanged as the response data.
        List<String> data = upgradeTaskService.deleteUpgradeTask(ids);
        return BaseResult.success(data);
    }

    @PostMapping("/list")
    @ApiOperation("查询升级任务列表")
    public BaseResult selectUpgradeTaskList(@RequestBody UpgradeTaskListVo upgradeTaskListVo) {
        // Listing has no role check, so any caller with a non-null body gets the page from the
        // service.
        if (upgradeTaskListVo == null) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }
        PageInfo<UpgradeTaskListInfoBean> pageInfo = upgradeTaskService.selectUpgradeTaskList(upgradeTaskListVo);
        return BaseResult.success(pageInfo);
    }

    @GetMapping("/detail")
    @ApiOperation("查询升级任务详情")
    public BaseResult selectTaskDetailById(@RequestParam(value = "id") String id) {
        // isEmpty rejects null and the empty string but lets a whitespace-only id through to the
        // service.
        if (StringUtils.isEmpty(id)) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }
        UpgradeTaskDetailBean res = upgradeTaskService.selectTaskDetailById(id);
        return BaseResult.success(res);
    }

    @GetMapping("/execute")
    @ApiOperation("执行升级任务")
    public BaseResult execute(@Validated @RequestParam(value = "id") String id) throws Exception {
        // 判断用户角色，admin和custom_manager有权限执行升级任务
        String role = loginService.getCacheAuthBean().getRole();
        if (!AuthCodeEnums.ADMIN.getRole().equals(role) && !AuthCodeEnums.CUSTOM_MANAGER.getRole().equals(role)) {
            return BaseResult.of(StatusCode.UNAUTHORIZED);
        }
        // true is a fixed second argument. Any exception from the service propagates out of this
        // handler instead of becoming a status code.
        String data = upgradeTaskService.executeUpgradeTask(id, true);
        return BaseResult.success(data);
    }
}
