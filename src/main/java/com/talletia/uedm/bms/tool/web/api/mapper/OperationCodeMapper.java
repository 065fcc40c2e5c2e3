package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.OperationCodeBean;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * mapper 操作码基本配置表
 */
@Mapper
public interface OperationCodeMapper {


    /**
     * 根据条件查询操作码信息
     *
     * @param operationCode
     * @return
     */
    List<OperationCodeBean> selectList(OperationCodeBean operationCode);

    /**
     * 添加操作码信息
     *
     * @return
     */
    int insert(OperationCodeBean operationCodeBean);

    /**
     * 删除所有操作码信息
     *
     * @return
     */
    int deleteAll();


}
