/*
 * Exercises inspection standards and inspection tasks over MockMvc. An R311 standard is built in
 * memory as a two-sheet XLS, imported under a name and looked up again through the list endpoint.
 * Tasks are added for a device from addDevice and started or stopped with change-task-status. They
 * are then polled by name through taskStatus and awaitCompleted until they read completed. Results
 * are checked per item in the task detail, against values STAND_IN holds, and through the files
 * and report a run produces. Devices are deleted after each test, while STAND_IN values are set by
 * the test that needs them.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.jayway.jsonpath.JsonPath;
import com.talletia.uedm.bms.tool.ApplicationTestBase;
import com.talletia.uedm.bms.tool.web.api.controller.excel.InspectStandardBaseInfoExcelBean;
import com.talletia.uedm.bms.tool.web.api.controller.excel.InspectStandardDataInfoExcelBean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class InspectionControllerTest extends ApplicationTestBase {

    /**
     * Deletes the devices after each test; imported standards are not removed here.
     */
    @AfterEach
    void removeDevices() throws Exception {
        deleteAllDevices();
    }

    /**
     * Builds one enabled standard row. In standardFile the type-0 rows (1301, 1303) are the values
     * item 1 compares, and the type-1 rows (1302, 1304) are the values item 2 writes, as the task
     * test's assertions show.
     */
    private static InspectStandardDataInfoExcelBean.En point(String id, int type, String value) {
        InspectStandardDataInfoExcelBean.En point = new InspectStandardDataInfoExcelBean.En();
        point.setId(id);
        point.setType(type);
        point.setEnable(true);
        point.setValue(value);
        return point;
    }

    /** Holds the four cell voltages of the R311 at address 1, in mV. */
    private static void holdCells(long... millivolts) {
        // Cells are numbered from 1, so the first argument goes to cell 1; with fewer than four
        // arguments the remaining cells keep what they held.
        for (int i = 0; i < millivolts.length; i++) {
            STAND_IN.hold(1, "1001", i + 1, millivolts[i]);
        }
    }

    /** A standard file for R311 with the template's points, written as the export writes it (without password). */
    private byte[] standardFile() {
        // The base row goes on sheet 0 and the points on sheet 1; the version names the BMS that
        // the standard is for.
        InspectStandardBaseInfoExcelBean.En base = new InspectStandardBaseInfoExcelBean.En();
        base.setBmsVersion("R311");
        base.setUpdateTime("2024-01-01 00:00:00");
        List<InspectStandardDataInfoExcelBean.En> points = new ArrayList<>();
        points.add(point("1301", 0, "3.65"));
        points.add(point("1303", 0, "100"));
        points.add(point("1302", 1, "2.8"));
        points.add(point("1304", 1, "20"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the legacy XLS format, which is what the upload later sends as application/xls.
        ExcelWriter writer = EasyExcel.write(out).excelType(ExcelTypeEnum.XLS).build();
        writer.write(Collections.singletonList(base),
                EasyExcel.writerSheet(0, "base").head(InspectStandardBaseInfoExcelBean.En.class).build());
        writer.write(points, EasyExcel.writerSheet(1, "data").head(InspectStandardDataInfoExcelBean.En.class).build());
        // finish flushes both sheets into the stream; reading the bytes before this call would
        // give an incomplete workbook.
        writer.finish();
        return out.toByteArray();
    }

    @Test
    void aStandardIsImportedListedExportedAndDeleted() throws Exception {
        // The part must be named file and carries the XLS bytes under the name s.bms; the
        // standard's name goes in standName.
        mockMvc.perform(multipart("/inspect-standard/import").file(new MockMultipartFile("file", "s.bms", "application/xls", standardFile()))
                        .param("standName", "std-a"))
                .andExpect(jsonPath("$.code").value(0));
        String list = mockMvc.perform(post("/inspect-standard/list").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.data.list[*].standardName", hasItem("std-a")))
                .andReturn().getResponse().getContentAsString();
        String id = JsonPath.read(list, "$.data.list[0].id");
        mockMvc.perform(get("/inspect-standard/get-standard-by-id").param("id", id)).andExpect(jsonPath("$.code").value(0));
        // check-name with a name that is already taken answers with a code other than 0.
        mockMvc.perform(get("/inspect-standard/check-name").param("standName", "std-a")).andExpect(jsonPath("$.code").value(org.hamcrest.Matchers.not(0)));
        assertTrue(mockMvc.perform(get("/inspect-standard/export").param("id", id)).andReturn().getResponse()
                .getContentAsByteArray().length > 0);
        // A save with an empty body and an edit with only an id are both refused with 1103.
        mockMvc.perform(post("/inspect-standard/save").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.code").value(1103));
        mockMvc.perform(post("/inspect-standard/edit").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.code").value(1103));
        // Delete takes a JSON array of ids posted to the bare path.
        mockMvc.perform(delete("/inspect-standard/").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]"))
                .andExpect(jsonPath("$.code").value(0));
    }

    @Test
    void aTaskRunsItsItemsOnTheDevices() throws Exception {
        mockMvc.perform(multipart("/inspect-standard/import").file(new MockMultipartFile("file", "s.bms", "application/xls", standardFile()))
                .param("standName", "std-b")).andExpect(jsonPath("$.code").value(0));
        // Filters on standName before taking list[0], since standards imported by other tests are
        // not cleaned up.
        String list = mockMvc.perform(post("/inspect-standard/list").contentType(MediaType.APPLICATION_JSON)
                .content("{\"standName\":\"std-b\"}")).andReturn().getResponse().getContentAsString();
        String standardId = JsonPath.read(list, "$.data.list[0].id");
        String deviceId = addDevice("R311", 1);
        // Holds 1 on 1202 so that item 4 has an alarm to find; the last line of the test sets it
        // back to 0.
        STAND_IN.hold(1, "1202", 0, 1L);
        // All four cells at 3.2 V lie between the 3.1 V and 3.3 V limits, so item 3 passes.
        holdCells(3200, 3200, 3200, 3200);
        // Reads real-time data from the device once before the task is added; the answer is not
        // checked.
        mockMvc.perform(get("/real-time-data/send-cmd").param("deviceId", deviceId));
        // Mode 0 with all seven items and the imported standard; the add must answer with code 0.
        String task = mockMvc.perform(post("/inspection/add").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"name\":\"task-a\",\"marketProject\":\"m\",\"siteGroupName\":\"g\",\"siteNameNum\":\"s\","
                                + "\"siteType\":[\"1\"],\"bmsVersion\":\"R311\",\"deviceIds\":[\"" + deviceId + "\"],"
                                + "\"inspectStandardId\":\"" + standardId + "\",\"inspectionItem\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"],"
                                + "\"batteryNum\":1,\"mode\":0,\"isUpgrade\":false}"))
                .andExpect(jsonPath("$.code").value(0))
                .andReturn().getResponse().getContentAsString();
        // A standard that a task uses is reported before it is deleted.
        mockMvc.perform(post("/inspect-standard/check").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"ids\":[\"" + standardId + "\"],\"type\":\"delete\"}"))
                .andExpect(jsonPath("$.data[0]").value("std-b"));
        // The add response is not parsed, so the task id is looked up by name.
        String tasks = mockMvc.perform(post("/inspection/select-by-condition").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"task-a\"}")).andReturn().getResponse().getContentAsString();
        String taskId = JsonPath.read(tasks, "$.data.list[0].taskId");
        // Execute returns at once; awaitCompleted then waits for the run to end.
        mockMvc.perform(get("/inspection/change-task-status").param("id", taskId).param("operation", "execute"))
                .andExpect(jsonPath("$.code").value(0));
        awaitCompleted("task-a");
        // Item 1 finds 1301 (3.5 on the device) off its standard 3.65; item 2 sets 1302 and 1304 to theirs;
        // item 4 finds the alarm held on 1202.
        String detail = mockMvc.perform(get("/inspection/detail").param("id", taskId))
                .andExpect(jsonPath("$.data.device[0].result.1").value(false))
                .andExpect(jsonPath("$.data.device[0].result.2").value(true))
                .andExpect(jsonPath("$.data.device[0].result.3").value(true))
                .andExpect(jsonPath("$.data.device[0].result.4").value(false))
                .andExpect(jsonPath("$.data.device[0].result.5").value(true))
                .andExpect(jsonPath("$.data.device[0].result.6").value(true))
                .andReturn().getResponse().getContentAsString();
        // Item 2 wrote the standard values in device units: 2.8 becomes 2800 and 20 becomes 2000.
        assertEquals(2800L, STAND_IN.value(1, "1302"));
        assertEquals(2000L, STAND_IN.value(1, "1304"));
        // Item 1's detail rows must include 1301 with result false.
        mockMvc.perform(post("/inspection/inspection-item-detail").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"" + taskId + "\",\"itemNum\":1,\"deviceId\":\"" + deviceId + "\",\"pageNo\":1,\"pageSize\":10}"))
                .andExpect(jsonPath("$.data.list[?(@.parameterId=='1301')].result").value(hasItem(false)));
        // Item 4's detail holds exactly the one alarm set on 1202.
        mockMvc.perform(post("/inspection/inspection-item-detail").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"" + taskId + "\",\"itemNum\":4,\"deviceId\":\"" + deviceId + "\",\"pageNo\":1,\"pageSize\":10}"))
                .andExpect(jsonPath("$.data.total").value(1));
        // Records a reason and a measure for that alarm; only code 0 is checked.
        mockMvc.perform(post("/inspection/batt-alarm-handle").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"taskId\":\"" + taskId + "\",\"deviceId\":\"" + deviceId + "\",\"mpId\":\"1202\","
                                + "\"reason\":\"r\",\"measure\":\"m\"}"))
                .andExpect(jsonPath("$.code").value(0));
        String export = mockMvc.perform(post("/inspection/inspection-item-detail").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"" + taskId + "\",\"itemNum\":5,\"deviceId\":\"" + deviceId + "\",\"pageNo\":1,\"pageSize\":10}"))
                .andReturn().getResponse().getContentAsString();
        // Item 5 leaves a file whose id is in its first detail row, and the downloaded content
        // must name R311-1-1101.
        String fileId = JsonPath.read(export, "$.data.list[0].fileId");
        assertTrue(mockMvc.perform(get("/file/download").param("fileId", fileId)).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8).contains("R311-1-1101"));
        String alarms = mockMvc.perform(post("/inspection/inspection-item-detail").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"" + taskId + "\",\"itemNum\":6,\"deviceId\":\"" + deviceId + "\",\"pageNo\":1,\"pageSize\":10}"))
                .andReturn().getResponse().getContentAsString();
        // Item 6 can list several files, so the alarm file is picked out by its xlsName pattern.
        List<String> alarmFileIds = JsonPath.read(alarms, "$.data.list[?(@.xlsName =~ /Historic_Alarm.*/)].fileId");
        // Splitting on \R handles any line-break style the file uses.
        String[] alarmLines = mockMvc.perform(get("/file/download").param("fileId", alarmFileIds.get(0)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8).split("\\R");
        // The alarm file's header has one column per value of its rows.
        assertEquals(alarmLines[1].split(",").length, alarmLines[0].split(",").length, String.join("\n", alarmLines));
        mockMvc.perform(get("/inspection/inspection-versionUpgrade-statistics").param("taskId", taskId))
                .andExpect(jsonPath("$.code").value(0));
        // The report must begin with PK, the signature of a ZIP container such as an XLSX
        // workbook; on failure the task detail is printed.
        byte[] report = mockMvc.perform(get("/inspection/export").param("taskId", taskId)).andReturn().getResponse()
                .getContentAsByteArray();
        assertTrue(report.length > 2 && report[0] == 'P' && report[1] == 'K', detail);
        // Clears the alarm on 1202 so that later tests find item 4 passing.
        STAND_IN.hold(1, "1202", 0, 0L);
    }

    /**
     * Returns the status of the first task that the name search lists.
     */
    private String taskStatus(String name) throws Exception {
        String found = mockMvc.perform(post("/inspection/select-by-condition").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"" + name + "\"}")).andReturn().getResponse().getContentAsString();
        return JsonPath.read(found, "$.data.list[0].status");
    }

    /**
     * Sleeps 200 ms before each of at most 300 checks, which gives a run about a minute; the final
     * assert reports the last status seen.
     */
    private void awaitCompleted(String name) throws Exception {
        String status = null;
        for (int i = 0; i < 300 && !"completed".equals(status); i++) {
            Thread.sleep(200);
            status = taskStatus(name);
        }
        assertEquals("completed", status);
    }

    @Test
    void aWarehouseRunStopsBetweenItemsAndFindsACellOutOfRange() throws Exception {
        // The first cell, at 3300 mV, is the only one at the limit.
        String deviceId = addDevice("R311", 1);
        holdCells(3300, 3200, 3200, 3200);
        // Mode 1 with no standard is accepted, because the warehouse items need none.
        mockMvc.perform(post("/inspection/add").contentType(MediaType.APPLICATION_JSON).content(taskBody(null, "t-run", 1, deviceId, null)))
                .andExpect(jsonPath("$.code").value(0));
        String tasks = mockMvc.perform(post("/inspection/select-by-condition").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"t-run\"}")).andReturn().getResponse().getContentAsString();
        String taskId = JsonPath.read(tasks, "$.data.list[0].taskId");
        // Item 7 comes first and is followed by a 10 s wait; a stop then ends the run before item 3.
        mockMvc.perform(get("/inspection/change-task-status").param("id", taskId).param("operation", "execute"))
                .andExpect(jsonPath("$.code").value(0));
        // Stop returns at once, and the status then reads stoped, spelled as the service reports
        // it.
        mockMvc.perform(get("/inspection/change-task-status").param("id", taskId).param("operation", "stop"))
                .andExpect(jsonPath("$.code").value(0));
        assertEquals("stoped", taskStatus("t-run"));
        // A new run is refused while the stopped one still holds the channel.
        int code = -1;
        // Retries execute every 200 ms, up to 150 times or about 30 s, until it answers with code
        // 0.
        for (int i = 0; i < 150 && code != 0; i++) {
            Thread.sleep(200);
            String answer = mockMvc.perform(get("/inspection/change-task-status").param("id", taskId).param("operation", "execute"))
                    .andReturn().getResponse().getContentAsString();
            code = JsonPath.read(answer, "$.code");
        }
        assertEquals(0, code);
        awaitCompleted("t-run");
        // One cell at 3.3 V is enough for item 3 to fail: the cellVolt standard is max >= 3.3 V or min <= 3.1 V.
        mockMvc.perform(get("/inspection/detail").param("id", taskId))
                .andExpect(jsonPath("$.data.device[0].result.3").value(false))
                .andExpect(jsonPath("$.data.device[0].result.4").value(true));
    }

    /**
     * Builds an add or edit body: the id only for an edit and inspectStandardId only when given.
     * It sends no item list, so the items follow from mode.
     */
    private String taskBody(String id, String name, int mode, String deviceId, String standardId) {
        return "{" + (id == null ? "" : "\"id\":\"" + id + "\",") + "\"name\":\"" + name + "\",\"marketProject\":\"m\","
                + "\"siteGroupName\":\"g\",\"siteNameNum\":\"s\",\"siteType\":[\"1\"],\"bmsVersion\":\"R311\","
                + "\"deviceIds\":[\"" + deviceId + "\"]," + (standardId == null ? "" : "\"inspectStandardId\":\"" + standardId + "\",")
                + "\"batteryNum\":1,\"mode\":" + mode + ",\"isUpgrade\":false}";
    }

    @Test
    void tasksTakeTheItemsOfTheirModeAndAreEditedAndDeleted() throws Exception {
        // The R311 template has four points, the same count the standard file uses.
        mockMvc.perform(get("/inspect-standard/get-standard-template").param("bmsVersion", "R311"))
                .andExpect(jsonPath("$.data.total").value(4));
        // R312 is not among the supported versions and is refused with 1001.
        mockMvc.perform(get("/inspect-standard/get-standard-template").param("bmsVersion", "R312"))
                .andExpect(jsonPath("$.code").value(1001));
        String deviceId = addDevice("R311", 1);
        // The open-site items include the parameter check, which needs a standard.
        mockMvc.perform(post("/inspection/add").contentType(MediaType.APPLICATION_JSON).content(taskBody(null, "t-open", 2, deviceId, null)))
                .andExpect(jsonPath("$.code").value(1220));
        // Warehouse mode 1 needs no standard and is accepted.
        mockMvc.perform(post("/inspection/add").contentType(MediaType.APPLICATION_JSON).content(taskBody(null, "t-ware", 1, deviceId, null)))
                .andExpect(jsonPath("$.code").value(0));
        String tasks = mockMvc.perform(post("/inspection/select-by-condition").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"t-ware\"}")).andReturn().getResponse().getContentAsString();
        String taskId = JsonPath.read(tasks, "$.data.list[0].taskId");
        // Mode 1 gives items 3, 4, 5 and 7, in that order.
        mockMvc.perform(get("/inspection/getTaskInfo").param("id", taskId))
                .andExpect(jsonPath("$.data.inspectionItem", org.hamcrest.Matchers.contains("3", "4", "5", "7")));
        // Only an inspecting task can be stopped.
        mockMvc.perform(get("/inspection/change-task-status").param("id", taskId).param("operation", "stop"))
                .andExpect(jsonPath("$.code").value(1210));
        // A name that is already in use is reported as not unique.
        mockMvc.perform(post("/inspection/check-name-unique").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"t-ware\"}"))
                .andExpect(jsonPath("$.data").value(false));
        // Edit keeps the id and changes only the name.
        mockMvc.perform(post("/inspection/edit").contentType(MediaType.APPLICATION_JSON).content(taskBody(taskId, "t-ware-2", 1, deviceId, null)))
                .andExpect(jsonPath("$.code").value(0));
        mockMvc.perform(get("/inspection/getTaskInfo").param("id", taskId)).andExpect(jsonPath("$.data.name").value("t-ware-2"));
        // Delete takes a list of ids; afterwards the search by the old name finds nothing.
        mockMvc.perform(post("/inspection/delete-task").contentType(MediaType.APPLICATION_JSON).content("{\"idList\":[\"" + taskId + "\"]}"))
                .andExpect(jsonPath("$.code").value(0));
        mockMvc.perform(post("/inspection/select-by-condition").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"t-ware\"}"))
                .andExpect(jsonPath("$.data.total").value(0));
    }
}
