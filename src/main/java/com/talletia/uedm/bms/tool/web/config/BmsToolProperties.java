/*
 * Binds the settings under the bms-tool prefix into a Spring bean and adds lookups over them.
 * These include per-version point ids for voltage and state of charge, and the comma-separated
 * inspection items for each InspectionMode. The nested inspection and pointConfig objects bind
 * from bms-tool.inspection and bms-tool.point-config, the same keys the standalone
 * InspectionProperties and PointConfigProperties beans use. Every field is null until Spring binds
 * it.
 */
package com.talletia.uedm.bms.tool.web.config;

import com.alibaba.fastjson.JSONObject;
import com.talletia.uedm.bms.tool.web.common.enums.InspectionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("bms-tool")
public class BmsToolProperties {

    private String versionDate;

    private String backupLocation;

    private String configLocation;

    /**
     * A JSON object keyed by BMS version string. getVoltageMpId reads its string values, and soc
     * below works the same way for getSocMpId.
     */
    private JSONObject voltage;

    private JSONObject soc;

    /**
     * Bound and printed by toString only. This class offers no lookup over it.
     */
    private Map<String,String> mpIdMap;

    private String openUrl;

    /**
     * Boxed, so it stays null when the property is not set.
     */
    private Integer batteryNumber;

    private String encryptKey;

    private InspectionProperties inspection;

    private PointConfigProperties pointConfig;

    /**
     * fastjson's getString returns null when the version key is absent, so callers must handle a
     * missing version.
     */
    public String getVoltageMpId(String bmsVersion) {
        return voltage.getString(bmsVersion);
    }

    public String getSocMpId(String bmsVersion) {
        return soc.getString(bmsVersion);
    }

    /**
     * Only WAREHOUSE, OPEN_SITE and MAINTENANCE map to a setting. Any other value, including null,
     * returns an empty list instead of throwing.
     */
    public List<String> getInspectionItems(InspectionMode mode){
        String items="";
        if (mode==InspectionMode.WAREHOUSE){
            items=inspection.getWarehouse();
        }else if (mode==InspectionMode.OPEN_SITE){
            items=inspection.getOpenSite();
        }else if (mode==InspectionMode.MAINTENANCE){
            items=inspection.getMaintenance();
        }else{
            return new ArrayList<>();
        }
        // Splits on commas without trimming. "a,b" gives [a, b], but "a, b" keeps the leading
        // space in " b", and trailing empty pieces such as those in "a,b," are dropped by
        // String.split.
        String[] split = items.split(",");
        // Copies into a new ArrayList so callers can add or remove items, which the fixed-size
        // list from Arrays.asList would not allow.
        return new ArrayList<>(Arrays.asList(split));
    }

    @Override
    public String toString() {
        return "BmsToolProperties(versionDate=" + this.getVersionDate() + ", backupLocation=" + this.getBackupLocation() + ", configLocation=" + this.getConfigLocation() + ", voltage=" + this.getVoltage() + ", soc=" + this.getSoc() + ", mpIdMap=" + this.getMpIdMap() + ", openUrl=" + this.getOpenUrl() + ", batteryNumber=" + this.getBatteryNumber() + ", encryptKey=" + this.getEncryptKey() + ", inspection=" + this.getInspection() + ", pointConfig=" + this.getPointConfig() + ")";
    }

    public String getVersionDate() {
        return this.versionDate;
    }

    public String getBackupLocation() {
        return this.backupLocation;
    }

    public String getConfigLocation() {
        return this.configLocation;
    }

    public JSONObject getVoltage() {
        return this.voltage;
    }

    public JSONObject getSoc() {
        return this.soc;
    }

    public Map<String, String> getMpIdMap() {
        return this.mpIdMap;
    }

    public String getOpenUrl() {
        return this.openUrl;
    }

    public Integer getBatteryNumber() {
        return this.batteryNumber;
    }

    public String getEncryptKey() {
        return this.encryptKey;
    }

    public InspectionProperties getInspection() {
        return this.inspection;
    }

    public PointConfigProperties getPointConfig() {
        return this.pointConfig;
    }

    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    public void setBackupLocation(String backupLocation) {
        this.backupLocation = backupLocation;
    }

    public void setConfigLocation(String configLocation) {
        this.configLocation = configLocation;
    }

    public void setVoltage(JSONObject voltage) {
        this.voltage = voltage;
    }

    public void setSoc(JSONObject soc) {
        this.soc = soc;
    }

    public void setMpIdMap(Map<String, String> mpIdMap) {
        this.mpIdMap = mpIdMap;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public void setBatteryNumber(Integer batteryNumber) {
        this.batteryNumber = batteryNumber;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setInspection(InspectionProperties inspection) {
        this.inspection = inspection;
    }

    public void setPointConfig(PointConfigProperties pointConfig) {
        this.pointConfig = pointConfig;
    }
}
