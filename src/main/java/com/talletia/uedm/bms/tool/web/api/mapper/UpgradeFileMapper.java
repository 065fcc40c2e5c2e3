/*
 * Handles upgrade file records. It checks uniqueness by version, type and battery model, lists
 * files by condition, and adds, updates, reads and deletes file info. A temporary file-info record
 * is added, read and deleted by file id, and upgrade details are inserted in a batch. Lookups over
 * several ids bind the list under the name "ids".
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.ExitTaskUpgradeFileInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.FileInfoTmpBean;
import com.talletia.uedm.bms.tool.web.api.bean.InspectionUpgradeDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileListBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.UpgradeFileListVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * mybatis操作数据库接口-文件上传相关Sql
 */
@Mapper
public interface UpgradeFileMapper {


    /**
     * 将同版本、同类型、同电池型号的软件进行数据库查询
     * @param version
     * @param type
     * @param batteryModel
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileInfoBean>
     */
    List<UpgradeFileInfoBean> getUpgradeFileInfoToCheckUnique(@Param("version") String version, @Param("type") String type, @Param("batteryModel") String batteryModel);

    /**
     * 获取上传资源列表的资源详细信息（根据条件查询）
     * @param condition
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileListBean>
     */
    List<UpgradeFileListBean> getUpgradeFileInfoByCondition(UpgradeFileListVo condition);

    /**
     * 添加上传资源信息
     * @param insertParam
     */
    void addUpgradeFileInfo(UpgradeFileInfoBean insertParam);

    /**
     * The id is bound as "fileId", the same name deleteFileInfoTmpBeanById uses. The result is
     * null when no row matches.
     */
    FileInfoTmpBean getFileInfoTmpBeanById(@Param("fileId") String upgradeFileId);

    /**
     * 根据id删除临时上传资源信息
     * @param upgradeFileId
     */
    void deleteFileInfoTmpBeanById(@Param("fileId") String upgradeFileId);

    /**
     * 根据id查询上传的资源信息
     * @param id
     * @return com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileBean
     */
    UpgradeFileBean getUpgradeFileInfoById(@Param("id") String id);

    /**
     * 上传资源更新
     * @param updateParam
     * @return void
     */
    void updateUpgradeFileInfo(UpgradeFileInfoBean updateParam);

    /**
     * 用于插入软件更新上传资源表的数据
     * @param insertParam2
     */
    void addFileInfoTmp(FileInfoTmpBean insertParam2);

    /**
     * The ids are bound as "ids", like selectByIds, but each row maps to
     * ExitTaskUpgradeFileInfoBean.
     */
    List<ExitTaskUpgradeFileInfoBean> selectExitTaskUpgradeFileInfoList(@Param("ids") List<String> upgradeFileIds);

    /**
     * The id is bound as "id", unlike the temporary-file methods, which use "fileId". The method
     * returns nothing.
     */
    void deleteUpgradeFileInfo(@Param("id") String upgradeFileId);

    /**
     * 根据ids查询上传文件信息
     * @param upgradeFileIds
     * @return java.util.List<com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileInfoBean>
     */
    List<UpgradeFileInfoBean> selectByIds(@Param("ids") List<String> upgradeFileIds);

    /**
     * 批量写入升级详情
     * @param upgradeDetailBeans
     */
    void batchInsertUpgradeDetail(List<InspectionUpgradeDetailBean> upgradeDetailBeans);

    /**
     * The query bean is the parameter object, and it is the same type that getUpgradeFileInfoById
     * returns.
     */
    List<UpgradeFileBean> selectList(UpgradeFileBean query);
}
