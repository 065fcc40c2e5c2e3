/*
 * Holds the inspection items for each of three modes as a single comma-separated string. Spring
 * binds them from bms-tool.inspection.warehouse, open-site and maintenance, and
 * BmsToolProperties.getInspectionItems splits them into lists.
 */
package com.talletia.uedm.bms.tool.web.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("bms-tool.inspection")
public class InspectionProperties {

    /**
     * Each value stays null when its key is absent from configuration.
     */
    private String warehouse;

    /**
     * Spring's relaxed binding fills this from either open-site or openSite.
     */
    private String openSite;

    private String maintenance;

    @Override
    public String toString() {
        return "InspectionProperties(warehouse=" + this.getWarehouse() + ", openSite=" + this.getOpenSite() + ", maintenance=" + this.getMaintenance() + ")";
    }

    public String getWarehouse() {
        return this.warehouse;
    }

    public String getOpenSite() {
        return this.openSite;
    }

    public String getMaintenance() {
        return this.maintenance;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public void setOpenSite(String openSite) {
        this.openSite = openSite;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance;
    }
}
