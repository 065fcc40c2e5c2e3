/*
 * Tests the upgrade-file and upgrade-task endpoints through MockMvc: refusals for the unlicensed
 * role, then import, listing, detail, version checks and export of an encrypted archive, and an
 * inspection that upgrades a device from start to finish. archive builds the nested layout an
 * import reads: a plain zip of a folder holding a record workbook and a firmware image, wrapped in
 * an AES-encrypted outer zip whose password is pwd decrypted with encryptKey. Each test imports
 * under its own version, V2.00 or V3.00, and lists by that version, so a file imported by the
 * other test cannot match.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import com.alibaba.excel.EasyExcel;
import com.jayway.jsonpath.JsonPath;
import com.talletia.uedm.bms.tool.ApplicationTestBase;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileInfoBean;
import com.talletia.uedm.bms.tool.web.util.EncryptUtil;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class UpgradeFileControllerTest extends ApplicationTestBase {

    /**
     * The archive password in encrypted form; archive decrypts it with encryptKey before zipping.
     */
    @Value("${bms-tool.excel-pwd}")
    private String pwd;

    @Value("${bms-tool.encrypt-key}")
    private String encryptKey;

    @AfterEach
    void removeDevices() throws Exception {
        deleteAllDevices();
    }

    /** A .upgrade archive as the export writes it: per package a zip of its record workbook and the package. */
    private byte[] archive(String fileId, String version) throws Exception {
        // Everything is built in a fresh temporary directory; the package folder name joins model,
        // type and version, e.g. R311_bms_V2.00.
        Path dir = Files.createTempDirectory("upgrade-archive");
        Path pack = Files.createDirectories(dir.resolve("R311_bms_" + version));
        UpgradeFileInfoBean bean = new UpgradeFileInfoBean();
        bean.setBatteryModel("R311");
        bean.setType("bms");
        bean.setVersion(version);
        bean.setFileId(fileId);
        bean.setFileUseVersion("[\"R311-1-1501\"]");
        // The record workbook is written with EasyExcel using UpgradeFileInfoBean as the row
        // class: one row on the first sheet.
        EasyExcel.write(pack.resolve("bms.xlsx").toFile(), UpgradeFileInfoBean.class).sheet(0)
                .doWrite(Collections.singletonList(bean));
        // Builds a 600-byte image in which byte i is i modulo 256, because the cast keeps only the
        // low 8 bits; for example, byte 256 is 0 again.
        byte[] image = new byte[600];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        Files.write(pack.resolve("bms_" + version + ".bin"), image);
        File inner = dir.resolve("R311_bms_" + version + ".zip").toFile();
        // The inner zip is not encrypted and holds the folder itself, so its entries start with
        // the folder name.
        new ZipFile(inner).addFolder(pack.toFile());
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        File outer = dir.resolve("export.upgrade").toFile();
        // Only the outer archive is AES-encrypted; it holds the inner zip as its one entry.
        new ZipFile(outer, EncryptUtil.decrypt(pwd, encryptKey).toCharArray()).addFile(inner, parameters);
        return Files.readAllBytes(outer.toPath());
    }

    @Test
    void theUnlicensedRoleIsRefusedTheGatedJobs() throws Exception {
        // A .txt upload only has to fail, while a .bin upload must fail with 1103, the same code
        // every gated job below must return.
        mockMvc.perform(multipart("/file/upload").file(new MockMultipartFile("upgradeFile", "a.txt", "text/plain", new byte[]{1})))
                .andExpect(jsonPath("$.code").value(org.hamcrest.Matchers.not(0)));
        mockMvc.perform(multipart("/file/upload").file(new MockMultipartFile("upgradeFile", "a.bin", "application/octet-stream", new byte[]{1})))
                .andExpect(jsonPath("$.code").value(1103));
        // The bodies only need to parse; ids such as f, t and d name nothing that was added.
        String file = "{\"id\":\"f\",\"batteryModel\":\"R311\",\"type\":\"bms\",\"version\":\"V2\",\"fileId\":\"f\",\"fileUseVersion\":[\"V1\"]}";
        String task = "{\"id\":\"t\",\"name\":\"t\",\"batteryModel\":\"R311\",\"devices\":[\"d\"],\"map\":{\"bms\":\"f\"}}";
        String[][] gated = {{"/upgrade-file/add", file}, {"/upgrade-file/edit", file}, {"/upgrade-task/add", task}, {"/upgrade-task/edit", task}};
        for (String[] request : gated) {
            mockMvc.perform(post(request[0]).contentType(MediaType.APPLICATION_JSON).content(request[1]))
                    .andExpect(jsonPath("$.code").value(1103));
        }
        // Deleting takes a JSON array of ids, and executing takes the task id as a query
        // parameter; both must be refused with the same code.
        mockMvc.perform(delete("/upgrade-file").contentType(MediaType.APPLICATION_JSON).content("[\"x\"]"))
                .andExpect(jsonPath("$.code").value(1103));
        mockMvc.perform(get("/upgrade-task/execute").param("id", "x")).andExpect(jsonPath("$.code").value(1103));
    }

    @Test
    void anArchiveIsImportedListedAndExported() throws Exception {
        // A one-byte file named .zip must be rejected before the real archive is imported.
        mockMvc.perform(multipart("/upgrade-file/import").file(new MockMultipartFile("upgradeFile", "a.zip", "application/zip", new byte[]{1})))
                .andExpect(jsonPath("$.code").value(org.hamcrest.Matchers.not(0)));
        // The real archive's import is expected to answer with empty data.
        mockMvc.perform(multipart("/upgrade-file/import")
                        .file(new MockMultipartFile("upgradeFile", "p.upgrade", "application/zip", archive("file-v2", "V2.00"))))
                .andExpect(jsonPath("$.data").isEmpty());
        // Listing by the version just imported must give exactly one file; its id is read from the
        // raw response for the calls that follow.
        String list = mockMvc.perform(post("/upgrade-file/list").contentType(MediaType.APPLICATION_JSON).content("{\"version\":\"V2.00\",\"pageNo\":1,\"pageSize\":10}"))
                .andExpect(jsonPath("$.data.total").value(1))
                .andReturn().getResponse().getContentAsString();
        String id = JsonPath.read(list, "$.data.list[0].id");
        mockMvc.perform(get("/upgrade-file/detail").param("id", id)).andExpect(jsonPath("$.data.version").value("V2.00"));
        String check = "{\"batteryModel\":\"R311\",\"type\":\"bms\",\"version\":\"%s\"}";
        // The check must fail for a model, type and version that already exist, and pass for
        // V9.00, which no test imports.
        mockMvc.perform(post("/upgrade-file/check").contentType(MediaType.APPLICATION_JSON).content(String.format(check, "V2.00")))
                .andExpect(jsonPath("$.code").value(org.hamcrest.Matchers.not(0)));
        mockMvc.perform(post("/upgrade-file/check").contentType(MediaType.APPLICATION_JSON).content(String.format(check, "V9.00")))
                .andExpect(jsonPath("$.code").value(0));
        // The export is read as raw bytes; a zip file starts with the signature PK, and only that
        // first byte is checked.
        byte[] exported = mockMvc.perform(post("/upgrade-file/export").contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]"))
                .andReturn().getResponse().getContentAsByteArray();
        assertEquals('P', exported[0]);
    }

    @Test
    void anInspectionUpgradesTheDeviceOverTheLink() throws Exception {
        // The import result is not asserted here; a failed import would show up as a missing first
        // entry when listing by V3.00.
        mockMvc.perform(multipart("/upgrade-file/import")
                .file(new MockMultipartFile("upgradeFile", "p.upgrade", "application/zip", archive("file-v3", "V3.00"))));
        String list = mockMvc.perform(post("/upgrade-file/list").contentType(MediaType.APPLICATION_JSON)
                .content("{\"version\":\"V3.00\"}")).andReturn().getResponse().getContentAsString();
        String fileId = JsonPath.read(list, "$.data.list[0].id");
        // The device is read once before the inspection is added; the inspection names this
        // device, the R311 model, item 7, and the imported file under bms, with isUpgrade set.
        String deviceId = addDevice("R311", 1);
        mockMvc.perform(get("/real-time-data/send-cmd").param("deviceId", deviceId));
        mockMvc.perform(post("/inspection/add").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"name\":\"t-up\",\"marketProject\":\"m\",\"siteGroupName\":\"g\",\"siteNameNum\":\"s\","
                                + "\"siteType\":[\"1\"],\"bmsVersion\":\"R311\",\"deviceIds\":[\"" + deviceId + "\"],"
                                + "\"inspectionItem\":[\"7\"],\"mode\":0,\"isUpgrade\":true,\"bms\":\"" + fileId + "\"}"))
                .andExpect(jsonPath("$.code").value(0));
        String tasks = mockMvc.perform(post("/inspection/select-by-condition").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"t-up\"}")).andReturn().getResponse().getContentAsString();
        String taskId = JsonPath.read(tasks, "$.data.list[0].taskId");
        // Starts the task; the loop below polls every 200 ms, up to 600 times or about two
        // minutes, until the status reads completed.
        mockMvc.perform(get("/inspection/change-task-status").param("id", taskId).param("operation", "execute"));
        String status = null;
        String runningUpgradeTaskId = null;
        for (int i = 0; i < 600 && !"completed".equals(status); i++) {
            Thread.sleep(200);
            // Each pass keeps the last upgrade task id that came back in a data field, so it can
            // be compared afterwards with the item's upgradeTaskId.
            String running = mockMvc.perform(get("/inspection/select-upgrade-task-id").param("taskId", taskId))
                    .andReturn().getResponse().getContentAsString();
            if (running.contains("\"data\"")) {
                runningUpgradeTaskId = JsonPath.read(running, "$.data");
            }
            String found = mockMvc.perform(post("/inspection/select-by-condition").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"name\":\"t-up\"}")).andReturn().getResponse().getContentAsString();
            status = JsonPath.read(found, "$.data.list[0].status");
        }
        // Fails both when the loop ran out of passes and when the task ended in some other state.
        assertEquals("completed", status);
        // The detail of item 7 for this device must show the bms part as upgraded and must point
        // to the same upgrade task seen while it ran.
        String item = mockMvc.perform(post("/inspection/inspection-item-detail").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\":\"" + taskId + "\",\"itemNum\":7,\"deviceId\":\"" + deviceId + "\",\"pageNo\":1,\"pageSize\":10}"))
                .andReturn().getResponse().getContentAsString();
        assertEquals(Boolean.TRUE, JsonPath.read(item, "$.data.list[0].upgradeMap.bms"));
        String upgradeTaskId = JsonPath.read(item, "$.data.list[0].upgradeTaskId");
        assertEquals(upgradeTaskId, runningUpgradeTaskId);
        String detail = mockMvc.perform(get("/upgrade-task/detail").param("id", upgradeTaskId)).andReturn().getResponse().getContentAsString();
        // The whole detail response is passed as the failure message, so a failed upgrade shows
        // its state.
        assertEquals("success", JsonPath.read(detail, "$.data.status"), detail);
        assertEquals(Integer.valueOf(1), JsonPath.read(detail, "$.data.successNum"));
        // A name equal to the run's upgrade task id is expected to be taken, and new-task to be
        // free.
        mockMvc.perform(get("/upgrade-task/check").param("name", upgradeTaskId)).andExpect(jsonPath("$.code").value(org.hamcrest.Matchers.not(0)));
        mockMvc.perform(get("/upgrade-task/check").param("name", "new-task")).andExpect(jsonPath("$.code").value(0));
        // The task list only has to answer with code 0.
        mockMvc.perform(post("/upgrade-task/list").contentType(MediaType.APPLICATION_JSON).content("{\"pageNo\":1,\"pageSize\":10}"))
                .andExpect(jsonPath("$.code").value(0));
    }
}
