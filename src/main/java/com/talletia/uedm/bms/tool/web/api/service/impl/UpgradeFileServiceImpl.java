/*
 * Manages upgrade-package records: it validates and stores package metadata, lists it with paging,
 * edits and deletes it, uploads package binaries, and imports and exports encrypted zip bundles.
 * An upload writes the binary under "upgrade/<uuid>" and records a temporary file row;
 * addUpgradeFile later promotes that row through FileService and inserts the metadata row, but
 * only after checkData and checkUnique pass. Export builds one folder per record holding a one-row
 * XLSX of metadata plus a copy of the package, zips each folder, and wraps those zips into one
 * AES-256 password-protected archive streamed to the response. Import reverses this: it requires
 * an encrypted outer zip, unpacks the nested zips, reads each XLSX and stores each package through
 * handleFileInfo, collecting the names of entries that fail. Scratch directories under
 * "temp_upgrade" are removed in finally blocks.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.fastjson.JSON;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.base.CaseFormat;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.web.api.bean.ExitTaskUpgradeFileInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.FileInfoTmpBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileListBean;
import com.talletia.uedm.bms.tool.web.api.bean.UploadFileResBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileAddVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileCheckVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileEditVo;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileListVo;
import com.talletia.uedm.bms.tool.web.api.mapper.FileServiceMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.UpgradeFileMapper;
import com.talletia.uedm.bms.tool.web.api.mapper.UpgradeTaskMapper;
import com.talletia.uedm.bms.tool.web.api.service.FileService;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.listener.UpgradeFileInfoBeanListener;
import com.talletia.uedm.bms.tool.web.util.DateTimeUtils;
import com.talletia.uedm.bms.tool.web.util.EncryptUtil;
import com.talletia.uedm.bms.tool.web.util.GlobalConst;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetPermission;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * service action
 *
 */
@Service
public class UpgradeFileServiceImpl implements UpgradeFileService {
    private static final Logger log = LoggerFactory.getLogger(UpgradeFileServiceImpl.class);

    /**
     * Applied only when either the page number or the page size is missing, always together with
     * PAGE_SIZE_DEFAULT_VALUE.
     */
    private static final Integer PAGE_NO_DEFAULT_VALUE = 1;

    /**
     * Integer.MAX_VALUE as page size means a request without paging gets every matching row on one
     * page.
     */
    private static final Integer PAGE_SIZE_DEFAULT_VALUE = Integer.MAX_VALUE;

    private static final String SORT_DEFAULT_VALUE = "desc";

    /**
     * Already in snake_case, so the camel-to-underscore conversion in the list query leaves
     * "update_time" unchanged.
     */
    private static final String ORDER_DEFAULT_VALUE = "update_time";

    /**
     * checkUnique treats any result count other than this zero as a duplicate.
     */
    private static final Integer CHECK_UNIQUE_NUM = 0;

    /**
     * Fixed name inside a per-request UUID directory, so concurrent imports never share a path.
     */
    private static final String IMPORT_FILE_NAME = "import.zip";

    private static final String EXPORT_FILE_NAME = "export.zip";

    /**
     * Held in encrypted form; getPwd decrypts it with encryptKey each time a zip password is
     * needed.
     */
    @Value("${bms-tool.excel-pwd}")
    private String pwd;

    @Value("${bms-tool.encrypt-key}")
    private String encryptKey;

    @Autowired
    private UpgradeFileMapper upgradeFileMapper;

    @Autowired
    private FileService fileService;

    @Autowired
    private UpgradeTaskMapper upgradeTaskMapper;

    @Autowired
    private FileServiceMapper fileServiceMapper;

    /**
     * Query all data in the upgrade file information table
     *
     * @param bean The condition used for querying may have paging and sorting conditions
     * @return List of query results
     */
    @Override
    public List<UpgradeFileBean> selectList(UpgradeFileBean bean) {
        return upgradeFileMapper.selectList(bean);
    }

