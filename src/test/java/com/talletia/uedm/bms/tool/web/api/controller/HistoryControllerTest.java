/*
 * Drives the history endpoints through MockMvc against devices that ApplicationTestBase adds. Each
 * test starts downloads with full-cmd or increment-cmd and waits on task-status through download.
 * It then reads counts, pages and CSV exports from the history-data, history-alarm and
 * history-operation-record endpoints. The history comes from STAND_IN, which holds three records
 * unless a test changes that and puts it back. Devices are deleted after every test, so each test
 * adds its own and relies on no other test's downloads.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.charset.StandardCharsets;

import com.jayway.jsonpath.JsonPath;
import com.talletia.uedm.bms.tool.ApplicationTestBase;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.http.MediaType;

class HistoryControllerTest extends ApplicationTestBase {

    /**
     * Runs after each test so that device ids and their stored history never carry over into the
     * next test.
     */
    @AfterEach
    void removeDevices() throws Exception {
        deleteAllDevices();
    }

    /** Starts a download and waits until its task says it finished. */
    private void download(String deviceId, String type, String mode) throws Exception {
        // The start must be accepted with code 0 before polling; otherwise a refused start would
        // only show up later as a timeout.
        mockMvc.perform(get("/history/" + mode).param("deviceId", deviceId).param("type", type))
                .andExpect(jsonPath("$.code").value(0));
        // At most 100 polls with 100 ms sleeps give a download roughly ten seconds before the test
        // fails.
        for (int i = 0; i < 100; i++) {
            String status = mockMvc.perform(get("/history/task-status").param("deviceId", deviceId))
                    .andReturn().getResponse().getContentAsString();
            // Status 0 means still running and any other status ends the wait, but only 1 counts
            // as finished, so a cancelled task (status 2, as the cancel test shows) fails here.
            if ((Integer) JsonPath.read(status, "$.data.status") != 0) {
                assertEquals(1, (Integer) JsonPath.read(status, "$.data.status"));
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("download did not finish");
    }

    /**
     * Returns the stored total over all pages, not the length of the first page, so a count above
     * 10 is still reported in full.
     */
    private int total(String list, String deviceId) throws Exception {
        String page = mockMvc.perform(post("/" + list + "/list").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceId\":\"" + deviceId + "\",\"pageNum\":1,\"pageSize\":10}"))
                .andReturn().getResponse().getContentAsString();
        return (Integer) JsonPath.read(page, "$.data.total");
    }

    @ParameterizedTest
    @CsvSource({"R311,1", "FB100B3,2", "FB50B1,3"})
    void fullAndIncrementalDownloadsOfEachCommandSet(String version, int address) throws Exception {
        String id = addDevice(version, address);
        // Before any download has run, the status request answers with code 1005 instead of 0.
        mockMvc.perform(get("/history/task-status").param("deviceId", id)).andExpect(jsonPath("$.code").value(1005));
        // Each pair is a download type and the list path whose rows that download fills.
        for (String[] job : new String[][]{{"data", "history-data"}, {"alarm", "history-alarm"},
                {"operation", "history-operation-record"}}) {
            download(id, job[0], "full-cmd");
            int stored = total(job[1], id);
            // Three records, one a batch.
            assertTrue("data".equals(job[0]) ? stored > 3 : stored == 3);
            // A second full download must replace rows rather than add them, so the total stays at
            // its first value.
            download(id, job[0], "full-cmd");
            assertEquals(stored, total(job[1], id));
            // An incremental download right after a full one finds nothing new and leaves the
            // total unchanged.
            download(id, job[0], "increment-cmd");
            assertEquals(stored, total(job[1], id));
        }
    }

    @Test
    void aTowerDeviceDownloadsTheTowerFormOfTheHistory() throws Exception {
        String id = addDevice("FB100B3", 2, "TOWER");
        // Puts 5321 on point 2801 at address 2; the export must show it as 53.21, that is 5321 /
        // 100.
        STAND_IN.hold(2, "2801", 0, 5321L);
        download(id, "data", "full-cmd");
        String export = csv("/history-data/export", id);
        // Both the tower heading and the scaled value must appear, and a failure prints the whole
        // CSV.
        assertTrue(export.contains("塔电池总电压") && export.contains(",53.21,"), export);
    }

    @Test
    void historyListsPageAndExport() throws Exception {
        String id = addDevice("R311", 1);
        download(id, "alarm", "full-cmd");
        download(id, "operation", "full-cmd");
        download(id, "data", "full-cmd");
        // Three alarms in pages of two leave exactly one row on page 2.
        mockMvc.perform(post("/history-alarm/list").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceId\":\"" + id + "\",\"pageNum\":2,\"pageSize\":2}"))
                .andExpect(jsonPath("$.data.total").value(3))
                .andExpect(jsonPath("$.data.list.length()").value(1));
        // The condition filters on the record text and leaves one of the three records.
        mockMvc.perform(post("/history-operation-record/list").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceId\":\"" + id + "\",\"pageNum\":1,\"pageSize\":10,\"condition\":\"record 2\"}"))
                .andExpect(jsonPath("$.data.total").value(1));
        assertTrue(csv("/history-alarm/export", id).contains("高温"));
        // With an en-US Accept-Language header, the same export uses English column headings.
        String english = mockMvc.perform(get("/history-alarm/export").param("deviceId", id).header("Accept-Language", "en-US"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertTrue(english.contains("Index,Alarm Name,Unit No,Start Time,End Time"), english);
        assertTrue(csv("/history-operation-record/export", id).contains("record 3"));
        assertTrue(csv("/history-data/export", id).contains("SOC"));
    }

    /**
     * Decodes the body as UTF-8 so that the Chinese headings and alarm names compare correctly.
     */
    private String csv(String path, String deviceId) throws Exception {
        return mockMvc.perform(get(path).param("deviceId", deviceId)).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8);
    }

    @Test
    void aSecondDownloadIsRefusedAndCancelStopsTheFirst() throws Exception {
        String id = addDevice("FB100B3", 2);
        // A hundred records keep the first download running long enough for the second request and
        // the cancel to find it active. The finally block restores the three records that the
        // other tests count on.
        STAND_IN.setHistoryRecords(100);
        try {
            // Nothing is expected of this start; only the refusal of the next request matters.
            mockMvc.perform(get("/history/full-cmd").param("deviceId", id).param("type", "data"));
            // A different type on the same device is still refused with 1307 while the first
            // download runs, and the header makes the message English.
            mockMvc.perform(get("/history/full-cmd").param("deviceId", id).param("type", "alarm").header("Accept-Language", "en-US"))
                    .andExpect(jsonPath("$.code").value(1307))
                    .andExpect(jsonPath("$.message").value("Inventory task is running, please wait a moment"));
            // After cancel-task answers 0, the task status must read 2.
            mockMvc.perform(get("/history/cancel-task").param("deviceId", id)).andExpect(jsonPath("$.code").value(0));
            mockMvc.perform(get("/history/task-status").param("deviceId", id)).andExpect(jsonPath("$.data.status").value(2));
            // A task that has already stopped can be cancelled again.
            mockMvc.perform(get("/history/cancel-task").param("deviceId", id)).andExpect(jsonPath("$.code").value(0));
        } finally {
            STAND_IN.setHistoryRecords(3);
        }
    }
}
