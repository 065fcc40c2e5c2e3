package com.talletia.uedm.bms.tool;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import stubs.BmsDeviceStandIn;

/**
 * The program's context as it starts, on a new temporary database file, with the device stand-in
 * answering on COM3 of the working directory: R311 at address 1, FB100B3 at 2, FB50B1 at 3.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ApplicationTestBase {

    protected static final String PORT = "COM3";

    protected static final BmsDeviceStandIn STAND_IN = startStandIn(PORT, 1, "R311", 2, "FB100B3", 3, "FB50B1");

    @Autowired
    protected MockMvc mockMvc;

    @DynamicPropertySource
    static void database(DynamicPropertyRegistry registry) throws IOException {
        // A new empty SQLite file is created for each context that Spring builds, so no stored
        // rows carry over from one run to the next.
        Path db = Files.createTempFile("bms-tool-test", ".db");
        registry.add("spring.datasource.url", () -> "jdbc:sqlite:" + db);
    }

    /** Adds the stand-in's device at address on COM3 and returns its id. */
    protected String addDevice(String version, int address) throws Exception {
        // Defaults bmsType to GENERAL.
        return addDevice(version, address, "GENERAL");
    }

    /** Adds the stand-in's device at address on COM3 as bmsType GENERAL or TOWER and returns its id. */
    protected String addDevice(String version, int address, String bmsType) throws Exception {
        // The JSON is built by string concatenation and the version is also used as the serial
        // number, so the version must not contain quotes. The call must answer code 0 or the test
        // fails here.
        mockMvc.perform(post("/device-manager/add").contentType(MediaType.APPLICATION_JSON)
                .content("{\"commType\":\"485\",\"bmsVersion\":\"" + version + "\",\"bmsType\":\"" + bmsType + "\",\"channelNum\":\""
                        + PORT + "\",\"list\":[{\"address\":\"" + address + "\",\"serialNum\":\"" + version + "\"}]}"))
                .andExpect(jsonPath("$.code").value(0));
        // The query filters by version only and data[0] is taken, so with two devices of the same
        // version the returned id may not be the one just added.
        String devices = mockMvc.perform(post("/device-manager/query").contentType(MediaType.APPLICATION_JSON)
                .content("{\"bmsVersions\":[\"" + version + "\"]}")).andReturn().getResponse().getContentAsString();
        return JsonPath.read(devices, "$.data[0].id");
    }

    protected void deleteAllDevices() throws Exception {
        String devices = mockMvc.perform(post("/device-manager/query").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andReturn().getResponse().getContentAsString();
        // Collects the id of every device that an empty query returns.
        List<String> ids = JsonPath.read(devices, "$.data[*].id");
        // The delete's answer is not checked; with no devices an empty array is sent.
        mockMvc.perform(delete("/device-manager").contentType(MediaType.APPLICATION_JSON)
                .content(new ObjectMapper().writeValueAsString(ids)));
    }

    protected static BmsDeviceStandIn startStandIn(String port, Object... addressesAndVersions) {
        Map<Integer, String> devices = new LinkedHashMap<>();
        // Pairs are read two at a time: an odd count fails with ArrayIndexOutOfBoundsException,
        // and a pair out of order fails with ClassCastException. The LinkedHashMap keeps the given
        // order, and a repeated address keeps its later version.
        for (int i = 0; i < addressesAndVersions.length; i += 2) {
            devices.put((Integer) addressesAndVersions[i], (String) addressesAndVersions[i + 1]);
        }
        try {
            // Resolving the URI to a Path needs /config to be a directory on the file system, not
            // an entry inside a jar.
            Path config = Paths.get(ApplicationTestBase.class.getResource("/config").toURI());
            // Paths.get("") is the working directory, the same base that the snapshot folder in
            // the tests is resolved against.
            return BmsDeviceStandIn.start(Paths.get(""), port, config, devices);
        } catch (Exception e) {
            // Rethrown unchecked so that a failure here stops class initialisation with its cause
            // kept.
            throw new IllegalStateException("device stand-in did not start", e);
        }
    }
}
