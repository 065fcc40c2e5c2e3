/*
 * Reads alarm configuration rows for a single BMS version, and imports Excel rows through
 * MybatisBatchUtil with one mapper insert per item.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.talletia.uedm.bms.tool.web.api.bean.AlarmConfigBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.AlarmConfigExcelDto;
import com.talletia.uedm.bms.tool.web.api.mapper.AlarmConfigMapper;
import com.talletia.uedm.bms.tool.web.api.service.AlarmConfigService;
import com.talletia.uedm.bms.tool.web.util.MybatisBatchUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 告警配置服务实现类
 */
@Service
public class AlarmConfigServiceImpl implements AlarmConfigService {
    private static final Logger log = LoggerFactory.getLogger(AlarmConfigServiceImpl.class);

    @Autowired
    private AlarmConfigMapper alarmConfigMapper;

    @Autowired
    private MybatisBatchUtil batchUtil;

    @Override
    public List<AlarmConfigBean> selectList(String bmsVersion) {
        // The version string goes to the mapper unchanged as the only filter.
        return alarmConfigMapper.selectByBmsVersion(bmsVersion);
    }

    @Override
    public void batchInsert(List<AlarmConfigExcelDto> list) {
        // Plain insert per row, and the utility's result is discarded; nothing in this method
        // catches an exception raised by the batch, so it reaches the caller.
        batchUtil.batchUpdateOrInsert(list, AlarmConfigMapper.class, (item, mapper) -> mapper.insert(item));
    }
}
