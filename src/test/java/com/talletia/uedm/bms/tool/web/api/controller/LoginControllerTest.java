package com.talletia.uedm.bms.tool.web.api.controller;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talletia.uedm.bms.tool.ApplicationTestBase;

import org.junit.jupiter.api.Test;

class LoginControllerTest extends ApplicationTestBase {

    @Test
    void versionListHasEveryBmsVersion() throws Exception {
        mockMvc.perform(get("/login/version-list"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data[*].bmsVersion")
                        .value(containsInAnyOrder("FB50B1", "FB100B1", "FB100B2", "FB100B3", "FB150B1", "R311")));
    }
}
