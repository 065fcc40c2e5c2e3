/*
 * Lists the known BMS models, each tied to the protocol it speaks: "1363" for the FB models and
 * "1104" for R311. In every constant the version and the display name are the same string.
 */
package com.talletia.uedm.bms.tool.protocol.constant;

public enum BmsVersion {
    FB50B1("1363", "FB50B1", "FB50B1"),

    FB100B1("1363", "FB100B1", "FB100B1"),

    FB100B2("1363", "FB100B2", "FB100B2"),

    FB100B3("1363", "FB100B3", "FB100B3"),

    FB150B1("1363", "FB150B1", "FB150B1"),

    R311("1104", "R311", "R311");


    private final String protocol;

    private final String version;

    private final String displayName;

    BmsVersion(String protocol, String version, String displayName) {
        this.protocol = protocol;
        this.version = version;
        this.displayName = displayName;
    }

    /**
     * Uses an exact, case-sensitive match on the version string; null input, or an unknown model
     * such as "fb100b1", returns null.
     */
    public static BmsVersion valOf(String version) {
        if (version != null) {
            for (BmsVersion item : BmsVersion.values()) {
                if (item.getVersion().equals(version)) {
                    return (item);
                }
            }
        }
        return (null);
    }

    public String getProtocol() {
        return protocol;
    }

    public String getVersion() {
        return version;
    }

    public String getDisplayName() {
        return displayName;
    }
}