    /**
     * check the package uniqueness
     *
     * @param upgradeFileCheckVo vo
     * @return status code
     * @see com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService#checkUnique(com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileCheckVo)
     */
    @Override
    public StatusCode checkUnique(UpgradeFileCheckVo upgradeFileCheckVo) {
        // Blank fields or an over-long version return checkParameter's code before the database is
        // queried.
        StatusCode illegalParams = checkParameter(upgradeFileCheckVo.getType(), upgradeFileCheckVo.getVersion(),
                upgradeFileCheckVo.getBatteryModel());
        if (illegalParams != null) {
            return illegalParams;
        }

        try {
            List<UpgradeFileInfoBean> list =
                    upgradeFileMapper.getUpgradeFileInfoToCheckUnique(upgradeFileCheckVo.getVersion(),
                            upgradeFileCheckVo.getType(), upgradeFileCheckVo.getBatteryModel());
            // Any existing row with the same version, type and battery model makes the new package
            // a repeat.
            if (list.size() != CHECK_UNIQUE_NUM) {
                log.error("upgrade package is not unique!");
                return StatusCode.UPGRADE_PACKAGE_REPEAT;
            }
            return StatusCode.SUCCESS;
        } catch (Exception e) {
            log.error("", e);
            return StatusCode.FAILED;
        }
    }

