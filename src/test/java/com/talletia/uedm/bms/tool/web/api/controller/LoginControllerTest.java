/*
 * Checks the login endpoints that need no device: the supported BMS versions, the tool version and
 * serial number, and the address list. It also covers the stored language, the authorization code
 * and current role, and address detection on a port that is not present. Each test asserts on the
 * code or data of the JSON replies, and none adds a device.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talletia.uedm.bms.tool.ApplicationTestBase;

import org.junit.jupiter.api.Test;

class LoginControllerTest extends ApplicationTestBase {

    @Test
    void versionListHasEveryBmsVersion() throws Exception {
        // Exactly these six versions must be listed, in any order.
        mockMvc.perform(get("/login/version-list"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data[*].bmsVersion")
                        .value(containsInAnyOrder("FB50B1", "FB100B1", "FB100B2", "FB100B3", "FB150B1", "R311")));
    }

    @Test
    void toolInfo() throws Exception {
        mockMvc.perform(get("/login/version")).andExpect(jsonPath("$.data").value("2024-01-01"));
        // Two reads of the serial number must match, so the value stays the same from call to
        // call.
        String sn = mockMvc.perform(get("/login/local-sn")).andReturn().getResponse().getContentAsString();
        assertEquals(sn, mockMvc.perform(get("/login/local-sn")).andReturn().getResponse().getContentAsString());
        // The address list always has 128 entries.
        mockMvc.perform(get("/login/addr-list")).andExpect(jsonPath("$.data", hasSize(128)));
    }

    @Test
    void languageIsStoredAndATagWithoutRegionIsRefused() throws Exception {
        // A language tag needs a region: en is refused with 1001, while en-US and zh-CN are stored
        // and read back.
        mockMvc.perform(get("/login/set-language").param("language", "en")).andExpect(jsonPath("$.code").value(1001));
        mockMvc.perform(get("/login/set-language").param("language", "en-US")).andExpect(jsonPath("$.code").value(0));
        mockMvc.perform(get("/login/get-language")).andExpect(jsonPath("$.data").value("en-US"));
        // Ends on zh-CN, so the stored language is set back to Chinese.
        mockMvc.perform(get("/login/set-language").param("language", "zh-CN")).andExpect(jsonPath("$.code").value(0));
        mockMvc.perform(get("/login/get-language")).andExpect(jsonPath("$.data").value("zh-CN"));
    }

    @Test
    void aCodeThatDoesNotDecryptIsRefusedAndTheRoleStaysNone() throws Exception {
        // A code that cannot be decrypted is refused with 1001.
        mockMvc.perform(post("/login/auth").param("code", "not-a-code")).andExpect(jsonPath("$.code").value(1001));
        // auth-not succeeds, after which no code is stored, the role reads none and the expiry
        // reads --.
        mockMvc.perform(post("/login/auth-not")).andExpect(jsonPath("$.code").value(0));
        mockMvc.perform(get("/login/get-auth-code")).andExpect(jsonPath("$.data").value(""));
        mockMvc.perform(get("/login/current-role"))
                .andExpect(jsonPath("$.data.code").value("none"))
                .andExpect(jsonPath("$.data.expired").value("--"));
    }

    @Test
    void addressDetectOnAPortThatDoesNotExist() throws Exception {
        // COM19 is a port the test expects not to exist, and detection on it fails with 1203.
        mockMvc.perform(get("/login/address").param("portName", "COM19").param("bmsVersion", "R311").param("num", "1"))
                .andExpect(jsonPath("$.code").value(1203));
    }
}
