/*
 * Downloads history records from one device page by page on a worker thread and stores each page.
 * run opens a channel through BmsService, sends a FIRST request bounded by start and end, then
 * GET_NEXT requests until a response reports isLastOne, adding each page's size to count and
 * saving non-empty pages according to the command's storage type. status, count and the stop watch
 * are read from other threads through getTaskStatus and isRunning, and shutdown can stop the loop
 * from outside. setStart and setEnd must be called before run, since only the first request
 * carries the time range.
 */
package com.talletia.uedm.bms.tool.protocol;

import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.common.BaseResponse;
import com.talletia.uedm.bms.tool.protocol.common.HistoryAlarmResponse;
import com.talletia.uedm.bms.tool.protocol.common.HistoryDataResponse;
import com.talletia.uedm.bms.tool.protocol.common.HistoryRequest;
import com.talletia.uedm.bms.tool.protocol.common.HistoryResponse;
import com.talletia.uedm.bms.tool.protocol.common.OpRecordResponse;
import com.talletia.uedm.bms.tool.protocol.constant.HisCmdType;
import com.talletia.uedm.bms.tool.protocol.constant.StorageType;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.exception.RequestTimeoutException;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.bean.TaskStatusBean;
import com.talletia.uedm.bms.tool.web.api.service.HistoryAlarmService;
import com.talletia.uedm.bms.tool.web.api.service.HistoryDataService;
import com.talletia.uedm.bms.tool.web.api.service.HistoryOperationRecordService;
import com.talletia.uedm.bms.tool.web.util.SpringUtil;

import java.time.LocalDateTime;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * history download task
 *
 */
