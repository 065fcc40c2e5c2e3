/*
 * Manages stored file records and their files on disk. Downloads resolve the stored relative path
 * against the process's working directory and stream the file through FileDownloadUtil. Deletes
 * remove each row and then its file, logging and skipping any that fail. Inspection-task deletion
 * collects file ids from the task's export results and reuses deleteFile. Uploads go to
 * UpgradeFileService, and deleteTmpDataAndSaveFormalData moves a record from the temporary upgrade
 * table into the formal file table within one transaction.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.web.api.bean.FileInfoTmpBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionXlsExportResultBean;
import com.talletia.uedm.bms.tool.web.api.bean.UploadFileResBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;
import com.talletia.uedm.bms.tool.web.api.mapper.FileServiceMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.InspectionMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.UpgradeFileMapper;
import com.talletia.uedm.bms.tool.web.api.service.FileService;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.FileDownloadUtil;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 功能描述:文件管理实现类
 *
 */
@Service
public class FileServiceImpl  implements FileService {

    private static final Logger log = LoggerFactory.getLogger(FileServiceImpl.class);

    @Autowired
    private FileServiceMapper fileServiceMapper;

    @Autowired
    private InspectionMapper inspectionMapper;

    @Autowired
    private UpgradeFileMapper upgradeFileMapper;

    @Autowired
    private UpgradeFileService upgradeFileService;
    @Override
    public void downloadFile(String fileId, HttpServletResponse response) {
        FileInfoVo fileInfoVo = fileServiceMapper.selectByFileId(fileId);
        // A missing row or an empty path yields FILE_NOT_EXIST before any disk access.
        if(fileInfoVo==null|| StringUtils.isEmpty(fileInfoVo.getFilePath())){
            throw new BusinessException(StatusCode.FILE_NOT_EXIST);
        }
        try {
            // An empty File resolves to the working directory, so a stored path "upload/a.bin"
            // becomes that directory plus "upload/a.bin". Stored paths are therefore relative to
            // where the process started.
            String fileAbsPath = new File("").getAbsolutePath()+File.separator+fileInfoVo.getFilePath();
            log.debug("FileServiceImpl downloadFile");
            log.debug("FileServiceImpl downloadFile");
            log.debug("FileServiceImpl downloadFile");
            FileDownloadUtil.downloadFile(fileAbsPath,response,fileInfoVo.getFileName());
        } catch (Exception e) {
            // Any error while building the path or streaming the file is wrapped as FAILED, with
            // the original cause attached.
            throw new BusinessException(StatusCode.FAILED,e);
        }


    }

    @Override
    public void deleteFile(List<String> fileIds) {
        // A null or empty list returns before any query runs.
        if(CollectionUtils.isEmpty(fileIds)){
            return;
        }
        List<FileInfoVo> fileInfoVos = fileServiceMapper.selectByFileIds(fileIds);
        for (FileInfoVo fileInfo : fileInfoVos) {
            try {
                // The path is read before the row is deleted, and the row goes before the file. If
                // the file deletion throws, the row is already gone and the error is only logged.
                String filePath = fileInfo.getFilePath();
                fileServiceMapper.deleteFile(fileInfo.getFileId());
                FileDownloadUtil.deleteFile(filePath);
            } catch (Exception e) {
                log.error("file delete failed {}",fileInfo,e);
            }
        }
    }

    @Override
    public void deleteFileByInspectTaskId(String taskId) {
        // Collects the file id of every export result for the task; when there are no results,
        // deleteFile returns at once.
        List<InspectionXlsExportResultBean> inspectionXlsExportResultBeans = inspectionMapper.selectXlsExportResult(taskId, null, null);
        List<String> fileIds = inspectionXlsExportResultBeans.stream().map(InspectionXlsExportResultBean::getFileId).collect(Collectors.toList());
        deleteFile(fileIds);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteTmpDataAndSaveFormalData(String fileId) {
        // The temporary row is read, deleted, and then its fields are copied into a formal record.
        // The transaction undoes the delete if the upsert throws.
        FileInfoTmpBean fileInfoTmpBean = upgradeFileMapper.getFileInfoTmpBeanById(fileId);
        upgradeFileMapper.deleteFileInfoTmpBeanById(fileId);
        FileInfoVo fileInfoVo = new FileInfoVo();
        fileInfoVo.setFileId(fileInfoTmpBean.getFileId());
        fileInfoVo.setFileName(fileInfoTmpBean.getFileName());
        fileInfoVo.setFilePath(fileInfoTmpBean.getFilePath());
        fileInfoVo.setFileSuffix(fileInfoTmpBean.getFileSuffix());
        fileInfoVo.setFileType(fileInfoTmpBean.getFileType());
        fileServiceMapper.insertOrUpdate(fileInfoVo);
    }

    @Override
    public UploadFileResBean uploadFile(MultipartFile file) {
        // The upload is delegated entirely, and that service's result is returned unchanged.
        return upgradeFileService.uploadFile(file);
    }


    /**
     * Returns true when the upsert reports at least one affected row.
     */
    public boolean fileInfoInsert(FileInfoVo fileInfoVo){
        return fileServiceMapper.insertOrUpdate(fileInfoVo) >0;
    }

}