    /**
     * check the parameter
     *
     * @param type         upgrade file type
     * @param version      BMS version of upgrade
     * @param batteryModel battery model
     */
    public StatusCode checkParameter(String type, String version, String batteryModel) {
        // Returns null when the values are valid, and callers treat any non-null result as the
        // error to return. The version is trimmed before its length is compared, so surrounding
        // spaces do not count toward MAX_VERSION_LENGTH.
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(version) || StringUtils.isEmpty(batteryModel)) {
            log.error("parameter is blank!");
            return StatusCode.ILLEGAL_PARAMS;
        }
        if (version.trim().length() > GlobalConst.MAX_VERSION_LENGTH) {
            log.error("BMS version data format error!");
            return StatusCode.PARAM_TOO_LONG;
        }
        return null;
    }

    /**
     * addUpgradeFile
     *
     * @param upgradeFileAddVo upgrade file add vo
     * @return StatusCode
     * @see com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService#addUpgradeFile(com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileAddVo)
     */
    @Override
    public StatusCode addUpgradeFile(UpgradeFileAddVo upgradeFileAddVo) {
        // The order matters: the version list is checked first, then uniqueness, and only then is
        // the temporary upload promoted and the metadata row inserted, so a failed check leaves
        // the temporary upload as it was.
        StatusCode statusCode = checkData(upgradeFileAddVo.getFileUseVersion());
        if (statusCode != null) {
            return statusCode;
        }
        UpgradeFileCheckVo upgradeFileCheckVo = new UpgradeFileCheckVo();
        upgradeFileCheckVo.setType(upgradeFileAddVo.getType());
        upgradeFileCheckVo.setVersion(upgradeFileAddVo.getVersion());
        upgradeFileCheckVo.setBatteryModel(upgradeFileAddVo.getBatteryModel());
        StatusCode checkUnique = checkUnique(upgradeFileCheckVo);
        // Codes are compared by value, so any non-success result of checkUnique, including FAILED,
        // is passed back unchanged.
        if (!checkUnique.getCode().equals(StatusCode.SUCCESS.getCode())) {
            return checkUnique;
        }
        try {
            // process data
            fileService.deleteTmpDataAndSaveFormalData(upgradeFileAddVo.getFileId());
            // stored upgrade file information
            savaDataToUpgradeFileInfo(upgradeFileAddVo);
            return StatusCode.SUCCESS;
        } catch (Exception e) {
            log.error("", e);
            return StatusCode.FAILED;
        }
    }

    /**
     * selectUpgradeFileListByCondition
     *
     * @param upgradeFileListVo upgrade file list vo
     * @return PageInfo
     * @see com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService#selectUpgradeFileListByCondition(com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileListVo)
     */
    @Override
    public PageInfo<UpgradeFileListBean> selectUpgradeFileListByCondition(UpgradeFileListVo upgradeFileListVo) {
        try {
            setPageDefaultValue(upgradeFileListVo);
            setOrderDefaultValue(upgradeFileListVo);
            // Defaults are applied before this conversion. For example, orderCol "updateTime"
            // becomes "update_time", and a missing orderCol or sortWay resets both to
            // "update_time" desc.
            upgradeFileListVo.setOrderCol(CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE,
                    upgradeFileListVo.getOrderCol()));
            log.info("selectUpgradeFileListByCondition UpgradeFileListVo is {}", upgradeFileListVo);
            // PageHelper pages the next query run on this thread, so the mapper call has to follow
            // directly; PageInfo then reads the totals from the returned list.
            PageHelper.startPage(upgradeFileListVo.getPageNo(), upgradeFileListVo.getPageSize());
            List<UpgradeFileListBean> list = upgradeFileMapper.getUpgradeFileInfoByCondition(upgradeFileListVo);
            PageInfo<UpgradeFileListBean> pageInfo = new PageInfo<>(list);
            return pageInfo;
        } catch (Exception e) {
            log.error("", e);
            // Every failure, including a bad sort column, reaches the caller as a
            // BusinessException with code 400 and the original message.
            throw new BusinessException(Integer.valueOf(400), e.getMessage());
        }
    }

    private void setOrderDefaultValue(UpgradeFileListVo upgradeFileListVo) {
        // If either value is empty, both are overwritten, so a column given without a direction is
        // replaced by the default column as well.
        if (StringUtils.isEmpty(upgradeFileListVo.getOrderCol())
                || StringUtils.isEmpty(upgradeFileListVo.getSortWay())) {
            upgradeFileListVo.setOrderCol(ORDER_DEFAULT_VALUE);
            upgradeFileListVo.setSortWay(SORT_DEFAULT_VALUE);
        }
    }

    private void setPageDefaultValue(UpgradeFileListVo upgradeFileListVo) {
        // Both values are reset together; for example, pageNo 3 with a null pageSize becomes page
        // 1 with size Integer.MAX_VALUE.
        if (null == upgradeFileListVo.getPageNo() || null == upgradeFileListVo.getPageSize()) {
            upgradeFileListVo.setPageNo(PAGE_NO_DEFAULT_VALUE);
            upgradeFileListVo.setPageSize(PAGE_SIZE_DEFAULT_VALUE);
        }
    }

    /**
     * getUpgradeFileDetailById
     *
     * @param id id
     * @return UpgradeFileBean
     * @see com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService#getUpgradeFileDetailById(java.lang.String)
     */
    @Override
    public UpgradeFileBean getUpgradeFileDetailById(String id) {
        try {
            // The DATA_NOT_NULL exception thrown here is caught below and rethrown as a 400
            // BusinessException carrying its message.
            if (StringUtils.isEmpty(id)) {
                log.error("getUpgradeFileDetailById id is blank!");
                throw new BusinessException(StatusCode.DATA_NOT_NULL);
            }
            return upgradeFileMapper.getUpgradeFileInfoById(id);
        } catch (Exception e) {
            log.error("", e);
            throw new BusinessException(Integer.valueOf(400), e.getMessage());
        }
    }

    /**
     * editUpgradeFileInfo
     *
     * @param upgradeFileEditVo upgrade file edit vo
     * @return StatusCode
     * @see com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService#editUpgradeFileInfo(com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileEditVo)
     */
    @Override
    public StatusCode editUpgradeFileInfo(UpgradeFileEditVo upgradeFileEditVo) {
        log.info("editUpgradeFileInfo UpgradeFileEditVo is {}", upgradeFileEditVo);
        I18nUtil.getLanguage().toLanguageTag();
        // Only the version list is validated; type, version and battery model come from the stored
        // row, so uniqueness is not rechecked.
        StatusCode statusCode = checkData(upgradeFileEditVo.getFileUseVersion());
        if (statusCode != null) {
            return statusCode;
        }
        try {
            // query data for modification
            UpgradeFileBean upgradeFileBean =
                    upgradeFileMapper.getUpgradeFileInfoById(upgradeFileEditVo.getId());
            UpgradeFileInfoBean upgradeFileInfoBean = new UpgradeFileInfoBean();
            BeanUtils.copyProperties(upgradeFileBean, upgradeFileInfoBean);
            updateUpgradeFileInfo(upgradeFileEditVo, upgradeFileInfoBean);
            return StatusCode.SUCCESS;
        } catch (Exception e) {
            log.error("", e);
            return StatusCode.FAILED;
        }
    }

    /**
     * delete upgrade file info list
     *
     * @param ids ids
     * @return List<String>
     * @see com.talletia.uedm.bms.tool.web.api.service.UpgradeFileService#deleteUpgradeFileInfoList(java.util.List)
     */
    @Override
    @Transactional(rollbackFor = BusinessException.class)
    public List<String> deleteUpgradeFileInfoList(List<String> ids) {
        // Returns battery-model/type/version labels of packages still used by a task; an empty
        // result means the deletion went ahead.
        List<String> data = new ArrayList<>();
        try {
            if (ids.isEmpty()) {
                log.error("parameter is blank!");
                // An empty id list is rejected; the catch below turns this into a 400
                // BusinessException, which rollbackFor covers.
                throw new BusinessException(StatusCode.ILLEGAL_PARAMS);
            }
            // Rows whose taskId is non-null belong to packages that a task still references.
            List<ExitTaskUpgradeFileInfoBean> list = upgradeFileMapper.selectExitTaskUpgradeFileInfoList(ids);
            List<ExitTaskUpgradeFileInfoBean> exitTaskList =
                    list.stream().filter(e -> e.getTaskId() != null).collect(Collectors.toList());
            // All or nothing: if any selected package is in use, nothing is deleted and only the
            // labels of the in-use packages are returned.
            if (exitTaskList.size() > 0) {
                Set<String> dataTmp = getDataTmp(exitTaskList);
                data.addAll(dataTmp);
            } else {
                deleteDataAndFile(list);
            }
            return data;
        } catch (Exception e) {
            log.error("", e);
            // Every failure is rethrown as BusinessException, which makes the transaction roll
            // back the row deletions; files already removed from disk stay removed.
            throw new BusinessException(Integer.valueOf(400), e.getMessage());
        }
    }

    private Set<String> getDataTmp(List<ExitTaskUpgradeFileInfoBean> exitTaskList) {
        log.info("deleteUpgradeFileInfoList exit task file num is {}", exitTaskList.size());
        // A set collapses duplicate labels, so two task rows for the same package yield one entry
        // such as "M1-BMS-V1.0".
        Set<String> dataTmp = new HashSet<>();
        for (ExitTaskUpgradeFileInfoBean exitTaskUpgradeFileInfoBean : exitTaskList) {
            String msg = "" + exitTaskUpgradeFileInfoBean.getBatteryModel() + "-"
                    + exitTaskUpgradeFileInfoBean.getType() + "-" + exitTaskUpgradeFileInfoBean.getVersion();
            dataTmp.add(msg);
        }
        return dataTmp;
    }

    private void deleteDataAndFile(List<ExitTaskUpgradeFileInfoBean> list) {
        // For each record, the file row and the upgrade row are deleted before the disk file, so a
        // failing database delete leaves the file on disk. Rethrowing stops the loop and lets the
        // caller roll back.
        for (ExitTaskUpgradeFileInfoBean bean : list) {
            try {
                String filePath = bean.getFilePath();
                fileServiceMapper.deleteFile(bean.getFileId());
                upgradeFileMapper.deleteUpgradeFileInfo(bean.getId());
                deleteFile(filePath);
            } catch (Exception e) {
                log.error("file delete failed {}", bean, e);
                throw e;
            }

        }
    }

    private void deleteFile(String filePath) {
        File file = new File(pathManipulation(filePath));
        // Missing paths and directories are skipped silently, and the result of delete is not
        // checked.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    private String pathManipulation(String path) {
        // A path containing ".." anywhere, such as "upgrade/../x", is logged and replaced with an
        // empty string instead of being passed on.
        if (path.contains("..")) {
            log.error("path is error path = {}", path);
            path = "";
        }
        return path;
    }

    private void updateUpgradeFileInfo(UpgradeFileEditVo upgradeFileEditVo,
            UpgradeFileInfoBean upgradeFileInfoBean) {
        // The version list is stored as JSON text, in the same format that
        // savaDataToUpgradeFileInfo writes.
        String fileUseVersion = JSON.toJSONString(upgradeFileEditVo.getFileUseVersion());
        upgradeFileInfoBean.setFileUseVersion(fileUseVersion);
        upgradeFileInfoBean.setDescription(upgradeFileEditVo.getDescription());
        // A new SimpleDateFormat is created on each call, so requests never share an instance of
        // that non-thread-safe class.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        upgradeFileInfoBean.setUpdateTime(time);
        // The bean keeps the id copied from the existing row, so this write targets that record's
        // id.
        upgradeFileMapper.addUpgradeFileInfo(upgradeFileInfoBean);
    }

    @Override
    public List<String> importFile(MultipartFile file) throws IOException {
        // Each import works in its own UUID directory under temp_upgrade, and the finally block
        // deletes it whether the import succeeds or fails.
        File dir = new File("temp_upgrade" + File.separator + UUID.randomUUID().toString());
        try {
            List<String> list = new ArrayList<>();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File upFile = new File(dir, IMPORT_FILE_NAME);
            InputStream inputStream = file.getInputStream();
            // copyInputStreamToDesFile closes the multipart stream when it finishes.
            copyInputStreamToDesFile(inputStream, upFile);
            ZipFile zFile = new ZipFile(upFile);
            // Only a password-protected outer archive is accepted; an unencrypted one ends in
            // IMPORT_FAILED.
            if (!zFile.isEncrypted()) {
                throw new BmsException("file error");
            }
            // The list collects the names of inner packages that failed; an empty list returned to
            // the caller means every package was stored.
            unZip(upFile, list);
            return list;
        } catch (Exception e) {
            log.error("", e);
            throw new BusinessException(StatusCode.IMPORT_FAILED);
        } finally {
            FileUtils.deleteDirectory(dir);
        }
    }

    @Override
    public UploadFileResBean uploadFile(MultipartFile file) {
        try {
            UploadFileResBean bean = new UploadFileResBean();
            // The client's original file name becomes the stored file name.
            bean.setFileName(file.getOriginalFilename());
            String fileId = UUID.randomUUID().toString();
            // Each upload gets a fresh UUID directory under "upgrade", and that UUID is returned
            // as the fileId that addUpgradeFile later promotes.
            String filePath = "upgrade" + File.separator + fileId;
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String filename = bean.getFileName();
            String realPath = filePath + File.separator + filename;
            File targetFile = new File(realPath);
            // Names that normalize outside the new directory or to the directory itself, such as
            // "../a.bin" or "..", are rejected before anything is written.
            if (!isInside(dir, targetFile)) {
                throw new BmsException("file name error");
            }
            copyInputStreamToDesFile(file.getInputStream(), targetFile);
            FileInfoTmpBean fileInfoTmpBean = new FileInfoTmpBean();
            fileInfoTmpBean.setFileId(fileId);
            fileInfoTmpBean.setFileName(filename);
            fileInfoTmpBean.setFilePath(realPath);
            fileInfoTmpBean.setCreateTime(DateTimeUtils.getCurrentTime());
            // The file is recorded only in the temporary table until addUpgradeFile calls
            // deleteTmpDataAndSaveFormalData with this fileId.
            upgradeFileMapper.addFileInfoTmp(fileInfoTmpBean);
            bean.setFileId(fileId);
            return bean;
        } catch (Exception e) {
            log.error("", e);
            throw new BusinessException(StatusCode.IMPORT_FAILED);
        }
    }

    @Override
    public void export(List<String> ids, HttpServletResponse response) throws IOException {
        // The trailing separator lets folder and file names be appended directly.
        String exportPath = "temp_upgrade" + File.separator + UUID.randomUUID().toString() + File.separator;
        try (OutputStream output = response.getOutputStream();) {
            List<UpgradeFileInfoBean> list = upgradeFileMapper.selectByIds(ids);
            // If no record matches the ids, nothing is written, but the response stream is still
            // closed.
            if (!CollectionUtils.isEmpty(list)) {
                List<File> fileList = new ArrayList<>();
                // Ends up holding the last record's label, which is used in the download name only
                // when exactly one record is exported.
                String name = null;

                for (UpgradeFileInfoBean bean : list) {
                    // The exported zip file is named after the battery model list, type, and version

                    name = bean.getBatteryModel() + "_" + bean.getType() + "_" + bean.getVersion();
                    String dirStr = exportPath + name;
                    File dir = new File(dirStr);
                    dir.mkdirs();
                    // A one-row XLSX named after the package type, so the import side can find it
                    // by its .xlsx extension.
                    String fileName = dirStr + File.separator + bean.getType() + ExcelTypeEnum.XLSX.getValue();
                    EasyExcel.write(fileName, UpgradeFileInfoBean.class).sheet(0)
                            .doWrite(Arrays.asList(bean));
                    // Each record needs a file row; if it is missing, dereferencing the null
                    // result throws and the export fails with EXPORT_FAILED.
                    FileInfoVo fileInfoVo = fileServiceMapper.selectByFileId(bean.getFileId());
                    String filePath = fileInfoVo.getFilePath();
                    File packageFile = new File(dirStr + File.separator + fileInfoVo.getFileName());
                    copyInputStreamToDesFile(new FileInputStream(filePath), packageFile);
                    // The inner zips are written without a password; only the outer archive below
                    // is encrypted.
                    File fileZip = new File(dirStr + "." + "zip");
                    ZipFile zipFile = new ZipFile(fileZip);
                    zipFile.addFolder(dir);
                    fileList.add(fileZip);
                }
                ZipParameters zipParameters = new ZipParameters();
                zipParameters.setEncryptFiles(true);
                zipParameters.setEncryptionMethod(EncryptionMethod.AES);
                zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                //加密文件
                String fileExportPath = exportPath + EXPORT_FILE_NAME;
                // The outer archive uses the same decrypted password that importFile and unZip use
                // to open it.
                ZipFile zipFile = new ZipFile(fileExportPath, getPwd().toCharArray());
                zipFile.addFiles(fileList, zipParameters);
                // oneFile export the full name is the specified name plus the current time
                // if multiple packets are exported, they must end with multiple
                String exportFileName;
                // For example, a single record "M1_BMS_V1.0" gives
                // "UpgradeFile_M1_BMS_V1.0_<time>", and several records give
                // "UpgradeFile_Multi<time>", both downloaded with the ".upgrade" extension.
                if (fileList.size() == 1) {
                    exportFileName = "UpgradeFile_" + name + "_"
                            + LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER_1);
                } else {
                    exportFileName = "UpgradeFile_Multi"
                            + LocalDateTime.now().format(DateTimeUtils.DATE_TIME_FORMATTER_1);
                }
                // reset discards any buffered output and headers, and the headers have to be set
                // before the archive bytes are copied to the stream.
                response.reset();
                response.setHeader("Content-disposition", "attachment; filename="
                        + URLEncoder.encode(exportFileName, "UTF-8") + ".upgrade");
                response.setContentType("application/octet-stream");
                response.setHeader("content-type", "application/octet-stream");
                try (FileInputStream fileInputStream = new FileInputStream(fileExportPath)) {
                    IOUtils.copy(fileInputStream, output);
                }
            }
        } catch (Exception e) {
            log.error("", e);
            throw new BusinessException(StatusCode.EXPORT_FAILED);
        } finally {
            // Removes every scratch folder, inner zip and the outer archive created for this
            // request.
            FileUtils.deleteDirectory(new File(exportPath));
        }
    }

    /**
     * store upgrade file information
     *
     * @param upgradeFileAddVo upgrade file add vo
     */
    private void savaDataToUpgradeFileInfo(UpgradeFileAddVo upgradeFileAddVo) {
        //Convert the list to string for storage
        String fileUseVersion = JSON.toJSONString(upgradeFileAddVo.getFileUseVersion());
        //generate UUID
        String id = UUID.randomUUID().toString();
        // The same "yyyy-MM-dd HH:mm:ss" text format as edits, so update_time sorts consistently.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        //stored upgrade file information
        UpgradeFileInfoBean upgradeFileInfoBean = new UpgradeFileInfoBean();
        // Each new record gets a random id that is independent of the fileId.
        upgradeFileInfoBean.setId(id);
        upgradeFileInfoBean.setFileUseVersion(fileUseVersion);
        upgradeFileInfoBean.setUpdateTime(time);
        upgradeFileInfoBean.setFileId(upgradeFileAddVo.getFileId());
        upgradeFileInfoBean.setType(upgradeFileAddVo.getType());
        upgradeFileInfoBean.setDescription(upgradeFileAddVo.getDescription());
        upgradeFileInfoBean.setBatteryModel(upgradeFileAddVo.getBatteryModel());
        upgradeFileInfoBean.setVersion(upgradeFileAddVo.getVersion());
        upgradeFileMapper.addUpgradeFileInfo(upgradeFileInfoBean);
    }

    /**
     * check whether the version list cannot be repeated, cannot be empty, cannot exceed the specified length, and cannot
     * exceed the specified number of entries
     *
     * @param fileUseVersion fileUseVersion
     * @return status code
     */
    public StatusCode checkData(List<String> fileUseVersion) {
        // A null list makes this constructor throw. The checks run in order (count, duplicates,
        // then per-entry length and emptiness), so ["1.0","1.0"] returns FILE_VERSION_REPEAT
        // before any length check.
        Set<String> fileUseVersionSet = new HashSet<>(fileUseVersion);
        if (fileUseVersion.size() > GlobalConst.MAX_LIST_SIZE) {
            log.error("The number of fileUseVersion exceeds the threshold");
            return StatusCode.VERSION_EXCEEDS_LIMIT;
        }
        if (fileUseVersionSet.size() < fileUseVersion.size()) {
            log.error("fileUseVersion version repeat");
            return StatusCode.FILE_VERSION_REPEAT;
        }

        for (String version : fileUseVersion) {
            if (version.length() > GlobalConst.MAX_VERSION_LENGTH) {
                log.error("file version too long!");
                return StatusCode.PARAM_TOO_LONG;
            }
            // Only an exactly empty entry is rejected; an entry made only of spaces passes.
            if ("".equals(version)) {
                log.error("file version is blank!");
                return StatusCode.FILE_VERSION_NULL;
            }

        }
        return null;
    }

    public void unZip(File zipFile, List<String> list)
            throws BmsException, FileNotFoundException {
        // Extracts into a "temp_upgrade" folder beside the archive, which is inside importFile's
        // UUID directory and is deleted along with it.
        File file = new File(zipFile.getParentFile(), "temp_upgrade");
        file.mkdirs();
        ZipUtils.unZip(zipFile, file.getPath(), getPwd());
        File[] files = file.listFiles();
        // An empty or unreadable extraction aborts the whole import rather than returning an empty
        // failure list.
        checkFiles(files);
        for (File subFile : files) {
            log.info("subFile", subFile.getName());
            // Only nested .zip entries are processed, and other extracted files are ignored.
            if (subFile.getName().endsWith(".zip")) {
                String parent = subFile.getParent();
                if (parent != null) {
                    // Each inner zip is extracted beside itself with the same password, which
                    // matches export, where folder X was zipped into X.zip.
                    ZipUtils.unZip(subFile, parent, getPwd());
                } else {
                    continue;
                }
                // The contents are looked up in the folder named by the zip's path with ".zip"
                // removed.
                File fileDir = new File(subFile.getPath().replace(".zip", ""));
                File[] innerFiles = fileDir.listFiles();
                checkFiles(innerFiles);
                analysisExcel(list, innerFiles, subFile.getName().replace(".zip", ""));
            }
        }

    }

    public void analysisExcel(List<String> list, File[] innerFiles, String name) {
        try {
            // Takes the first non-XLSX file as the package and the first XLSX as its metadata; if
            // either is missing, get(0) throws and the catch records the failure.
            File packetFile = Arrays.asList(innerFiles).stream()
                    .filter(p -> !p.getName().endsWith(ExcelTypeEnum.XLSX.getValue()))
                    .collect(Collectors.toList())
                    .get(0);
            log.info("packetFile ==={}", packetFile.getPath());
            File xlsFile = Arrays.asList(innerFiles).stream()
                    .filter(p -> p.getName().endsWith(ExcelTypeEnum.XLSX.getValue()))
                    .collect(Collectors.toList())
                    .get(0);
            UpgradeFileInfoBeanListener listener = new UpgradeFileInfoBeanListener();
            EasyExcel.read(xlsFile, UpgradeFileInfoBean.class, listener).sheet()
                    .doRead();
            UpgradeFileInfoBean bean = listener.getUpgradeFileInfoBean();
            StatusCode statusCode =
                    checkParameter(bean.getType(), bean.getVersion(), bean.getBatteryModel());
            // Missing type, version or battery model, an over-long version, or an empty version
            // list rejects this package.
            if (statusCode != null || StringUtils.isEmpty(bean.getFileUseVersion())) {
                throw new RuntimeException();
            }
            handleFileInfo(bean, packetFile);
        } catch (Exception e) {
            // Any failure records the package's name and returns, so the other packages are still
            // processed.
            list.add(name);
        }
    }

    public void handleFileInfo(UpgradeFileInfoBean bean, File packetFile)
            throws FileNotFoundException, BmsException {
        // A null bean is skipped without error.
        if (bean != null) {
            int count = upgradeTaskMapper.selectCountByFileId(bean.getFileId());
            // A package whose fileId is already used by an upgrade task is refused and ends up in
            // the failure list.
            if (count > 0) {
                throw new BmsException("this file can't upgrade");
            }
            FileInfoVo fileInfoVo = fileServiceMapper.selectByFileId(bean.getFileId());
            String dir = "upgrade" + File.separator + bean.getFileId();
            File dirFile = new File(dir);
            // The fileId read from the spreadsheet has to resolve to a subdirectory of "upgrade",
            // or the package is rejected.
            if (!isInside(new File("upgrade"), dirFile)) {
                throw new BmsException("file id error");
            }
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String filePath = dir + File.separator + packetFile.getName();
            bean.setUpdateTime(DateTimeUtils.getCurrentTime());
            // If a file row exists, the package is copied to the new path and the metadata row is
            // updated; otherwise the package is copied and a metadata row with a fresh id is
            // inserted.
            if (fileInfoVo != null) {
                fileInfoVo.setFileName(packetFile.getName());
                fileInfoVo.setFilePath(filePath);
                copyInputStreamToDesFile(new FileInputStream(packetFile),
                        new File(fileInfoVo.getFilePath()));
                upgradeFileMapper.updateUpgradeFileInfo(bean);
            } else {
                File tarFile = new File(filePath);
                copyInputStreamToDesFile(new FileInputStream(packetFile), tarFile);
                fileInfoVo = new FileInfoVo();
                fileInfoVo.setFileId(bean.getFileId());
                fileInfoVo.setFileName(packetFile.getName());
                fileInfoVo.setFilePath(filePath);
                bean.setId(UUID.randomUUID().toString());
                upgradeFileMapper.addUpgradeFileInfo(bean);
            }
            // The file row is written in both branches, so it points at the newly copied package.
            fileServiceMapper.insertOrUpdate(fileInfoVo);
        }
    }

    public void copyInputStreamToDesFile(InputStream in, File des)
            throws BusinessException {
        // Copies in 1 KB chunks; the output is closed by try-with-resources and the input in
        // finally, so callers must not reuse the stream afterwards. I/O errors become a
        // BusinessException with the FAILED code.
        try (OutputStream outputStream = new FileOutputStream(des);) {
            byte[] buff = new byte[1024];
            checkPerm(buff);
            int byteRead;
            while ((byteRead = in.read(buff)) != -1) {
                outputStream.write(buff, 0, byteRead);
            }
        } catch (IOException e) {
            log.error("", e);
            throw new BusinessException(StatusCode.FAILED.getCode(), e.getMessage());
        } finally {
            this.close(in);
        }
    }

    /**
     * Check the permissions of processing
     */
    public static void checkPerm(Object object) {
        // When a SecurityManager is installed, it is asked for NetPermission "setResponseCache". A
        // denial throws SecurityException, which is not an IOException, so it leaves the copy
        // uncaught; the argument is only logged.
        SecurityManager sm = System.getSecurityManager();
        log.debug("sm:{},object:{}", sm, object);
        if (sm != null) {
            sm.checkPermission(new NetPermission("setResponseCache"));
        }
    }

    public void close(InputStream inputStream) {
        try {
            // Errors on close are logged and not rethrown, so they never mask the copy's own
            // result.
            if (null != inputStream) {
                inputStream.close();
            }
        } catch (IOException e) {
            log.error("", e);
        }
    }

    private String getPwd() {
        // A null decryption result becomes an empty string, so toCharArray and the unzip calls
        // always receive a non-null value.
        String decrypt = EncryptUtil.decrypt(pwd, encryptKey);
        return decrypt == null ? "" : decrypt;
    }

    private static boolean isInside(File base, File target) {
        // Both paths are made absolute and normalized before comparison, and Path.startsWith
        // compares whole name elements, so "upgrade2/x" is not inside "upgrade". A target equal to
        // the base is also rejected.
        Path basePath = base.toPath().toAbsolutePath().normalize();
        Path targetPath = target.toPath().toAbsolutePath().normalize();
        return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
    }

    private void checkFiles(File[] files) throws BmsException {
        // listFiles returns null when the path is not a directory or cannot be read, so null is
        // treated the same as an empty folder.
        if (files == null || files.length == 0) {
            throw new BmsException("upload file error");
        }
    }
}
