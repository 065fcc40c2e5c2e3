/*
 * Request body for opening a device connection. When validated, @NotBlank rejects a port name,
 * address or protocol that is null, empty or only whitespace. The auth code has no constraint and
 * may be left out.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import javax.validation.constraints.NotBlank;

import lombok.ToString;

@ToString
public class ConnectionBean {

    @NotBlank
    private String portName;
    @NotBlank
    private String addr;
    @NotBlank
    private String protocol;
    private String authCode;

    public String getPortName() {
        return portName;
    }

    public String getAddr() {
        return addr;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
