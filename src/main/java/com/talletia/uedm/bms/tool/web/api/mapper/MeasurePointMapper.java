package com.talletia.uedm.bms.tool.web.api.mapper;

import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.controller.excel.ImportExcelBean;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * mapper 通讯点表
 */
@Mapper
public interface MeasurePointMapper {


    /**
     * 通过组类型获取MP点
     * @param groupGet
     * @param bmsVersion
     * @return
     */
    @Select(value = "select * from measure_point where group_get = #{groupGet} and protocol = #{bmsVersion}")
    List<MeasurePoint> selectByGroupGetType(@Param("groupGet") String groupGet, @Param("bmsVersion")String bmsVersion);


    /**
     * 根据组类型获取MP点
     *
     * @param condition
     * @param group
     * @param language
     * @return
     */
    List<MeasurePoint> selectByGroup(@Param("condition") String condition, @Param("group") String group, @Param("language") String language);

    /**
     * 根据ID查询MP信息
     *
     * @param ID
     * @return
     */
    MeasurePoint selectById(String ID);

    /**
     * 条件查询MP信息
     *
     * @param measurePoint
     * @return
     */
    List<MeasurePoint> selectList(MeasurePoint measurePoint);

    /**
     * 添加MP信息
     *
     * @param mp
     * @return
     */
    int insert(ImportExcelBean mp);

    /**
     * 删除所有MP信息
     *
     * @return
     */
    int deleteAll();

    /**
     * 根据ids查询
     * @param keys
     * @return
     */
    List<MeasurePoint> selectByIds(@Param("ids") List<String> keys);

}
