/*
 * Drives the real-time, production-info, parameter, alarm and export endpoints through MockMvc
 * against devices added per test, whose readings come from raw values set with STAND_IN.hold. Most
 * tests add a device by version and address, then call list, which first sends the job's read
 * command and only then fetches its list, so the assertions see what was just read. The alarm and
 * point-table tests put back what they change, and @AfterEach removes every device. The task
 * status set through ChannelStatusManager is cleared in finally blocks so that later reads are not
 * refused.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.greaterThan;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.talletia.uedm.bms.tool.ApplicationTestBase;
import com.talletia.uedm.bms.tool.protocol.service.ChannelStatusManager;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

class RealTimeDataControllerTest extends ApplicationTestBase {

    /**
     * Runs after each test so that devices added by one test never meet the next, since addresses
     * 1 to 3 are reused by several tests.
     */
    @AfterEach
    void removeDevices() throws Exception {
        deleteAllDevices();
    }

    /**
     * Sends the job's read command and requires code 0 before posting the list query, so a failed
     * read fails the test here instead of showing up as an empty or old list; job is the path
     * prefix, e.g. real-time-data gives /real-time-data/send-cmd and then /real-time-data/list.
     */
    private ResultActions list(String job, String deviceId) throws Exception {
        mockMvc.perform(get("/" + job + "/send-cmd").param("deviceId", deviceId)).andExpect(jsonPath("$.code").value(0));
        return mockMvc.perform(post("/" + job + "/list").contentType(MediaType.APPLICATION_JSON)
                .content("{\"deviceId\":\"" + deviceId + "\"}"));
    }

    /**
     * Each row is version, address, and the ids of an SOC point, a serial-number point and a
     * parameter point of that command set; each row uses its own address. The expected serial text
     * is built as version-address-id, e.g. R311-1-1101 for the first row.
     */
    @ParameterizedTest
    @CsvSource({"R311,1,1320,1101,1351", "FB100B3,2,2001,2101,2472", "FB50B1,3,5001,5101,5472"})
    void readsOfEachCommandSet(String version, int address, String soc, String serial, String param) throws Exception {
        String id = addDevice(version, address);
        list("real-time-data", id).andExpect(jsonPath("$.data.list[*].mpId", hasItem(soc)));
        list("production-info", id).andExpect(jsonPath("$.data.list[?(@.mpId=='" + serial + "')].val")
                .value(hasItem(version + "-" + address + "-" + serial)));
        list("param", id).andExpect(jsonPath("$.data.list[*].mpId", hasItem(param)));
        // The alarm attributes are checked only for a level point on the first entry and a
        // positive total, not for particular ids.
        list("alarm-attr", id).andExpect(jsonPath("$.data.list[0].levelMpId").exists())
                .andExpect(jsonPath("$.data.total").value(greaterThan(0)));
        // The realtime reads store the SOC and voltage points for the curve.
        mockMvc.perform(get("/history-data/voltage-soc").param("deviceId", id).param("mode", "0"))
                .andExpect(jsonPath("$.data.soc.values").isNotEmpty())
                .andExpect(jsonPath("$.data.voltage.values").isNotEmpty());
    }

    @Test
    void valuesAreDecodedByDataTypePrecisionAndUnitConversion() throws Exception {
        String id = addDevice("R311", 1);
        // Index 2 of point 1001 holds raw 3250, expected as 3.250, so three decimals; index 1 of
        // 1003 holds 2981, which at one decimal is 298.1 and is expected as 25.0, i.e. 273.1
        // lower; point 1004 at index 0 holds -150, expected as -1.50, so a negative raw value
        // keeps its sign.
        STAND_IN.hold(1, "1001", 2, 3250L);
        STAND_IN.hold(1, "1003", 1, 2981L);
        STAND_IN.hold(1, "1004", 0, -150L);
        ResultActions result = list("real-time-data", id);
        result.andExpect(jsonPath("$.data.list[?(@.mpId=='1004')].val").value(hasItem("-1.50")));
        // Points with several readings expose them under values[*], while a single point such as
        // 1004 carries val directly.
        result.andExpect(jsonPath("$.data.list[?(@.mpId=='1001')].values[*].val").value(hasItem("3.250")));
        result.andExpect(jsonPath("$.data.list[?(@.mpId=='1003')].values[*].val").value(hasItem("25.0")));
    }

    @Test
    void aPhoneNumberIsMaskedForTheUnlicensedRole() throws Exception {
        String id = addDevice("R311", 1);
        // The held number has 11 characters and is expected as six asterisks and its last four
        // digits, so the masked text is one character shorter than the held one.
        STAND_IN.hold(1, "1189", 0, "13800001234");
        list("production-info", id).andExpect(jsonPath("$.data.list[?(@.mpId=='1189')].val").value(hasItem("******1234")));
    }

    @Test
    void anAlarmIsListedWithItsAdvice() throws Exception {
        String id = addDevice("FB100B3", 2);
        // The total starts at 0, so the later hit can only come from the alarm value held next.
        list("real-time-alarm", id).andExpect(jsonPath("$.data.total").value(0));
        STAND_IN.hold(2, "2302", 0, 1L);
        list("real-time-alarm", id).andExpect(jsonPath("$.data.list[*].mpId", hasItem("2302")));
        // The advice is looked up by the same mpId and only has to be non-empty.
        mockMvc.perform(get("/alarm-suggestion/").param("mpId", "2302"))
                .andExpect(jsonPath("$.data", not("")));
        // Put back to 0 so that the alarm held for address 2 does not show up in later tests that
        // read that address.
        STAND_IN.hold(2, "2302", 0, 0L);
    }

    @Test
    void exportsGiveCsvFiles() throws Exception {
        String id = addDevice("R311", 1);
        // One read comes first so the DATA export has readings to write, which the SOC check below
        // relies on.
        list("real-time-data", id);
        // Every export type, alarms included, must come back with a CSV content type.
        for (String type : new String[]{"ALARM", "DATA", "PARAM", "ALARM_ATTR", "INFO"}) {
            mockMvc.perform(get("/real-time-data/export").param("deviceId", id).param("type", type))
                    .andExpect(content().contentTypeCompatibleWith("application/csv"));
        }
        // Without an Accept-Language header the file is checked only for the SOC point name.
        mockMvc.perform(get("/real-time-data/export").param("deviceId", id).param("type", "DATA"))
                .andExpect(content().string(containsString("SOC")));
        // The English layouts hold the same columns as the Chinese ones.
        mockMvc.perform(get("/real-time-data/export").param("deviceId", id).param("type", "DATA").header("Accept-Language", "en-US"))
                .andExpect(content().string(containsString("Index,Measure Point Name,Unit No,Value,Unit,Current Time")));
        mockMvc.perform(get("/real-time-data/export").param("deviceId", id).param("type", "ALARM_ATTR").header("Accept-Language", "en-US"))
                .andExpect(content().string(containsString("Index,Name,Level,Dry-Contact")));
        // A browser's weighted language list that prefers English gets the English layout too.
        mockMvc.perform(get("/real-time-data/export").param("deviceId", id).param("type", "ALARM").header("Accept-Language", "en-US,en;q=0.9,zh-CN;q=0.8"))
                .andExpect(content().string(containsString("Index,Measure Point Name")));
    }

    @Test
    void deviceClockIsReadAndSet() throws Exception {
        String id = addDevice("FB50B1", 3);
        // The set goes to the FB50B1 device at address 3, and the read-back compares only the text
        // up to the minute, because seconds can pass between the two calls.
        mockMvc.perform(post("/cmd/set-device-time").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceId\":\"" + id + "\",\"time\":\"2030-01-02 03:04:05\"}"))
                .andExpect(jsonPath("$.code").value(0));
        mockMvc.perform(get("/cmd/device-time").param("deviceId", id))
                .andExpect(jsonPath("$.data").value(containsString("2030-01-02 03:04")));
    }

    @Test
    void remoteControlIsRefusedToTheUnlicensedRole() throws Exception {
        String id = addDevice("FB100B3", 2);
        // Remote-control points are hidden from this role, so the rc group lists nothing, and a
        // direct remote-control command for point 2201 is refused with 1103.
        mockMvc.perform(get("/measure-point/list").param("group", "rc").param("deviceId", id))
                .andExpect(jsonPath("$.data").isEmpty());
        mockMvc.perform(post("/cmd/remote-control").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceId\":\"" + id + "\",\"mpId\":\"2201\"}"))
                .andExpect(jsonPath("$.code").value(1103));
    }

    /**
     * Uploads a workbook as the multipart part named file; the filename is always points.xls,
     * whatever the stream holds.
     */
    private ResultActions importPoints(InputStream table) throws Exception {
        return mockMvc.perform(multipart("/measure-point/import")
                .file(new MockMultipartFile("file", "points.xls", "application/vnd.ms-excel", table)));
    }

    @Test
    void aPointTableIsImported() throws Exception {
        // Importing the unchanged FB50B1 table must succeed, and its system-group point 5401 must
        // then show for a device of that version.
        importPoints(getClass().getResourceAsStream("/config/01-measure-points-FB50B1.xls")).andExpect(jsonPath("$.code").value(0));
        String id = addDevice("FB50B1", 3);
        mockMvc.perform(get("/measure-point/list").param("group", "sys").param("deviceId", id))
                .andExpect(jsonPath("$.data[*].mpId", hasItem("5401")));
        // A changed table reaches the next device read at once: the current in mA at precision 1.
        String fb100 = addDevice("FB100B3", 2);
        // Raw 123 on point 2005 at address 2 is expected after the table change as 12.3 in mA,
        // since precision 1 divides the raw value by ten.
        STAND_IN.hold(2, "2005", 0, 123L);
        try (HSSFWorkbook book = new HSSFWorkbook(getClass().getResourceAsStream("/config/01-measure-points-FB100B3.xls"));
             ByteArrayOutputStream changed = new ByteArrayOutputStream()) {
            // Column 0 holds the point id; only the row of 2005 is edited, with columns 11 and 20
            // getting the unit and precision named above.
            for (Row row : book.getSheetAt(0)) {
                if ("2005".equals(new DataFormatter().formatCellValue(row.getCell(0)))) {
                    row.getCell(11).setCellValue("mA");
                    row.getCell(20).setCellValue(1);
                }
            }
            // The edited workbook is written to memory and imported from there, so the resource
            // file itself is left as it was.
            book.write(changed);
            importPoints(new ByteArrayInputStream(changed.toByteArray())).andExpect(jsonPath("$.code").value(0));
            list("real-time-data", fb100).andExpect(jsonPath("$.data.list[?(@.mpId=='2005')].val").value(hasItem("12.3")))
                    .andExpect(jsonPath("$.data.list[?(@.mpId=='2005')].unit").value(hasItem("mA")));
        } finally {
            // Re-imports the original FB100B3 table even when an assertion fails, so later tests
            // read 2005 with its usual unit and precision.
            importPoints(getClass().getResourceAsStream("/config/01-measure-points-FB100B3.xls"));
        }
    }

    @Test
    void readsAreRefusedWhileATaskRuns() throws Exception {
        String id = addDevice("R311", 1);
        // With an inspection marked running, a production-info read is refused with 1218; the
        // finally clears the mark so that the next step and later tests are not blocked.
        ChannelStatusManager.setRunning(ChannelStatusManager.TaskType.INSPECTION);
        try {
            mockMvc.perform(get("/production-info/send-cmd").param("deviceId", id)).andExpect(jsonPath("$.code").value(1218));
        } finally {
            ChannelStatusManager.setStop(ChannelStatusManager.TaskType.INSPECTION);
        }
        // With an upgrade marked running, the clock read is refused with a different code, 1315,
        // so each task type is checked on its own.
        ChannelStatusManager.setRunning(ChannelStatusManager.TaskType.UPGRADE);
        try {
            mockMvc.perform(get("/cmd/device-time").param("deviceId", id)).andExpect(jsonPath("$.code").value(1315));
        } finally {
            ChannelStatusManager.setStop(ChannelStatusManager.TaskType.UPGRADE);
        }
    }
}
