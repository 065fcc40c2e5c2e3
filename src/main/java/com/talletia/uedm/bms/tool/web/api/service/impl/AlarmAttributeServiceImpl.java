/*
 * Serves alarm attribute records: queries and deletions go straight to AlarmAttributeMapper, saves
 * go through MybatisBatchUtil with one insert-or-update per item, and export turns the attribute
 * query result into Excel beans. selectExportAttrData reuses selectAttrDataList, so for the same
 * search bean the exported rows are the rows that query returns.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.protocol.BmsToolConfiguration;
import com.talletia.uedm.bms.tool.web.api.bean.AlarmAttribute;
import com.talletia.uedm.bms.tool.web.api.bean.RealtimeDataSearchBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmAttributeExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.AlarmAttributeVo;
import com.talletia.uedm.bms.tool.web.api.mapper.AlarmAttributeMapper;
import com.talletia.uedm.bms.tool.web.api.service.AlarmAttributeService;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 告警属性服务实现类
 */
@Service
public class AlarmAttributeServiceImpl implements AlarmAttributeService {

    @Resource
    private MybatisBatchUtil batchUtil;

    @Resource
    private AlarmAttributeMapper alarmAttributeMapper;

    @Resource
    private CacheService cacheService;

    @Resource
    private BmsToolConfiguration configuration;

    @Override
    public List<AlarmAttribute> selectList(AlarmAttribute alarmAttribute) {
        return alarmAttributeMapper.selectList(alarmAttribute);
    }

    @Override
    public boolean batchSave(List<AlarmAttributeBean> list) {
        // Each item is passed to the mapper's insertOrUpdate inside the batch utility, and the
        // utility's int result decides the boolean returned below.
        int i = batchUtil.batchUpdateOrInsert(list, AlarmAttributeMapper.class, (item, mapper) -> {
            int result = mapper.insertOrUpdate(item);
            return result;
        });
        // True only when that result is positive, so an empty list or a batch that reports zero
        // yields false.
        return i > 0;
    }

    @Override
    public boolean deleteAll() {
        // False when the table was already empty, because zero deleted rows is not greater than
        // zero.
        return alarmAttributeMapper.deleteAll() > 0;
    }

    @Override
    public List<AlarmAttributeVo> selectAttrDataList(RealtimeDataSearchBean searchBean) {
        return alarmAttributeMapper.selectAttrDataList(searchBean);
    }

    @Override
    public List<AlarmAttributeExcelBean> selectExportAttrData(RealtimeDataSearchBean searchBean) {

        List<AlarmAttributeVo> list = selectAttrDataList(searchBean);

        List<AlarmAttributeExcelBean> collect = list.stream().map(item -> {
            AlarmAttributeExcelBean excelBean = new AlarmAttributeExcelBean();

            // Spring copies each property that is readable on the VO and writable on the Excel
            // bean under the same name with an assignable type; fields with no counterpart keep
            // their defaults.
            BeanUtils.copyProperties(item, excelBean);

            return excelBean;
        }).collect(Collectors.toList());

        return collect;
    }
}
