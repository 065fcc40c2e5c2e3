/*
 * Works directly over AlarmCodeMapper: listing, conditional search and full deletion call the
 * mapper, and bulk import runs a plain insert for each Excel row through MybatisBatchUtil.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmCodeBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmCodeExcelDto;
import com.talletia.uedm.bms.tool.web.api.mapper.AlarmCodeMapper;
import com.talletia.uedm.bms.tool.web.api.service.AlarmCodeService;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 告警码服务实现类
 */
@Service
public class AlarmCodeServiceImpl implements AlarmCodeService {
    @Autowired
    private AlarmCodeMapper alarmCodeMapper;

    @Autowired
    private MybatisBatchUtil batchUtil;

    @Override
    public List<AlarmCodeBean> selectList() {
        return alarmCodeMapper.selectList();
    }

    @Override
    public void batchInsert(List<AlarmCodeExcelDto> list) {
        // Uses insert rather than insert-or-update, and the batch utility's return value is
        // dropped, so callers get no count of rows written.
        batchUtil.batchUpdateOrInsert(list, AlarmCodeMapper.class, (item, mapper) -> mapper.insert(item));
    }

    @Override
    public int deleteAll() {
        // Returns the mapper's count of deleted rows, which is zero when nothing was stored.
        return alarmCodeMapper.deleteAll();
    }

    @Override
    public List<AlarmCodeBean> selectByCondition(AlarmCodeBean condition) {
        return alarmCodeMapper.selectByCondition(condition);
    }
}
