/*
 * Chooses a frame decoder by BMS version and decodes a Netty buffer with it. Unlike the encoder
 * and handler managers, all six versions here share one P1104Decoder instance. Frames are
 * therefore parsed the same way whatever the version.
 */
package com.talletia.uedm.bms.tool.protocol.codec;

import com.talletia.uedm.bms.tool.protocol.Packet;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.exception.DecodeException;
import com.talletia.uedm.bms.tool.protocol.p1104.P1104Decoder;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class DecoderManager {
    /**
     * Filled once in init and only read afterwards; a version not in the map yields null from
     * getDecoder.
     */
    private final Map<BmsVersion, Decoder> decoderMap = new HashMap<>();

    @PostConstruct
    public void init() {
        final Decoder r324Decoder = new P1104Decoder();
        decoderMap.put(BmsVersion.R311, r324Decoder);
        decoderMap.put(BmsVersion.FB100B3, r324Decoder);
        decoderMap.put(BmsVersion.FB100B2, r324Decoder);
        decoderMap.put(BmsVersion.FB150B1, r324Decoder);
        decoderMap.put(BmsVersion.FB50B1, r324Decoder);
        decoderMap.put(BmsVersion.FB100B1, r324Decoder);
    }

    private Decoder getDecoder(BmsVersion bmsVersion) {
        return decoderMap.get(bmsVersion);
    }

    public Packet decode(BmsVersion bmsVersion, ByteBuf byteBuf) throws DecodeException {
        final Decoder decoder = getDecoder(bmsVersion);
        // The null that getDecoder returns for an unmapped version is checked here, with this
        // message, before decode is called.
        AssertionUtils.notNull(decoder, "Decoder is null");
        return decoder.decode(byteBuf);
    }
}
