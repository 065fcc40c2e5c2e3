/*
 * Routes a decoded packet to the protocol handler for the requesting device's BMS version. The map
 * is filled once after Spring injects CacheService, so both handler types receive that cache.
 * Later lookups are plain map reads.
 */
package com.talletia.uedm.bms.tool.protocol.codec;

import com.talletia.uedm.bms.tool.protocol.Packet;
import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.p1104.P1104DataHandler;
import com.talletia.uedm.bms.tool.protocol.p1363.P1363DataHandler;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataHandlerManager {

    @Autowired
    private CacheService cacheService;

    /**
     * Written only in init. R311 maps to its own P1104 handler, and the other five listed versions
     * share one P1363 handler instance.
     */
    private final Map<BmsVersion, DataHandler> handlerMap = new HashMap<>();

    @PostConstruct
    public void init() {
        // Built in init rather than in a field initialiser because the constructor needs
        // cacheService, which is injected only after the object is constructed.
        final DataHandler r324Handler = new P1363DataHandler(cacheService);
        handlerMap.put(BmsVersion.R311, new P1104DataHandler(cacheService));
        handlerMap.put(BmsVersion.FB100B3, r324Handler);
        handlerMap.put(BmsVersion.FB100B2, r324Handler);
        handlerMap.put(BmsVersion.FB150B1, r324Handler);
        handlerMap.put(BmsVersion.FB50B1, r324Handler);
        handlerMap.put(BmsVersion.FB100B1, r324Handler);

    }

    public DataHandler getHandler(BmsVersion bmsVersion) {
        return handlerMap.get(bmsVersion);
    }

    /**
     * Reads the BMS version from the request's DeviceInf, so the request must carry device info;
     * for example, FB50B1 resolves to the shared P1363 handler.
     */
    public IResponse handle(Request request, Packet packet) throws BmsException {
        final DeviceInf deviceInf = request.getDeviceInf();
        final DataHandler handler = getHandler(deviceInf.getBmsVersion());
        return handler.handle(request, packet);
    }
}
