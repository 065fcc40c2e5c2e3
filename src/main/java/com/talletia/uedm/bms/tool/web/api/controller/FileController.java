/*
 * Handles upgrade package files under file. Download writes a stored file, chosen by id, into the
 * servlet response; upload accepts a multipart part named upgradeFile. Upload checks, in order,
 * that the part is non-empty, that the extension is allowed, and that the configured role is
 * administrator. The first failing check's status code is returned before FileService sees the
 * file, and only when all three pass is the file stored and the service's result bean returned.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.web.api.bean.UploadFileResBean;
import com.talletia.uedm.bms.tool.web.api.service.FileService;
import com.talletia.uedm.bms.tool.web.common.enums.AuthCodeEnums;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("file")
public class FileController {

    private static final Logger log = LoggerFactory.getLogger(FileController.class);

    /**
     * Allowed upload extensions. Matching is case-sensitive, so firmware.bin and firmware.BIN
     * pass, firmware.Bin fails, and .hex passes only in lower case.
     */
    private static final String LOWER_SUFFIX = ".bin";

    private static final String UPPER_SUFFIX = ".BIN";

    private static final String HEX_SUFFIX = ".hex";

    @Autowired
    private FileService fileService;

    @Autowired
    private BmsToolConfiguration bmsToolConfiguration;

    /**
    * @description: 下载升级包
    * @param fileId 文件Id
    */
    @GetMapping("/download")
    @ApiOperation("文件下载")
    public void downloadFile(@RequestParam("fileId") String fileId, HttpServletResponse response){
        // The method returns void, so the service itself writes the file content and any headers
        // into the response.
        fileService.downloadFile(fileId, response);
    }

    /**
    * @description: 上传文件
    * @param upgradeFile 升级文件
    */
    @PostMapping("/upload")
    @ApiOperation("升级包上传")
    public BaseResult uploadFile(@RequestPart("upgradeFile") MultipartFile upgradeFile){

        //参数检测
        if (upgradeFile == null || upgradeFile.isEmpty()) {
            return BaseResult.of(StatusCode.ILLEGAL_PARAMS);
        }

        //文件格式检测
        String filename = upgradeFile.getOriginalFilename();

        // The format check runs before the role check, so a non-administrator uploading
        // firmware.zip gets FILE_TYPE_ERROR rather than UNAUTHORIZED.
        if(!(filename.endsWith(LOWER_SUFFIX) || filename.endsWith(UPPER_SUFFIX) || filename.endsWith(HEX_SUFFIX))){
            return BaseResult.of(StatusCode.FILE_TYPE_ERROR);
        }

        //权限校验
        String role = bmsToolConfiguration.getRole();
        // The role is read from BmsToolConfiguration, not from anything in the request. Any value
        // other than the administrator role yields UNAUTHORIZED.
        if (!AuthCodeEnums.ADMIN.getRole().equals(role)) {
            return BaseResult.of(StatusCode.UNAUTHORIZED);
        }

        UploadFileResBean bean = fileService.uploadFile(upgradeFile);
        return BaseResult.success(bean);
    }

}
