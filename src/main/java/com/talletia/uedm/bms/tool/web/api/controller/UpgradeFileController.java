/*
 * Manages upgrade files through create, uniqueness check, paged list, detail, edit, batch delete,
 * import and export endpoints, each delegating to UpgradeFileService. Write access is gated on the
 * role in loginService's cached auth bean. Add and edit require exactly the ADMIN role, delete
 * refuses only the NONE role, and the other endpoints do no role check. Imports must arrive as a
 * non-empty multipart part named "upgradeFile" whose name ends in ".upgrade".
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileListBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.PageVO;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileAddVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileCheckVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileEditVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileListVo;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService;
import com.talletia.uedm.bms.tool.web.api.service.impl.LoginServiceImpl;
import com.talletia.uedm.bms.tool.web.common.enums.AuthCodeEnums;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("upgrade-file")
public class UpgradeFileController {
    private static final Logger log = LoggerFactory.getLogger(UpgradeFileController.class);

    @Autowired
    private LoginServiceImpl loginService;

    @Autowired
    private UpgradeFileService upgradeFileService;

    @PostMapping("/check")
    @ApiOperation("升级文件唯一性校验")
    public BaseResult check(@RequestBody UpgradeFileCheckVo upgradeFileCheckVo) {
        // The uniqueness verdict travels as the status code of the result, not as data.
        StatusCode statusCode = upgradeFileService.checkUnique(upgradeFileCheckVo);
        return BaseResult.of(statusCode);
    }

    @PostMapping("/add")
    @ApiOperation("升级文件新增")
    public BaseResult add(@Validated @RequestBody UpgradeFileAddVo upgradeFileAddVo) {
        // The ADMIN constant is on the left of equals, so a null role on the cached bean compares
        // unequal and gets UNAUTHORIZED.
        if (!AuthCodeEnums.ADMIN.getRole().equals(loginService.getCacheAuthBean().getRole())) {
            return BaseResult.of(StatusCode.UNAUTHORIZED);
        }

        StatusCode statusCode = upgradeFileService.addUpgradeFile(upgradeFileAddVo);
        return BaseResult.of(statusCode);
    }

    @PostMapping("/list")
    @ApiOperation("升级文件列表查询")
    public BaseResult<PageVO<UpgradeFileListBean>> list(@RequestBody UpgradeFileListVo upgradeFileListVo) {
        PageInfo<UpgradeFileListBean> result = upgradeFileService.selectUpgradeFileListByCondition(upgradeFileListVo);
        // The PageInfo is reduced to its total count and the current page's rows for the client.
        return BaseResult.success(new PageVO<>(result.getTotal(), result.getList()));
    }

    @GetMapping("/detail")
    @ApiOperation("升级文件详情")
    public BaseResult detail(@RequestParam String id) {
        UpgradeFileBean upgradeFileBean = upgradeFileService.getUpgradeFileDetailById(id);
        return BaseResult.success(upgradeFileBean);
    }

    @PostMapping("/edit")
    @ApiOperation("编辑升级文件信息")
    public BaseResult edit(@Validated @RequestBody UpgradeFileEditVo upgradeFileEditVo) {

        // Same ADMIN-only gate as add: any other role, including a null one, is refused.
        if (!AuthCodeEnums.ADMIN.getRole().equals(loginService.getCacheAuthBean().getRole())) {
            return BaseResult.of(StatusCode.UNAUTHORIZED);
        }

        StatusCode statusCode = upgradeFileService.editUpgradeFileInfo(upgradeFileEditVo);
        return BaseResult.of(statusCode);
    }

    @DeleteMapping
    @ApiOperation("批量删除升级文件信息")
    public BaseResult delete(@RequestBody List<String> ids) {
        // Only the NONE role is refused here, so every other role, not just ADMIN, may delete.
        if (AuthCodeEnums.NONE.getRole().equals(loginService.getCacheAuthBean().getRole())) {
            return BaseResult.of(StatusCode.UNAUTHORIZED);
        }
        // The service's list of strings is returned as the result data unchanged.
        List<String> data = upgradeFileService.deleteUpgradeFileInfoList(ids);
        return BaseResult.success(data);
    }

    @PostMapping(value = "/import")
    @ApiOperation("文件创建-导入")
    public BaseResult addByImportFile(@RequestPart(value = "upgradeFile") MultipartFile upgradeFile) throws IOException {
        // A missing part or a zero-byte file is rejected before any name check.
        if (upgradeFile == null || upgradeFile.isEmpty()) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }

        // The suffix check is case-sensitive: "a.upgrade" passes but "a.UPGRADE" is rejected as
        // FILE_TYPE_ERROR.
        if (!upgradeFile.getOriginalFilename().endsWith(".upgrade")) {
            return BaseResult.of(StatusCode.FILE_TYPE_ERROR);
        }

        List<String> resultList = upgradeFileService.importFile(upgradeFile);
        return BaseResult.success(resultList);
    }

    @PostMapping("/export")
    @ApiOperation("文件导出")
    public void export(@RequestBody List<String> ids, HttpServletResponse response) throws IOException {
        // The id list is passed on unchecked, and the service writes the file to the response; the
        // method returns nothing.
        upgradeFileService.export(ids, response);
    }
}
