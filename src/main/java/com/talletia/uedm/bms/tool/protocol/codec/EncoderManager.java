/*
 * Chooses a request encoder by BMS version and encodes a request into a Netty buffer. R311 uses a
 * P1104Encoder, while the five FB versions share one P1363Encoder.
 */
package com.talletia.uedm.bms.tool.protocol.codec;

import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.p1104.P1104Encoder;
import com.talletia.uedm.bms.tool.protocol.p1363.P1363Encoder;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class EncoderManager {

    /**
     * Static, so every EncoderManager instance shares this one map; init fills it after
     * construction.
     */
    private static final Map<BmsVersion, Encoder> encoderMap = new HashMap<>();

    @PostConstruct
    public void init() {
        final Encoder r324Encoder = new P1363Encoder();
        encoderMap.put(BmsVersion.R311, new P1104Encoder());
        encoderMap.put(BmsVersion.FB100B3, r324Encoder);
        encoderMap.put(BmsVersion.FB100B2, r324Encoder);
        encoderMap.put(BmsVersion.FB150B1, r324Encoder);
        encoderMap.put(BmsVersion.FB50B1, r324Encoder);
        encoderMap.put(BmsVersion.FB100B1, r324Encoder);
    }

    public Encoder getEncoder(BmsVersion bmsVersion) {
        return encoderMap.get(bmsVersion);
    }

    /**
     * The version is passed separately from the request, and it alone picks the encoder.
     */
    public ByteBuf encode(BmsVersion bmsVersion, Request request) {
        final Encoder encoder = getEncoder(bmsVersion);
        // An unmapped version is checked here, with this message, before encode is called.
        AssertionUtils.notNull(encoder, "Encoder is null");
        return encoder.encode(request);
    }
}
