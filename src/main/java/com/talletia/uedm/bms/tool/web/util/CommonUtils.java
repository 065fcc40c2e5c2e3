package com.talletia.uedm.bms.tool.web.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通用工具类
 */
public class CommonUtils {
    private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);

    /**
     * Used when the machine has no network interface with a hardware address.
     */
    private static final String DEFAULT_SN = "000000000000";

    private CommonUtils() {
    }

    /**
     * 本机序列号: the hardware address, in upper-case hex, of the first (by name) non-loopback
     * interface that has one, so it is the same on every call and start.
     */
    public static String getLocalSN() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            interfaces.sort(Comparator.comparing(NetworkInterface::getName));
            for (NetworkInterface item : interfaces) {
                byte[] mac = item.getHardwareAddress();
                if (!item.isLoopback() && mac != null && mac.length > 0) {
                    return Hex.encodeHexString(mac, false);
                }
            }
        } catch (SocketException e) {
            log.error("get local sn error", e);
        }
        return DEFAULT_SN;
    }

    /**
     * Opens url in the default browser; where none can be opened, logs the address instead.
     * Never throws, since the start-up steps after it would be skipped.
     */
    public static void browseUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }
        try {
            if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Throwable e) {
            log.warn("open browser error", e);
        }
        log.info("Open {} in a browser", url);
    }
}
