/*
 * Watchdog for automatic batch parameter setting. Every five seconds it reads the last refresh
 * time kept by BatchParamSettingServiceImpl. Once more than 20 seconds have passed without a
 * refresh, it shuts down every ParamSettingTask in the map returned by getTaskMap and then empties
 * that map. A null refresh time skips the check entirely.
 */
package com.talletia.uedm.bms.tool.web.schedule;

import com.talletia.uedm.bms.tool.protocol.ParamSettingTask;
import com.talletia.uedm.bms.tool.web.api.service.impl.BatchParamSettingServiceImpl;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 停止发送任务定时任务
 */
@Component
public class StopSendTaskScheduleJob {

    private static final Logger log = LoggerFactory.getLogger(StopSendTaskScheduleJob.class);

    @Autowired
    private BatchParamSettingServiceImpl batchParamSettingService;

    /**
     * 每隔5s检查一次 刷新时间，如果距当前时间已过20s没有新的刷新，则认为自动批量参数设置终端应答或超时了，需要停定时任务发送
     */
    @Scheduled(cron = "0/5 * * * * ?")
    public void execute() {
        Date refreshTime = batchParamSettingService.getRefreshTime();
        if (refreshTime != null) {
            // The deadline is the refresh time plus 20 s, and the cron fires at seconds 0, 5, 10
            // and so on. A refresh at second 3 therefore gives a deadline of second 23, and the
            // run at second 25 is the first one to stop the tasks.
            Date date = DateUtils.addSeconds(refreshTime, 20);
            if (date.before(new Date())) {
                Map<String, ParamSettingTask> taskMap = batchParamSettingService.getTaskMap();
                if (taskMap.size() > 0) {
                    for (Map.Entry<String, ParamSettingTask> stringParamSettingTaskEntry : taskMap.entrySet()) {
                        ParamSettingTask task = stringParamSettingTaskEntry.getValue();
                        task.shutdown();
                    }
                }
                // The map is cleared and the message logged even when the map was already empty.
                // Because the refresh time is not reset here, every later run repeats this until a
                // new refresh moves the deadline.
                taskMap.clear();
                log.info("all device stopped send");
            }
        }
    }
}
