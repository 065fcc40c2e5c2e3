package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.web.api.bean.OperationCodeBean;

import java.util.List;

/**
 * Declares operation code operations: listing by sample bean, a single insert with an int result,
 * a void batch insert, and deleting all codes.
 */
public interface OperationCodeService {

    List<OperationCodeBean> selectList(OperationCodeBean operationCode);

    int insert(OperationCodeBean operationCode);

    int deleteAll();

    void batchInsert(List<OperationCodeBean> operationCodes);
}
