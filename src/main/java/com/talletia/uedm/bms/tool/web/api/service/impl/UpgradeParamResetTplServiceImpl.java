/*
 * Reads and batch-saves upgrade and parameter-reset template rows. selectList passes the bean to
 * the mapper as the filter. batchSave hands the list to MybatisBatchUtil with the mapper's insert
 * as the action for each item, and reports success when the returned count is positive.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.web.api.bean.UpgradeParamResetTplBean;
import com.talletia.uedm.bms.tool.web.api.mapper.UpgradeParamResetTplMapper;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeParamResetTplService;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统升级和参数复位配置实现
 */
@Service
public class UpgradeParamResetTplServiceImpl implements UpgradeParamResetTplService {

    @Autowired
    private UpgradeParamResetTplMapper mapper;

    @Resource
    private MybatisBatchUtil batchUtil;

    @Override
    public List<UpgradeParamResetTplBean> selectList(UpgradeParamResetTplBean bean) {
        return mapper.selectList(bean);
    }

    @Override
    public boolean batchSave(List<UpgradeParamResetTplBean> list) {
        // The lambda's mapper parameter is the instance that batchUpdateOrInsert supplies, and it
        // shadows the field. Each item goes through insert, unlike the insertOrUpdate used for
        // permission rows.
        int i = batchUtil.batchUpdateOrInsert(list, UpgradeParamResetTplMapper.class, (item, mapper) -> mapper.insert(item));
        return i > 0;
    }
}
