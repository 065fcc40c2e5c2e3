/*
 * Binds bms-tool.point-config.bms-soft-version as a map from a BMS version string to a point id,
 * and looks entries up using a BmsVersion.
 */
package com.talletia.uedm.bms.tool.web.config;

import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("bms-tool.point-config")
public class PointConfigProperties {

    private Map<String, String> bmsSoftVersion;

    /**
     * The key is the string from bmsVersion.getVersion(), and Map.get returns null when no entry
     * matches it.
     */
    public String getBmsSoftVersionMpId(BmsVersion bmsVersion) {
        return bmsSoftVersion.get(bmsVersion.getVersion());
    }

    public Map<String, String> getBmsSoftVersion() {
        return this.bmsSoftVersion;
    }

    public void setBmsSoftVersion(Map<String, String> bmsSoftVersion) {
        this.bmsSoftVersion = bmsSoftVersion;
    }
}
