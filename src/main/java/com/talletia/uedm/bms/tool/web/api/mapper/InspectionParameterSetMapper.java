package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.InspectionParameterSetBean;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 扩容巡检-参数设置表
 *
 */
@Mapper
public interface InspectionParameterSetMapper {

    /** 根据任务ID删除参数设置表 */
    void deleteByTaskId(String inspectionTaskId);

    /** 批量插入 */
    void insertList(@Param("list") List<InspectionParameterSetBean> list);
}
