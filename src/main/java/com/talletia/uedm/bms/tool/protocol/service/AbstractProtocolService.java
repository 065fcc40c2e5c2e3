/*
 * Base for protocol services, giving subclasses four data services injected by Spring and one
 * shared pool of worker threads. saveRealTimeData casts a response and passes its list to the
 * real-time data service. Spring calls destroy when the bean is disposed, which shuts down the
 * pool.
 */
package com.talletia.uedm.bms.tool.protocol.service;

import com.talletia.uedm.bms.tool.protocol.common.CommonResponse;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.web.api.service.AlarmAttributeService;
import com.talletia.uedm.bms.tool.web.api.service.PointHistoryDataService;
import com.talletia.uedm.bms.tool.web.api.service.RealTimeDataService;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractProtocolService implements ProtocolService, DisposableBean {

    @Autowired
    protected RealTimeDataService realTimeDataService;

    @Autowired
    protected AlarmAttributeService alarmAttributeService;

    @Autowired
    protected PointHistoryDataService pointHistoryDataService;

    @Autowired
    protected CacheService cacheService;

    /**
     * Each subclass instance creates its own pool of 16 threads as soon as it is built, even
     * before injection.
     */
    protected final ExecutorService executorService = Executors.newFixedThreadPool(16);

    protected void saveRealTimeData(IResponse response) {
        // The response must be a CommonResponse; any other IResponse type throws
        // ClassCastException here.
        CommonResponse commonRes = (CommonResponse) response;
        realTimeDataService.batchSaveRealTimeData(commonRes.getList());
    }

    @Override
    public void destroy() {
        // shutdown() lets tasks already queued finish and rejects new ones, but it does not wait
        // for them to end.
        executorService.shutdown();
    }
}