public class HistoryDownloadTask implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(HistoryDownloadTask.class);
    // running status
    private volatile boolean stopped = false;
    /**
     * Null means no page has been fetched yet, which makes the next loop pass send the FIRST
     * request.
     */
    private HistoryResponse<?> previousRes = null;
    private BmsChannelContext context;
    private final Command command;
    private DeviceInf deviceInf;
    private LocalDateTime start;
    private LocalDateTime end;
    /**
     * Running total of records across all pages, reported as the downloaded figure.
     */
    private int count = 0;
    private TaskStatus status;
    private final StopWatch stopWatch;

    public enum TaskStatus {
        // status: running, finish, cancel
        RUNNING(0), FINISH(1), CANCEL(2);

        private final int val;

        TaskStatus(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    private HistoryAlarmService historyAlarmService;
    private HistoryDataService historyDataService;
    private HistoryOperationRecordService historyOperationRecordService;
    private BmsService bmsService;

    public HistoryDownloadTask(DeviceInf deviceInf, Command command) {
        this.deviceInf = deviceInf;
        this.command = command;
        this.status = TaskStatus.RUNNING;
        this.stopWatch = new StopWatch();
    }

    @Override
    public void run() {
        getBmsService();
        // ignore exception
        try {
            // A failure to open is only logged and the download loop still starts; any exception
            // from a later send cancels the task through the catch below.
            context = this.bmsService.openConnection(deviceInf);
        } catch (Exception e) {
            log.error("", e);
        }
        stopWatch.start();
        // stopped is volatile so a shutdown from another thread is seen on the next pass; a page
        // already in flight still completes first.
        while (!stopped) {
            try {
                if (previousRes == null) {
                    previousRes = sendFirst();
                } else {
                    previousRes = sendNext();
                }
                // Size is added before the last-page check, so the final page is counted and saved
                // too. Example: pages of 50, 50 and 20, the last flagged isLastOne, give count
                // 120.
                count += previousRes.getSize();
                if (previousRes.getSize() > 0) {
                    saveData(previousRes);
                }
                if (previousRes.isLastOne()) {
                    onFinished();
                    break;
                }
            } catch (Exception e) {
                log.error("Download history data error", e);
                // error, stop
                this.shutdown();
            }
        }
        log.info("Download history data finished. Total: {}, cost: {}ms", count, stopWatch.getTime());
    }

    private void getBmsService() {
        if (this.bmsService == null) {
            this.bmsService = SpringUtil.getBean(BmsService.class);
        }
    }

    private HistoryResponse<?> sendFirst() throws BmsException {
        HistoryRequest request = new HistoryRequest(command);
        request.setStart(start);
        request.setEnd(end);
        request.setCommandType(HisCmdType.FIRST.getCmd());
        return sendWithRetry(request);
    }

    private HistoryResponse<?> sendNext() throws BmsException {
        HistoryRequest request = new HistoryRequest(command);
        // GET_NEXT requests set no start or end; only the first request carries the range.
        request.setCommandType(HisCmdType.GET_NEXT.getCmd());
        return sendWithRetry(request);
    }

    private HistoryResponse<?> sendWithRetry(HistoryRequest request) throws BmsException {
        // Up to four attempts, retried only on RequestTimeoutException; other BmsExceptions
        // propagate at once. Example: three timeouts then a reply returns that reply, while four
        // timeouts throw.
        int maxRetry = 4;
        int i = 1;
        while (i <= maxRetry) {
            try {
                // The cast requires the handler to yield a HistoryResponse for this command;
                // otherwise the ClassCastException reaches run's catch and cancels the task.
                return (HistoryResponse<?>) context.send(deviceInf, request);
            } catch (RequestTimeoutException e) {
                log.warn("Send history command timeout: {}. Retrying...", i);
                i++;
            }
        }
        throw new RequestTimeoutException("Retries exhausted");
    }


    public TaskStatusBean getTaskStatus() {
        TaskStatusBean bean = new TaskStatusBean();
        bean.setStatus(status.getVal());
        bean.setDownloaded(count);
        // getTime may be read while the watch is still running, giving the elapsed time so far.
        bean.setCostTime(stopWatch.getTime());
        return bean;
    }

    private void saveData(BaseResponse response) {
        // The storage type picks both the response subclass to cast to and the service that saves
        // it; each service is fetched from Spring on first use and then reused. Storage types not
        // listed are dropped without saving.
        StorageType storageType = command.getStorageType();
        switch (storageType) {
            case HISTORY_ALARM:
                HistoryAlarmResponse alarmHisRes = (HistoryAlarmResponse) response;
                if (historyAlarmService == null) {
                    historyAlarmService = SpringUtil.getBean(HistoryAlarmService.class);
                }
                historyAlarmService.batchSave(alarmHisRes.getList());
                break;
            case OP_RECORD:
                OpRecordResponse opRecordResponse = (OpRecordResponse) response;
                if (historyOperationRecordService == null) {
                    historyOperationRecordService = SpringUtil.getBean(HistoryOperationRecordService.class);
                }
                historyOperationRecordService.batchInsert(opRecordResponse.getList());
                break;
            case HISTORY_DATA:
                HistoryDataResponse historyDataResponse = (HistoryDataResponse) response;
                if (historyDataService == null) {
                    historyDataService = SpringUtil.getBean(HistoryDataService.class);
                }
                historyDataService.batchInsert(historyDataResponse.getList());
                break;
            default:
                break;
        }
    }


    public boolean isRunning() {
        return status == TaskStatus.RUNNING;
    }

    /**
     * Marks the task cancelled; the watch is stopped only if started, because shutdown can arrive
     * before run has started it.
     */
    public void shutdown() {
        stopped = true;
        status = TaskStatus.CANCEL;
        if (stopWatch.isStarted()) {
            stopWatch.stop();
        }
    }

    /**
     * Reached only after a last page inside run, where the watch was started, so stop needs no
     * guard here.
     */
    private void onFinished() {
        stopped = true;
        status = TaskStatus.FINISH;
        stopWatch.stop();
    }

    public void setStart(LocalDateTime start) {
        this.start = start;
    }

    public void setEnd(LocalDateTime end) {
        this.end = end;
    }

}
