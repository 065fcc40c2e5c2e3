package com.talletia.uedm.bms.tool.web.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.File;

import com.jayway.jsonpath.JsonPath;
import com.talletia.uedm.bms.tool.ApplicationTestBase;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import stubs.BmsDeviceStandIn;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class DeviceManagerControllerTest extends ApplicationTestBase {

    @Autowired
    private BmsService bmsService;

    @Test
    void detectAddDisconnectAndDelete() throws Exception {
        // Before the add, the scan with num 1 finds the R311 at address 1 and reports it as not
        // yet stored.
        mockMvc.perform(get("/login/address").param("portName", PORT).param("bmsVersion", "R311").param("num", "1"))
                .andExpect(jsonPath("$.data[0].address").value("1"))
                .andExpect(jsonPath("$.data[0].serialNum").value("R311-1-1101"))
                .andExpect(jsonPath("$.data[0].isExist").value(false));
        // Each command set finds its own devices: the 1363 scan finds the FB100B3 at address 2 first.
        mockMvc.perform(get("/login/address").param("portName", PORT).param("bmsVersion", "FB50B1").param("num", "2"))
                .andExpect(jsonPath("$.data[*].address").value(org.hamcrest.Matchers.contains("2", "3")));

        mockMvc.perform(post("/device-manager/add").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"commType\":\"485\",\"bmsVersion\":\"R311\",\"bmsType\":\"GENERAL\",\"channelNum\":\"COM3\","
                                + "\"list\":[{\"address\":\"1\",\"serialNum\":\"R311-1-1101\"}]}"))
                .andExpect(jsonPath("$.code").value(0));
        String query = mockMvc.perform(post("/device-manager/query").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"bmsVersions\":[\"R311\"]}"))
                .andExpect(jsonPath("$.data[0].serialNum").value("R311-1-1101"))
                .andReturn().getResponse().getContentAsString();
        String id = JsonPath.read(query, "$.data[0].id");
        // Adding a device opens a channel context for its port.
        assertNotNull(bmsService.getChannelContext(PORT));

        // The same scan now marks address 1 as already stored.
        mockMvc.perform(get("/login/address").param("portName", PORT).param("bmsVersion", "R311").param("num", "1"))
                .andExpect(jsonPath("$.data[0].isExist").value(true));
        mockMvc.perform(get("/common/connection-info").param("deviceId", id))
                .andExpect(jsonPath("$.data.channel").value(PORT))
                .andExpect(jsonPath("$.data.addr").value("1"));
        // Each refresh must answer code 0.
        mockMvc.perform(get("/real-time-data/send-cmd").param("deviceId", id)).andExpect(jsonPath("$.code").value(0));
        // The second refresh appends the stored values to the device's snapshot file.
        mockMvc.perform(get("/real-time-data/send-cmd").param("deviceId", id)).andExpect(jsonPath("$.code").value(0));
        // The snapshot folder is resolved against the working directory and named by device id.
        File snapshots = new File("snapshot", id);
        // Both refreshes land in one file rather than one file each.
        assertEquals(1, snapshots.list().length);
        // Both counters must be above zero after the refreshes.
        mockMvc.perform(get("/common/communication-info").param("deviceId", id))
                .andExpect(jsonPath("$.data.sendPackets").value(org.hamcrest.Matchers.greaterThan(0)))
                .andExpect(jsonPath("$.data.receivePackets").value(org.hamcrest.Matchers.greaterThan(0)));

        mockMvc.perform(get("/login/disconnect")).andExpect(jsonPath("$.code").value(0));
        // Disconnecting drops the port's channel context.
        assertNull(bmsService.getChannelContext(PORT));

        mockMvc.perform(delete("/device-manager").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]"))
                .andExpect(jsonPath("$.code").value(0));
        // The empty query lists every device, so this check also needs the other tests to have
        // removed theirs.
        mockMvc.perform(post("/device-manager/query").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.data").isEmpty());
        // The removed id now answers code 1219 instead of 0.
        mockMvc.perform(get("/common/communication-info").param("deviceId", id)).andExpect(jsonPath("$.code").value(1219));
        // Deleting the device empties its snapshot folder but leaves the folder itself, since
        // list() returns null for a path that is not a directory and this length check would
        // throw.
        assertEquals(0, snapshots.list().length);
    }

    @Test
    void deletingTheLastDeviceOfAPortClosesThePort() throws Exception {
        String id = addDevice("FB100B3", 2);
        assertNotNull(bmsService.getChannelContext(PORT));
        mockMvc.perform(delete("/device-manager").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]"))
                .andExpect(jsonPath("$.code").value(0));
        // The port closes once its only device is gone.
        assertNull(bmsService.getChannelContext(PORT));
    }

    @Test
    void aPortWithNoDeviceHasNoAddress() throws Exception {
        // Started with no address and version pairs, so nothing answers on COM5.
        BmsDeviceStandIn silent = startStandIn("COM5");
        try {
            // A scan that finds no device answers code 1206.
            mockMvc.perform(get("/login/address").param("portName", "COM5").param("bmsVersion", "R311").param("num", "1"))
                    .andExpect(jsonPath("$.code").value(1206));
        } finally {
            // Closed in finally so that COM5 is released even when the check fails.
            silent.close();
        }
    }
}
