/*
 * Holds the result of an auth code check: a validity flag that starts as true, the code, its
 * level, an expiry date and a role. The role is worked out from the level when it is read.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import com.talletia.uedm.bms.tool.web.common.enums.AuthCodeEnums;

import java.util.Date;

import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@ToString
public class AuthCodeBean {

    private Boolean isValid = true;
    private String authCode;
    private String level;
    private Date expiryDate;
    private String role = AuthCodeEnums.NONE.getRole();

    /**
     * A non-blank level is matched against AuthCodeEnums in declaration order. The first enum with
     * an equal level overwrites the stored role, so this getter changes state. If no enum matches
     * or the level is blank, the stored role is returned: the NONE role by default, or whatever
     * setRole stored.
     */
    public String getRole() {
        if (StringUtils.isNotBlank(level)) {
            AuthCodeEnums[] values = AuthCodeEnums.values();
            for (AuthCodeEnums value : values) {
                if (value.getLevel().equals(level)) {
                    role = value.getRole();
                    break;
                }
            }
        }
        return role;
    }

    public Boolean getIsValid() {
        return isValid;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getLevel() {
        return level;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setIsValid(Boolean valid) {
        isValid = valid;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
