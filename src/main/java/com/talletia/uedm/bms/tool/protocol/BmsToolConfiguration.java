/*
 * Spring configuration bean that holds the current AuthCodeBean, starting from an empty one built
 * at construction; getRole reads the role from whichever bean was last set.
 */
package com.talletia.uedm.bms.tool.protocol;

import com.talletia.uedm.bms.tool.web.api.bean.AuthCodeBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * authCode configuration
 */
@Configuration
public class BmsToolConfiguration {
    private static final Logger log = LoggerFactory.getLogger(BmsToolConfiguration.class);

    private AuthCodeBean authCodeBean = new AuthCodeBean();

    public BmsToolConfiguration() {
    }

    public String getRole() {
        return authCodeBean.getRole();
    }

    public AuthCodeBean getAuthCodeBean() {
        return authCodeBean;
    }

    public void setAuthCodeBean(AuthCodeBean authCodeBean) {
        this.authCodeBean = authCodeBean;
    }
}
