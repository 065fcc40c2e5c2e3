/*
 * Declares upgrade file management: listing by sample, paged listing by condition, and detail by
 * id. It also covers a uniqueness check, add and edit returning a StatusCode, and deletion by id
 * list that returns a string list. Files can be uploaded or imported from a multipart file and
 * exported by id to a response.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.github.pagehelper.PageInfo;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileListBean;
import com.talletia.uedm.bms.tool.web.api.bean.UploadFileResBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileAddVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileCheckVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileEditVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileListVo;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface UpgradeFileService {
    List<UpgradeFileBean> selectList(UpgradeFileBean upgradeFile);

    /**
     * Reports the uniqueness check as a StatusCode, the same return type as add and edit.
     */
    StatusCode checkUnique(UpgradeFileCheckVo upgradeFileCheckVo);

    StatusCode addUpgradeFile(UpgradeFileAddVo upgradeFileAddVo);

    PageInfo<UpgradeFileListBean> selectUpgradeFileListByCondition(UpgradeFileListVo upgradeFileListVo);

    UpgradeFileBean getUpgradeFileDetailById(String fileId);

    StatusCode editUpgradeFileInfo(UpgradeFileEditVo upgradeFileEditVo);

    List<String> deleteUpgradeFileInfoList(List<String> fileIdList);

    /**
     * Declares IOException, as export does, while uploadFile takes the same multipart type but
     * declares none.
     */
    List<String> importFile(MultipartFile file) throws IOException;

    UploadFileResBean uploadFile(MultipartFile file);

    void export(List<String> upgradeFileList, HttpServletResponse response) throws IOException;
}
