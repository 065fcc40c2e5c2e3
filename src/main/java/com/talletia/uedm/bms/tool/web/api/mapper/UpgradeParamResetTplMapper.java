/*
 * Lists, inserts and clears safety parameter reset template rows.
 */
package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.UpgradeParamResetTplBean;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * mapper 安全参数复位模板配置信息表
 */
@Mapper
public interface UpgradeParamResetTplMapper {


    List<UpgradeParamResetTplBean> selectList(UpgradeParamResetTplBean upgradeParamResetTplBean);

    int insert(UpgradeParamResetTplBean upgradeParamResetTplBean);

    /**
     * This returns the number of deleted rows as an int.
     */
    int deleteAll();

}
