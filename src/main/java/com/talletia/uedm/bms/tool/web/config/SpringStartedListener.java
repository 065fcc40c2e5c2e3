/*
 * Runs a fixed startup sequence after Spring publishes ApplicationStartedEvent. It deletes and
 * re-imports the configuration spreadsheets through MeasurePointService and opens the configured
 * URL in a browser. It then initializes the cache, opens all devices, initializes inspection, runs
 * the temp-file cleanup job once and initializes upgrade tasks. Spreadsheets are read from
 * bms-tool.config-location, from the classpath when it starts with "classpath:" and from the
 * filesystem otherwise. Import errors are logged and swallowed, but an exception from any later
 * step stops every step after it.
 */
package com.talletia.uedm.bms.tool.web.config;

import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.service.MeasurePointService;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeTaskService;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;
import com.talletia.uedm.bms.tool.web.api.service.impl.InspectInitRunnerServiceImpl;
import com.talletia.uedm.bms.tool.web.schedule.CleanFileTempInfoScheduleJob;
import com.talletia.uedm.bms.tool.web.util.CommonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * 程序启动时自动导入测量点配置文件，并缓存BMS点表
 */
@Component
public class SpringStartedListener implements ApplicationListener<ApplicationStartedEvent> {

    private static final Logger log = LoggerFactory.getLogger(SpringStartedListener.class);

    /**
     * getInputStream strips these 10 characters before handing the rest of the path to
     * ClassPathResource.
     */
    public static final String CLASSPATH_PREFIX = "classpath:";

    @Autowired
    private MeasurePointService measurePointService;

    @Autowired
    private BmsToolProperties bmsToolProperties;

    @Autowired
    private BmsService bmsService;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private InspectInitRunnerServiceImpl inspectInitRunnerService;

    @Autowired
    private CleanFileTempInfoScheduleJob scheduleJob;

    @Autowired
    private UpgradeTaskService upgradeTaskService;

    @Value("${server.port}")
    private String serverPort;

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        // 导入配置文件
        importConfigs();
        // 打开浏览器
        openDefaultBrowser();
        // 缓存BMS点表
        cacheService.init();
        // 打开所有设备的连接
        bmsService.openAllDevices();

        // These calls have no try block, so if openAllDevices throws, inspection init, cleanup and
        // upgrade init do not run.
        inspectInitRunnerService.init();
        //清理临时文件夹缓存信息
        scheduleJob.execute();
        // The last step, reached only when every earlier call has returned normally.
        upgradeTaskService.initUpgradeTask();
    }

    private void openDefaultBrowser() {
        // Runs before the cache and devices are initialized, so the page may open while those
        // steps are still in progress.
        CommonUtils.browseUrl(bmsToolProperties.getOpenUrl());
    }

    private void importConfigs() {
        // Declared outside the try so the finally block can close whichever streams were opened
        // before a failure.
        InputStream inputStream1 = null;
        InputStream inputStream2 = null;
        InputStream inputStream3 = null;
        InputStream inputStream4 = null;
        InputStream inputStream5 = null;
        InputStream inputStream6 = null;
        InputStream inputStream7 = null;
        try {
            //FIXME 配置文件名必须与配置文件路径同步
            String file1 = "01-measure-points-R311.xls";
            String file2 = "01-measure-points-FB100B3.xls";

            String file3 = "alarm_suggestion.xls";

            String file4 = "inspect_standard_template.xls";
            String file5 = "01-measure-points-FB50B1.xls";
            String file6 = "01-measure-points-FB100B1.xls";
            String file7 = "upgrade_param_reset_template.xls";

            // All seven streams are opened before deleteAllConfigs, so a missing or unreadable
            // file throws here and leaves the stored configs untouched.
            inputStream1 = getInputStream(file1);
            inputStream2 = getInputStream(file2);
            inputStream3 = getInputStream(file3);
            inputStream4 = getInputStream(file4);
            inputStream5 = getInputStream(file5);
            inputStream6 = getInputStream(file6);
            inputStream7 = getInputStream(file7);

            // After this deletion, a failing import leaves the store partly filled. For example,
            // if the FB100B3 sheet throws, R311 is already imported and every later sheet is
            // skipped.
            measurePointService.deleteAllConfigs();

            // The measure-point sheets are imported in the order R311, FB100B3, FB50B1, FB100B1,
            // which is not their file-variable order.
            measurePointService.importConfig(inputStream1);
            measurePointService.importConfig(inputStream2);
            measurePointService.importConfig(inputStream5);
            measurePointService.importConfig(inputStream6);

            measurePointService.importAlarmSuggestionConfig(inputStream3);

            measurePointService.importInspectStandardConfig(inputStream4);

            measurePointService.importUpgradeParamResetConfig(inputStream7);

        } catch (Exception e) {
            // Logs the error and returns normally, so startup continues without the configs that
            // failed to import.
            log.error("Import config error", e);
        } finally {
            // closeQuietly skips null streams and ignores close errors, so streams that were never
            // opened are not a problem here.
            IOUtils.closeQuietly(new Closeable[]{inputStream1, inputStream2, inputStream3, inputStream4, inputStream5,
                    inputStream6, inputStream7});
        }
    }

    private InputStream getInputStream(String fileName) throws IOException {
        InputStream inputStream = null;
        // With config-location "classpath:config" on a system whose separator is "/", this
        // produces "classpath:config/alarm_suggestion.xls". The prefix is then stripped, leaving
        // the classpath path "config/alarm_suggestion.xls".
        String configLocation = bmsToolProperties.getConfigLocation() + File.separator + fileName;
        if (configLocation.startsWith(CLASSPATH_PREFIX)) {
            configLocation = configLocation.substring(CLASSPATH_PREFIX.length());
            ClassPathResource resource = new ClassPathResource(configLocation);
            inputStream = resource.getInputStream();
        } else {
            // Without the prefix, the joined string is taken as a filesystem path, relative to the
            // working directory unless it is absolute.
            inputStream = Files.newInputStream(Paths.get(configLocation));
        }
        return inputStream;
    }
}
