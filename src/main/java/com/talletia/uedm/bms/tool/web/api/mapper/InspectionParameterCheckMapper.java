package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterCheckBean;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 扩容巡检-参数点检表
 *
 */
@Mapper
public interface InspectionParameterCheckMapper {

    /** 根据任务ID删除参数点检表 */
    void deleteByTaskId(String inspectionTaskId);

    /** 批量插入 */
    void insertList(@Param("list") List<InspectionParameterCheckBean> list);
}
