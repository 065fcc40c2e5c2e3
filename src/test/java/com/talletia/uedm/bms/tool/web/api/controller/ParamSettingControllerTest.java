/*
 * Tests parameter setting through the HTTP endpoints. It also calls BatchParamSettingServiceImpl
 * and ParamSettingServiceImpl directly for the value checks and for the write. Under the role the
 * tests run with, the endpoints list and send nothing, so they answer with empty data or code
 * 1103. checkItem instead takes its allowed point ids as an argument, and doCheckAndSetValue
 * writes a value that the test reads back from STAND_IN. Import files are built with EasyExcel in
 * the export's layout, with a note row above the header.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.talletia.uedm.bms.tool.ApplicationTestBase;
import com.talletia.uedm.bms.tool.web.api.controller.excel.ParamExportExcelDto;
import com.talletia.uedm.bms.tool.web.api.controller.req.ParamSetReq;
import com.talletia.uedm.bms.tool.web.api.service.impl.BatchParamSettingServiceImpl;
import com.talletia.uedm.bms.tool.web.api.service.impl.ParamSettingServiceImpl;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class ParamSettingControllerTest extends ApplicationTestBase {

    @Autowired
    private BatchParamSettingServiceImpl batchParamSettingService;

    @Autowired
    private ParamSettingServiceImpl paramSettingService;

    @AfterEach
    void removeDevices() throws Exception {
        deleteAllDevices();
    }

    /**
     * Builds an export and import row that holds only the point id and the value.
     */
    private static ParamExportExcelDto row(String mpId, String val) {
        ParamExportExcelDto dto = new ParamExportExcelDto();
        dto.setMpId(mpId);
        dto.setVal(val);
        return dto;
    }

    @Test
    void theUnlicensedRoleListsSetsAndSendsNothing() throws Exception {
        String id = addDevice("R311", 1);
        // Reads the parameters from the device first; the answer is not checked.
        mockMvc.perform(get("/param/send-cmd").param("deviceId", id));
        mockMvc.perform(post("/param-setting/list").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceId\":\"" + id + "\",\"group\":\"sys\",\"pageNum\":1,\"pageSize\":10}"))
                .andExpect(jsonPath("$.data.list").isEmpty());
        mockMvc.perform(post("/param-setting/set-value").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceId\":\"" + id + "\",\"mpId\":\"1301\",\"val\":\"3.7\"}"))
                .andExpect(jsonPath("$.code").value(1103));
        mockMvc.perform(post("/param-setting/export-data-list").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceId\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.data").isEmpty());
        mockMvc.perform(post("/param-setting/batch-send").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceIds\":[\"" + id + "\"],\"paramList\":[{\"mpId\":\"1301\",\"value\":\"3.7\"}]}"))
                .andExpect(jsonPath("$.code").value(1103));
        mockMvc.perform(get("/param-setting/query-all-task-process")).andExpect(jsonPath("$.data").isEmpty());
        // Stopping sends that never started still answers with code 0.
        mockMvc.perform(post("/param-setting/stop-send").contentType(MediaType.APPLICATION_JSON)
                .content("[\"" + id + "\"]")).andExpect(jsonPath("$.code").value(0));
    }

    @Test
    void theExportHasItsNoteAboveTheHeader() throws Exception {
        String id = addDevice("R311", 1);
        // No Accept-Language header is sent, so the note and header are compared in simplified
        // Chinese.
        byte[] xls = mockMvc.perform(post("/param-setting/export").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"deviceId\":\"" + id + "\",\"type\":1}"))
                .andReturn().getResponse().getContentAsByteArray();
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            // Row 0 holds the note text from the i18n bundle, and row 1 is the header, starting
            // with the parameter id column.
            assertEquals(I18nUtil.getI18n("param-setting.export.readme", Locale.SIMPLIFIED_CHINESE),
                    book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            assertEquals("参数ID", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }
    }

    @Test
    void importCheckMarksEachRow() throws Exception {
        String id = addDevice("R311", 1);
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        // relativeHeadRowIndex(1) leaves one row above the header, as the export does, so the
        // import finds its header on row 1.
        EasyExcel.write(xls, ParamExportExcelDto.class).excelType(ExcelTypeEnum.XLS).relativeHeadRowIndex(1)
                .sheet("p").doWrite(Arrays.asList(row("9999", "1"), row("1301", "3.7")));
        MockMultipartFile file = new MockMultipartFile("file", "p.xls", "application/vnd.ms-excel", xls.toByteArray());
        // Both rows fail. 9999 is unknown and gets status 1. 1301 has a valid value but gets
        // status 2, the status checkItem gives a point outside the allowed set, because nothing is
        // allowed here.
        mockMvc.perform(multipart("/param-setting/import-check").file(file).param("deviceIds", id))
                .andExpect(jsonPath("$.data.fail").value(2))
                .andExpect(jsonPath("$.data.list[*].status", contains(1, 2)));
    }

    @Test
    void eachCheckRuleRefusesItsValue() {
        // checkItem accepts only points in this set.
        Set<String> allowed = new HashSet<>(Arrays.asList("1106", "1301", "1306", "1351", "1370"));
        // 1302 is an R311 point but is missing from the set, which gives status 2.
        assertEquals(2, batchParamSettingService.checkItem("R311", row("1302", "2.5"), allowed).getStatus());
        // Each refused pair breaks one rule: an unknown point, an empty required value and a
        // 21-character string. Then non-numeric text, 1.25 where -2.5 passes, and 4.5 above the
        // range that takes 3.7. Last come a malformed IP address and a timestamp whose month is
        // 13.
        String[][] refused = {
                {"9999", "1"}, {"1301", ""}, {"1106", "ABCDEFGHIJKLMNOPQRSTU"}, {"1306", "abc"}, {"1306", "1.25"},
                {"1301", "4.5"}, {"1351", "300.1.1.1"}, {"1370", "2000-13-01 00:00:00"}};
        for (String[] value : refused) {
            assertTrue(batchParamSettingService.checkItem("R311", row(value[0], value[1]), allowed).isFail(),
                    value[0] + "=" + value[1]);
        }
        // These values all pass; 1106 accepts an empty value, unlike 1301.
        for (String[] value : new String[][]{{"1301", "3.7"}, {"1306", "-2.5"}, {"1351", "10.0.0.1"},
                {"1370", "2024-02-01 08:00:00"}, {"1106", ""}}) {
            assertEquals(0, batchParamSettingService.checkItem("R311", row(value[0], value[1]), allowed).getStatus(),
                    value[0] + "=" + value[1]);
        }
        // With an empty allowed set, even a valid value fails.
        assertTrue(batchParamSettingService.checkItem("R311", row("1301", "3.7"), Collections.emptySet()).isFail());
    }

    @Test
    void checkAndSetWritesTheDeviceAndReadsItBack() throws Exception {
        String id = addDevice("R311", 1);
        ParamSetReq req = new ParamSetReq();
        req.setDeviceId(id);
        req.setMpId("1301");
        req.setVal("3.7");
        // 3.7 is stored as 3700, so 1301 is kept in thousandths.
        assertTrue(paramSettingService.doCheckAndSetValue(req));
        assertEquals(3700L, STAND_IN.value(1, "1301"));
        // The list shows the value back with three decimals.
        mockMvc.perform(post("/param/list").contentType(MediaType.APPLICATION_JSON).content("{\"deviceId\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.data.list[?(@.mpId=='1301')].val").value(hasItem("3.700")));
        req.setVal("4.5");
        // 4.5 is out of range, so the call throws and the device value stays at 3700.
        assertThrows(BusinessException.class, () -> paramSettingService.doCheckAndSetValue(req));
        assertEquals(3700L, STAND_IN.value(1, "1301"));
        // 0.29 * 100 is 28.999... as a double; the device must still get 29.
        req.setMpId("1304");
        req.setVal("0.29");
        // 1304 is kept in hundredths.
        assertTrue(paramSettingService.doCheckAndSetValue(req));
        assertEquals(29L, STAND_IN.value(1, "1304"));
    }
}
