/*
 * Persistence service for operation codes in which every method delegates to OperationCodeMapper.
 * batchInsert passes the list to the shared batch helper, which inserts each item through the
 * mapper's insert.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.web.api.bean.OperationCodeBean;
import com.talletia.uedm.bms.tool.web.api.mapper.OperationCodeMapper;
import com.talletia.uedm.bms.tool.web.api.service.OperationCodeService;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperationCodeServiceImpl implements OperationCodeService {
    @Autowired
    private OperationCodeMapper operationCodeMapper;
    @Autowired
    private MybatisBatchUtil batchUtil;

    @Override
    public List<OperationCodeBean> selectList(OperationCodeBean operationCodeBean) {
        return operationCodeMapper.selectList(operationCodeBean);
    }

    @Override
    public int insert(OperationCodeBean operationCodeBean) {
        return operationCodeMapper.insert(operationCodeBean);
    }

    @Override
    public void batchInsert(List<OperationCodeBean> operationCodeExclInstancs) {
        // The helper's returned count is discarded, so callers cannot tell how many rows went in.
        batchUtil.batchUpdateOrInsert(operationCodeExclInstancs, OperationCodeMapper.class, (item, mapper) -> mapper.insert(item));

    }

    @Override
    public int deleteAll() {
        return operationCodeMapper.deleteAll();
    }
}
