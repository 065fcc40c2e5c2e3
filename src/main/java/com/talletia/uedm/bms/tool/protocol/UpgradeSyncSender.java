/*
 * Upgrades BMS devices over one channel, one queued device at a time: run takes device ids from a
 * bounded queue, loads each device's task and its files, and upgrades the files in sequence order.
 * Each file goes through a trigger handshake, a header frame with file size, name, time and
 * checksum, then data frames paced by the device, an online check and a parameter reset driven by
 * reset templates. Each request writes bytes to the context's connection and waits on a Promise
 * that the onReceive and onFailure callbacks complete. Per-device and per-frame progress lives in
 * mutable fields shared by all these steps, so they must run in this order on the thread that
 * calls run.
 */
package com.talletia.uedm.bms.tool.protocol;

import cn.hutool.core.util.StrUtil;

import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.common.UpgradeAppRequest;
import com.talletia.uedm.bms.tool.protocol.common.UpgradeLinkRequest;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.constant.ProtocolConstant;
import com.talletia.uedm.bms.tool.protocol.constant.Rtn1104;
import com.talletia.uedm.bms.tool.protocol.constant.UpgradeAppRtnEnum;
import com.talletia.uedm.bms.tool.protocol.constant.UpgradeLinkRtnEnum;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.exception.DecodeException;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.protocol.upgrade.UpgradeDecoder;
import com.talletia.uedm.bms.tool.protocol.upgrade.UpgradeEncoder;
import com.talletia.uedm.bms.tool.protocol.util.CodecUtil;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.RealTimeData;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeFileBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeParamResetTplBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskDeviceInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskFileInfoBean;
import com.talletia.uedm.bms.tool.web.api.bean.UpgradeTaskInfoBean;
import com.talletia.uedm.bms.tool.web.api.controller.vo.FileInfoVo;
import com.talletia.uedm.bms.tool.web.api.service.RealTimeDataService;
import com.talletia.uedm.bms.tool.web.api.service.UpgradeParamResetTplService;
import com.talletia.uedm.bms.tool.web.api.service.impl.CacheService;
import com.talletia.uedm.bms.tool.web.api.service.impl.UpgradeTaskCacheAndFuncServiceImpl;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.enums.UpgradeTaskStatusEnum;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.config.BmsToolProperties;
import com.talletia.uedm.bms.tool.web.config.PointConfigProperties;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.SpringUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.util.concurrent.DefaultEventExecutor;
import io.netty.util.concurrent.Promise;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Counters such as sendNum, commLostNum and sendSuccessNum are reset at the start of each send
 * loop. Frame numbers, file bytes and task ids persist until the next file or device overwrites
 * them, and currentUpgradeFile clears the file buffers after each file.
 */
public class UpgradeSyncSender implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(UpgradeSyncSender.class);

    /**
     * Set by shutdown, or by run itself when the queue is empty; volatile so the run loop sees a
     * stop requested from another thread.
     */
    private volatile boolean stopped = false;

    private final UpgradeBmsChannelContext context;

    private final UpgradeTaskCacheAndFuncServiceImpl upgradeTaskCacheAndFuncServiceImpl;

    private String channelId;

    /**
     * Used here only to create the promises that the reply callbacks complete; each sender
     * instance creates its own pool of 8 threads.
     */
    private final DefaultEventExecutor executor = new DefaultEventExecutor(Executors.newFixedThreadPool(8));

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final String LOG_LINE_END_FLAG = ".\n";

    /**
     * Device ids waiting to be upgraded. With a capacity of 32, asyncSend rejects a 33rd pending
     * id with SYSTEM_IS_BUSY.
     */
    private BlockingQueue<String> queue = new LinkedBlockingQueue<>(32);

    /**
     * Width in bytes of the file-name field in the trigger frame and the header frame. Shorter
     * names are zero-padded; getFileNameByteBuf rejects longer ones.
     */
    private Integer fileNameMax = 40;

    /**
     * Width of the time field. The 19-character yyyy-MM-dd HH:mm:ss text is padded with one zero
     * byte.
     */
    private Integer fileTimeMax = 20;

    /**
     * Cap on sends per frame or per trigger phase. cycleInterruption compares it with sendNum
     * before every send.
     */
    private Integer sendMax = 50;

    private Integer sendNum = 0;

    /**
     * Cap on timeouts and retry-type replies for one frame; reset to 0 whenever the device answers
     * with a normal result.
     */
    private Integer commLostMax = 20;

    private Integer commLostNum = 0;

    /**
     * Number of consecutive normal trigger replies needed to end the trigger phase; a timeout or a
     * retry reply sets sendSuccessNum back to 0.
     */
    private Integer successTriggerNum = 3;

    private Integer sendSuccessNum = 0;

    /**
     * Exit flag for the header-frame and data-frame loops, set only when the device acknowledges
     * the frame.
     */
    private boolean sendSuccessLabel = false;

    /**
     * Sequence numbers of finished files, upgraded or skipped. Its size is compared with
     * currentPacketNum to decide whether the whole device succeeded.
     */
    private List<Integer> finishPacketNo = new ArrayList<>();

    /**
     * Number of files in the current task. getUpgradeTaskFileInfoBeans replaces the preset from
     * run with the real count before deviceUpgrade compares it.
     */
    private Integer currentPacketNum;

    private String currTaskId;

    private String currTaskName;

    private String currDeviceId;

    /**
     * Wait in milliseconds for each reply, shared by link frames, online checks and parameter
     * commands. Each unanswered request costs one full wait.
     */
    private long sleepMill = 2000L;

    /**
     * Device loaded for the current queue entry. It supplies the BMS version, the destination
     * device byte and the link-layer device info used in every frame.
     */
    private DeviceInf deviceInf;

    // 每帧文件传输的实际字节数，首次传输时值为256，设备返回帧字节数错误时修改为128
    private short realByteNum;

    /**
     * Frame number named in the device's last acknowledgement. sendUpgradeData uses it to pick the
     * next chunk, so the device, not a local counter, paces the transfer.
     */
    private short currFrmNo;

    /**
     * Frame number written into the data frame currently being sent.
     */
    private short lastFrmNo;

    /**
     * Total frame count announced in the header frame: header frame 0 plus one frame per chunk of
     * realByteNum bytes.
     */
    private short frNum;

    /**
     * Pending reply for upgrade link frames, completed by onReceive(UpgradeLinkPacket) or failed
     * by onFailure and shutdown; null when no link request is waiting.
     */
    private Promise<UpgradeLinkPacket> currPromise;

    /**
     * Pending reply for the online check and parameter commands, completed by onReceive(Packet) or
     * failed by onCommandFailure.
     */
    private Promise<Packet> commandPromise;

    /**
     * Pause after an online-check attempt that got no reply. With checkNum 15 and the default 2000
     * ms reply wait, a silent device holds the check for 15 × (2000 + 3000) = 75000 ms.
     */
    private long checkSleepMill = 3000L;

    private int checkNum = 15;

    /**
     * The whole upgrade file, loaded by getCheckSum while the header frame is built and later
     * split by setFileDataBufferList.
     */
    byte[] fileDataBuffer = new byte[0];

    /**
     * File chunks in send order; index n-1 holds the bytes of data frame n.
     */
    List<byte[]> fileDataBufferList = new ArrayList<>();

    /**
     * BMS version of the last loaded device, returned by getBmsVersion.
     */
    private BmsVersion bmsVersion;

    /**
     * The task service comes from the Spring context. channelId is set afterwards through
     * setChannelId; it is used in log lines and to delete this channel's context when the queue
     * runs dry.
     */
    public UpgradeSyncSender(UpgradeBmsChannelContext context) {
        this.upgradeTaskCacheAndFuncServiceImpl = SpringUtil.getBean(UpgradeTaskCacheAndFuncServiceImpl.class);
        this.context = context;
    }

    /**
     * Run logic function. If device not found, stop listener, sender and channel.
     * No matter which step is failed, the last step is removing cache map and log work.
     */
    @Override
    public void run() {
        log.info("UpgradeSyncSender, Sender is running");
        try {
            while (!stopped) {
                // get device id in blocking queue
                currDeviceId = queue.poll();
                log.info("UpgradeSyncSender, start upgrade if device exists, device is: {}", currDeviceId);
                if (!StringUtils.isBlank(currDeviceId)) {
                    // the first sending packet count set 4
                    currentPacketNum = 4;
                    // Cleared for each device so that the success check in deviceUpgrade counts
                    // only this device's files.
                    finishPacketNo.clear();
                    deviceUpgrade();
                } else {
                    log.info("UpgradeSyncSender, can't get device, close curr channel and sender and listener, channel is: {}", channelId);
                    try {
                        // The context is removed from the task service and then closed before
                        // stopped is set. An IOException from close is only logged and does not
                        // prevent the stop.
                        upgradeTaskCacheAndFuncServiceImpl.deleteUpgradeCanContext(channelId);
                        context.close();

                    } catch (IOException e) {
                        log.error("UpgradeSyncSender, release resource failed", e);
                    }
                    stopped = true;
                }
            }
        } catch (Exception e) {
            log.error("UpgradeSyncSender run error", e);
        }
    }

    /**
     * device upgrade
     * If get device info and file info successfully, devcie start upgrade task.
     * Each file look as a packet.
     * If some packets are failed, the task is failed.
     */
    private void deviceUpgrade() {
        // Filled in place by getUpgradeTaskFileInfoBeans, which also loads deviceInf and the task
        // ids. On failure that method has already recorded the task as failed, so nothing more
        // happens here.
        List<UpgradeTaskFileInfoBean> upgradeTaskFileInfoBeans = new ArrayList<>();
        log.info("UpgradeSyncSender, start get upgrade device info, device is: {}", currDeviceId);
        if (getUpgradeTaskFileInfoBeans(upgradeTaskFileInfoBeans)) {
            log.info("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, file num is {}",
                channelId, currDeviceId, currTaskId, currentPacketNum);
            try {
                // Label of the form version-serial-port-address, used only in the device log.
                StringBuilder deviceName = new StringBuilder();
                deviceName.append(deviceInf.getBmsVersion())
                    .append("-")
                    .append(deviceInf.getSerialNum())
                    .append("-")
                    .append(deviceInf.getSerialPort())
                    .append("-")
                    .append(deviceInf.getAddress());
                String device = deviceName.toString();
                upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                    "device:", device, " upgrade task start, get upgrade task file information", LOG_LINE_END_FLAG);
                // sort by sequence and device upgrade
                List<UpgradeTaskFileInfoBean> sort = upgradeTaskFileInfoBeans.stream()
                    .sorted(Comparator.comparing(UpgradeTaskFileInfoBean::getSequence))
                    .collect(Collectors.toList());
                // An exception from any file leaves this loop, so later files are not attempted
                // and the device counts as failed.
                for (UpgradeTaskFileInfoBean upgradeTaskFileInfoBean : sort) {
                    log.info("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, current upgrade file is {}",
                        channelId, currDeviceId, currTaskId, upgradeTaskFileInfoBean.getFileId());
                    currentUpgradeFile(upgradeTaskFileInfoBean);
                }
            } catch (Exception e) {
                upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                    "catch exception, upgrade failed", LOG_LINE_END_FLAG);
                log.error("UpgradeSyncSender, channelId is {}, deviceId is {}, upgrade failed", channelId, currDeviceId, e);
            } finally {
                // The flag passed below is true only when every file reached finishPacketNo. For
                // example, with 3 files and a failure on the second, the size is 1, which does not
                // equal 3, so the task is recorded as failed.
                log.error("UpgradeSyncSender, channelId is {}, deviceId is {}, currentPacketNum is {}, finishPacketNo is {}",
                    channelId, currDeviceId, currentPacketNum, finishPacketNo);
                // regardless of success or failure, update task info, removing cache map and log work
                finalProcess(upgradeTaskCacheAndFuncServiceImpl.getDeviceUpgradeTaskLogInfoStr(currDeviceId),
                    this.currentPacketNum.equals(this.finishPacketNo.size()));
            }
        }
    }

    /**
     * execute upgrade of the current file
     * 1.get the current file info
     *
     * @param upgradeTaskFileInfoBean
     * @throws Exception
     */
    private void currentUpgradeFile(UpgradeTaskFileInfoBean upgradeTaskFileInfoBean) throws Exception {
        // The file's type selects the per-device task row and status, and, inside
        // executeSinglePacketUpgrade, the trigger and data command codes.
        Integer seq = upgradeTaskFileInfoBean.getSequence();
        String type = upgradeTaskFileInfoBean.getType();
        String fileId = upgradeTaskFileInfoBean.getFileId();
        try {
            UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean = upgradeTaskCacheAndFuncServiceImpl
                .selectOneUpgradeTaskDeviceInfoBeanById(currTaskId, currDeviceId, type);
            if (null == upgradeTaskDeviceInfoBean) {
                upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                    "can't find upgradeTaskDeviceInfoBean by task:", currTaskName,
                    ", device:", currDeviceId, ", packet:", type, LOG_LINE_END_FLAG);
                log.error("UpgradeSyncSender, can't find upgradeTaskDeviceInfoBean by task {}, device {}, packet {}",
                    currTaskId, currDeviceId, type);
                throw new BmsException("can't find upgradeTaskDeviceInfoBean");
            }
            // Skipped files are still added to finishPacketNo below, so a device whose files are
            // all skipped is recorded as successful.
            if (!upgradeTaskDeviceInfoBean.getIsSkip()) {
                executeSinglePacketUpgrade(upgradeTaskFileInfoBean, seq, type, fileId);
                // Reached only if the trigger, transfer, online check and parameter reset all
                // returned without throwing.
                upgradeTaskCacheAndFuncServiceImpl.updateUpgradeTaskDeviceInfoStatus(currTaskId, currDeviceId,
                    type, UpgradeTaskStatusEnum.SUCCESS.getValue());
            } else {
                upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "skip upgrade task:",
                    currTaskName, ", device:", currDeviceId, ", packet:", type, LOG_LINE_END_FLAG);
                log.info("UpgradeSyncSender, skip upgrade task {}, device {}, packet {}", currTaskId, currDeviceId, type);
                upgradeTaskCacheAndFuncServiceImpl.updateUpgradeTaskDeviceInfoStatus(currTaskId, currDeviceId, type,
                    UpgradeTaskStatusEnum.SKIP.getValue());
            }
            // 完成一个升级文件升级后，会在finishPacketNo加入该文件的seq
            finishPacketNo.add(seq);
        } finally {
            // Runs on success and on failure. It drops the file bytes and chunks so the next file
            // starts empty, and restores the decode status that checkDeviceUpgrade switches to
            // false.
            fileDataBuffer = new byte[0];
            fileDataBufferList.clear();
            context.setDecodeTypeStatus(true);
        }

    }

    /**
     * Single packet upgrade
     */
    private void executeSinglePacketUpgrade(UpgradeTaskFileInfoBean upgradeTaskFileInfoBean, Integer seq, String type,
                                            String fileId) throws Exception {
        // Marks the row UPGRADING first. currentUpgradeFile sets SUCCESS only after this method
        // returns.
        upgradeTaskCacheAndFuncServiceImpl.updateUpgradeTaskDeviceInfoStatus(currTaskId, currDeviceId,
            type, UpgradeTaskStatusEnum.UPGRADING.getValue());
        UpgradeFileBean upgradeFileBean = upgradeTaskCacheAndFuncServiceImpl.getUpgradeFile(fileId);
        // A null result means the stored file cannot be resolved, so the file fails before
        // anything is written to the device.
        FileInfoVo fileInfoVo = upgradeTaskCacheAndFuncServiceImpl.getFileInfoVo(upgradeFileBean);
        if (null == fileInfoVo) {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                "can't find file by id:", fileId, LOG_LINE_END_FLAG);
            log.error("UpgradeSyncSender, get file failed, channelId is {}, deviceId is {}, taskId is {}, current upgrade file is {}",
                channelId, currDeviceId, currTaskId, upgradeTaskFileInfoBean.getFileId());
            throw new BmsException("can't find file by id");
        }
        // target version and packet type of the upgrade file select the parameter reset rules
        String targetVersion = upgradeFileBean.getVersion();
        String packetType = upgradeFileBean.getType();
        // Verify that the points that must be checked have realtime data.
        checkTheMustPointValue(targetVersion, packetType);

        upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "======Packet seq:", String.valueOf(seq),
            ", packet type:", type, ", paket file:", fileInfoVo.getFileName(), "======", LOG_LINE_END_FLAG);
        log.info("UpgradeSyncSender, start send trigger cmd, channelId is {}, deviceId is {}, taskId is {}, current upgrade file is {}",
            channelId, currDeviceId, currTaskId, upgradeTaskFileInfoBean.getFileId());
        // Name field padded to 40 bytes. The same buffer object is handed to both the
        // trigger-frame builder and the header-frame builder.
        ByteBuf dataFileName = getFileNameByteBuf(fileInfoVo);
        sendUpgradeTrigger(type, dataFileName);
        File file = new File(fileInfoVo.getFilePath());
        log.info("UpgradeSyncSender, start send first data cmd, channelId is {}, deviceId is {}, taskId is {}, current upgrade file is {}",
            channelId, currDeviceId, currTaskId, fileInfoVo.getFileName());
        // 触发升级之后，等待一段时间，用于设备重新初始化
        Thread.sleep(10_000L);
        // Sets realByteNum, frNum, fileDataBuffer and currFrmNo, the last from the device's
        // acknowledgement; the chunking and data loop below depend on all four.
        sendFirstDataFrame(type, dataFileName, file);
        // The acknowledged frame must lie strictly between 0 and frNum. For example, a 600-byte
        // file at 256 bytes per frame gives frNum 4, so only replies naming frame 1, 2 or 3 start
        // the data phase.
        if (currFrmNo < frNum && currFrmNo > 0) {
            // Chunks are cut with the realByteNum in force after the header exchange, which is 128
            // if the device rejected 256.
            setFileDataBufferList();
            log.info("UpgradeSyncSender, start send data cmd, channelId is {}, deviceId is {}, taskId is {}, current upgrade file is {}, "
                    + "data frame list size is {}, current frame no. is {}, all frame no. is {}",
                channelId, currDeviceId, currTaskId, upgradeTaskFileInfoBean.getFileId(), fileDataBufferList.size(), currFrmNo, frNum);
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                "currFrmNo:", String.valueOf(currFrmNo), " frNum:", String.valueOf(frNum), LOG_LINE_END_FLAG);
            sendUpgradeData(type);
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "send packet success", LOG_LINE_END_FLAG);
            log.info("UpgradeSyncSender, start send check cmd, channelId is {}, deviceId is {}, taskId is {}, current upgrade file is {}",
                channelId, currDeviceId, currTaskId, upgradeTaskFileInfoBean.getFileId());
            // The device must answer the online check before parameters are reset; a failed check
            // throws and setParameters is never reached.
            checkDeviceUpgrade();

            // Reset templates are looked up again, using the target version and type read from the
            // upgrade file before the transfer.
            this.setParameters(this.deviceInf, targetVersion, packetType);
        } else {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                "currFrmNo:", String.valueOf(currFrmNo), " over frNum:", String.valueOf(frNum), LOG_LINE_END_FLAG);
            log.error("UpgradeSyncSender, channelId is {}, deviceId is {}, currFrmNo:{} over frNum:{}",
                channelId, currDeviceId, currFrmNo, frNum);
            throw new BmsException("currFrmNo over frNum");
        }
    }

    /**
     * Runs before the trigger, so a reset template marked CHECK whose point has no realtime value
     * fails the file before anything is written to the device. Templates not marked CHECK are not
     * examined here.
     */
    private void checkTheMustPointValue(String targetVersion, String packetType) throws BmsException {
        List<UpgradeParamResetTplBean> settingList = new ArrayList<>();
        this.getUpgradeParamResetTpl(deviceInf, targetVersion, packetType, settingList);
        RealTimeDataService realTimeDataService = SpringUtil.getBean(RealTimeDataService.class);
        CacheService cacheService = SpringUtil.getBean(CacheService.class);
        if (!CollectionUtils.isEmpty(settingList)) {
            for (UpgradeParamResetTplBean upgradeParamResetTplBean : settingList) {
                if (UpgradeParamResetTplService.CHECK.equals(upgradeParamResetTplBean.getCheckMust())) {
                    RealTimeData realTimeData = realTimeDataService.selectOneData(deviceInf.getDeviceId(), upgradeParamResetTplBean.getMpId());
                    // A missing row and a blank value are treated alike.
                    if (realTimeData == null || StringUtils.isBlank(realTimeData.getVal())) {
                        MeasurePoint point = cacheService.getMeasurePointById(upgradeParamResetTplBean.getMpId());
                        AssertionUtils.notNull(point, "Measure point must be not null");
                        String pointName = I18nUtil.getI18nFromString(point.getName(), Locale.US);
                        String msg = StrUtil.format("measure point name={} must be checked to reset, but can not get realtime data", pointName);
                        this.upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(this.currDeviceId,
                            msg, LOG_LINE_END_FLAG);
                        log.error("UpgradeSyncSender, measure point name={} must be checked to reset, but can not get realtime data", pointName);
                        throw new BmsException("can't get measure point realtime data");
                    }
                }
            }
        }
    }

    /**
     * 设置参数
     */
    void setParameters(DeviceInf deviceInf, String targetVersion, String packetType) throws BmsException {
        // Templates are matched on the device's BMS version, the file's packet type and its target
        // version; if none match, the method returns without sending anything.
        List<UpgradeParamResetTplBean> settingList = new ArrayList<>();
        this.getUpgradeParamResetTpl(deviceInf, targetVersion, packetType, settingList);
        if (CollectionUtils.isEmpty(settingList)) {
            return;
        }
        BmsService bmsService = SpringUtil.getBean(BmsService.class);
        RealTimeDataService realTimeDataService = SpringUtil.getBean(RealTimeDataService.class);
        CacheService cacheService = SpringUtil.getBean(CacheService.class);
        // 判断一下原始版本。原始版本:如果配置为空，则直接设置，如果配置非空，则对比设备当前版本，如果相同则设置，不同则不设置
        RealTimeData orgVersionData = getRealTimeData(deviceInf, targetVersion, realTimeDataService);
        // Each template is handled on its own. A skipped or unanswered optional point does not
        // stop the others, but a CHECK point with no reply throws and leaves later templates
        // unsent.
        for (UpgradeParamResetTplBean resetBean : settingList) {
            MeasurePoint point = cacheService.getMeasurePointById(resetBean.getMpId());
            AssertionUtils.notNull(point, "Measure point must be not null");
            String pointName = I18nUtil.getI18nFromString(point.getName(), Locale.US);

            // 判断原始版本是否一致，不一致则跳过
            if (isSkip(orgVersionData, resetBean, pointName)) {
                continue;
            }
            MpDataBean data = new MpDataBean();
            // Any valueSource other than 1 uses the value currently held for the point in realtime
            // data.
            if (1 == resetBean.getValueSource()) {
                // 设置固定值
                AssertionUtils.notBlank(resetBean.getFixedValue(), "fixed value must be not empty.");
                data.setMpId(resetBean.getMpId());
                data.setValue(resetBean.getFixedValue());
            } else {
                // 根据实时数据获取当前设置的值
                RealTimeData realTimeData = realTimeDataService.selectOneData(deviceInf.getDeviceId(), resetBean.getMpId());
                // continue bypasses checkMustSetPointSetStatus, so a point without data is skipped
                // even when it is marked CHECK; checkTheMustPointValue verified those points
                // before the upgrade.
                if (realTimeData == null) {
                    log.warn("Realtime data is null, parameter {} is skipped.", resetBean.getMpId());
                    String msg = StrUtil.format("Can not get realtime data. name={}, value={}", pointName, data.getValue());
                    this.upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(this.currDeviceId, msg, LOG_LINE_END_FLAG);
                    continue;
                }

                data.setMpId(resetBean.getMpId());
                data.setValue(realTimeData.getVal());
            }
            // 设置请求
            ByteBuf byteBuf = bmsService.getEncodedSetParamRequest(deviceInf, data);

            // 重试3次
            Packet packet = this.sendCommandWithRetry(byteBuf);

            // A null packet means all four attempts timed out or failed. A reply that arrives with
            // an abnormal code is only logged by saveParamSettingLog.
            checkMustSetPointSetStatus(resetBean, pointName, data, packet);

            // 记录日志
            this.saveParamSettingLog(data, pointName, packet);

        }

    }

    /**
     * Only a missing reply counts as a failure here; a reply carrying an abnormal return code
     * passes this check and is logged as failed afterwards.
     */
    private void checkMustSetPointSetStatus(UpgradeParamResetTplBean resetBean, String pointName, MpDataBean data, Packet packet) throws BmsException {
        // 如果必须设置且失败，则抛出异常
        if (packet == null && UpgradeParamResetTplService.CHECK.equals(resetBean.getCheckMust())) {
            String msg = StrUtil.format("measure point name={} that must be set is failed, value ={}", pointName, data.getValue());
            this.upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(this.currDeviceId, msg, LOG_LINE_END_FLAG);
            log.error("UpgradeSyncSender, measure point name={} that must be set is failed, value ={}", pointName, data.getValue());
            throw new BmsException("measure point that must be set is failed");
        }
    }

    /**
     * Results are appended to the caller's list rather than returned, so each caller passes a new
     * empty list.
     */
    private void getUpgradeParamResetTpl(DeviceInf deviceInf, String targetVersion, String packetType, List<UpgradeParamResetTplBean> settingList) {
        UpgradeParamResetTplService paramResetTplService = SpringUtil.getBean(UpgradeParamResetTplService.class);
        UpgradeParamResetTplBean query = new UpgradeParamResetTplBean();
        query.setBmsVersion(deviceInf.getBmsVersion().getVersion());
        query.setType(packetType);
        query.setTargetVersion(targetVersion);
        settingList.addAll(paramResetTplService.selectList(query));
    }

    /**
     * Returns the device's current software-version reading, or null when no version point is
     * configured for this BMS version or no data exists. A found value is also written to the
     * device log.
     */
    private RealTimeData getRealTimeData(DeviceInf deviceInf, String targetVersion, RealTimeDataService realTimeDataService) {
        String bmsSoftVersionMpId = getBmsSoftVersionMpId(deviceInf.getBmsVersion());
        RealTimeData orgVersionData = null;
        if (StringUtils.isNotBlank(bmsSoftVersionMpId)) {
            orgVersionData = realTimeDataService.selectOneData(deviceInf.getDeviceId(), bmsSoftVersionMpId);
        }
        if (orgVersionData != null) {
            String msg = StrUtil.format("Origin version: {}, target version: {}", orgVersionData.getVal(), targetVersion);
            this.upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(this.currDeviceId, msg, LOG_LINE_END_FLAG);
        }
        return orgVersionData;
    }

    /**
     * A template with a blank originVersion applies to every device. Otherwise it applies only
     * when the version reading equals it exactly, so a missing reading also skips it;
     * originVersion A with reading B skips, and with reading A the value is sent.
     */
    private boolean isSkip(RealTimeData orgVersionData, UpgradeParamResetTplBean resetBean, String pointName) {
        // 配置原始版本，如果不一致，则跳过
        if (StringUtils.isNotBlank(resetBean.getOriginVersion()) &&
            (orgVersionData == null || !Objects.equals(resetBean.getOriginVersion(), orgVersionData.getVal()))) {
            String orgVal = orgVersionData == null ? null : orgVersionData.getVal();

            log.info("Origin version {} is different with config value {}.", orgVal, resetBean.getOriginVersion());
            String msg = StrUtil.format("Origin version {} is different with config value {}. {} Skipped.", orgVal, resetBean.getOriginVersion(), pointName);
            this.upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(this.currDeviceId, msg, LOG_LINE_END_FLAG);
            return true;
        }
        return false;
    }

    /**
     * 获取bms软件版本测点ID
     */
    String getBmsSoftVersionMpId(BmsVersion bmsVersion) {
        // A missing point configuration yields null, which getRealTimeData treats as having no
        // version point.
        BmsToolProperties bmsToolProperties = SpringUtil.getBean(BmsToolProperties.class);
        PointConfigProperties pointConfig = bmsToolProperties.getPointConfig();
        if (pointConfig == null) {
            return null;
        }
        return pointConfig.getBmsSoftVersionMpId(bmsVersion);
    }

    /**
     * 保存日志记录
     */
    void saveParamSettingLog(@Nonnull MpDataBean data, String name, @Nullable Packet packet) {
        // Three outcomes are logged: timeout (null packet), normal return code and abnormal return
        // code. None of them throws.
        if (packet == null) {
            String msg = StrUtil.format("Set parameter timeout, name={}, value={}", name, data.getValue());
            log.info(msg);
            this.upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(this.currDeviceId, msg, LOG_LINE_END_FLAG);
        } else {
            // The reply's cid2 value is interpreted through Rtn1104 to tell normal from abnormal.
            Rtn1104 rtn = Rtn1104.valOf(packet.getCid2());
            if (rtn.isNormal())  {
                String msg = StrUtil.format("Set parameter success, name={}, value={}", name, data.getValue());
                log.info(msg);
                this.upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(this.currDeviceId, msg, LOG_LINE_END_FLAG);
            } else {
                String msg = StrUtil.format("Set parameter failed because rtn is abnormal, name={}, value={}", name, data.getValue());
                log.info(msg);
                this.upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(this.currDeviceId, msg, LOG_LINE_END_FLAG);
            }

        }
    }

    /**
     * Cuts fileDataBuffer into realByteNum-sized pieces, with the last one shorter. For example,
     * 600 bytes at 256 gives pieces 0–256 and 256–512, then end 768 is clamped to 600, so there
     * are 3 chunks for data frames 1 to 3. With a length that is an exact multiple, such as 512,
     * the loop stops at end 512 and adds no empty chunk.
     */
    private void setFileDataBufferList() {
        int i = 0;
        boolean flag = true;
        //最后一帧字节循环边界
        int length = fileDataBuffer.length;
        while (flag) {
            int start = i * this.realByteNum;
            int end = (i + 1) * this.realByteNum;
            //字节循环边界
            if (end >= length) {
                flag = false;
                end = length;
            }
            fileDataBufferList.add(Arrays.copyOfRange(fileDataBuffer, start, end));
            i = i + 1;
        }
    }

    /**
     * check upgrade status
     * get device online status
     *
     * @throws BmsException
     */
    private void checkDeviceUpgrade() throws IOException, InterruptedException, BmsException {
        upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
            "device reboot to upgrade, start check online status", LOG_LINE_END_FLAG);
        // getCheckResult waits on commandPromise, so only replies delivered through
        // onReceive(Packet) count for the online check.
        ByteBuf checkFrame = upgradeTaskCacheAndFuncServiceImpl.getDataFrame(deviceInf);
        // Switched off before polling; currentUpgradeFile's finally switches it back on whether or
        // not the check passes.
        context.setDecodeTypeStatus(false);
        boolean checkResult = getCheckResult(checkFrame);
        if (!checkResult) {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "check error, upgrade failed", LOG_LINE_END_FLAG);
            throw new BmsException("check error");
        }
        upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "device is online, please check device version", LOG_LINE_END_FLAG);
    }

    /**
     * Makes up to checkNum attempts, each waiting sleepMill for a reply and pausing checkSleepMill
     * after a miss. Any non-null reply counts as online, whatever its content, and timeouts and
     * failures are only logged.
     */
    private boolean getCheckResult(ByteBuf checkFrame) throws IOException, InterruptedException {
        boolean checkResult = false;
        for (int i = 1; i <= checkNum; i++) {
            // 记录当前检查次数
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "check times:", String.valueOf(i), LOG_LINE_END_FLAG);
            Packet packet = null;
            // A new promise is created before the write, so a quick reply lands on it rather than
            // on the previous one, which is already done and would be ignored.
            this.commandPromise = executor.newPromise();
            // ByteBufUtil.getBytes copies the readable bytes without moving the reader index, so
            // the same checkFrame can be written on every attempt.
            context.getConnection().write(ByteBufUtil.getBytes(checkFrame));
            try {
                packet = this.commandPromise.get(sleepMill, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                log.error("Decode check packet message error", e);
            }
            if (packet != null) {
                checkResult = true;
                break;
            }
            Thread.sleep(checkSleepMill);
        }
        return checkResult;
    }

    /**
     * Send command and return the response packet. The receive timeout is {@link #sleepMill} ms.
     * Retry 3 times if can't receive the response packet.
     */
    public Packet sendCommandWithRetry(ByteBuf buf) {
        int retryNum = 0;
        // retryNum < 4 allows four attempts: the first send plus three retries. With the default
        // 2000 ms wait, a silent device returns null after about 8000 ms.
        while (retryNum < 4) {
            try {
                commandPromise = executor.newPromise();
                context.getConnection().write(ByteBufUtil.getBytes(buf));
                Packet packet = commandPromise.get(sleepMill, TimeUnit.MILLISECONDS);
                return packet;
            } catch (Exception e) {
                log.error("Send command failed.", e);
                retryNum++;
            }
        }
        return null;
    }

    /**
     * send file data frames following the first data frame
     *
     * @param type
     */
    private void sendUpgradeData(String type) throws IOException, BmsException, DecodeException {

        lastFrmNo = (short) (currFrmNo - 1);
        // The loop ends only when the device acknowledges a frame number at or beyond frNum, and a
        // device that repeats a number gets the same chunk again. For example, with frNum 4,
        // acknowledgements naming 2, 3 and then 4 send chunks 0, 1 and 2 and stop.
        while (currFrmNo < frNum) {
            log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, current frame no. is {}, all frame no. is {}",
                channelId, currDeviceId, currTaskId, currFrmNo, frNum);
            lastFrmNo = currFrmNo;
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "send data frame:", String.valueOf(lastFrmNo), LOG_LINE_END_FLAG);
            // Frame n carries chunk n-1, because frame 0 was the header frame.
            byte[] bufferData = fileDataBufferList.get(currFrmNo - 1);
            ByteBuf info = Unpooled.buffer();
            info.writeBytes(bufferData);
            // The data command code comes from the file type. The destination byte comes from the
            // BMS version and defaults to 41 when the version has no entry.
            ByteBuf upgradeDataFrame = getUpgradeFrame(info, ProtocolConstant.UPGRADE_DATA_CMD_MAP.get(type),
                lastFrmNo, ProtocolConstant.DEVICE_TYPE.getOrDefault(deviceInf.getBmsVersion().getVersion(), (byte) 41));
            log.info("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, data frame is {}, upgradeDataFrame is {}",
                channelId, currDeviceId, currTaskId, lastFrmNo, ByteBufUtil.hexDump(upgradeDataFrame));
            sendSingleDataFrame(upgradeDataFrame);
        }

    }

    private void sendSingleDataFrame(ByteBuf upgradeDataFrame) throws BmsException, IOException, DecodeException {
        // each frame is sent no more than 50 times, and lost or error rtn times no more than 20, otherwise failed.
        sendNum = 0;
        sendSuccessLabel = false;
        commLostNum = 0;
        // Resends the same frame until checkDataFrameRtn accepts it. A timeout returns null after
        // receiveUpgradeLinkPacket has counted a loss, and cycleInterruption throws once a limit
        // is reached.
        while (!sendSuccessLabel) {
            cycleInterruption();
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "send data cmd times:", String.valueOf(sendNum), LOG_LINE_END_FLAG);
            sendNum = sendNum + 1;
            UpgradeLinkPacket upgradeLinkPacket = receiveUpgradeLinkPacket(upgradeDataFrame);
            if (upgradeLinkPacket != null) {
                log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, sendNum is {}, upgradeLinkPacket is {}",
                    channelId, currDeviceId, currTaskId, sendNum, upgradeLinkPacket);
                byte rtn = upgradeLinkPacket.getRtn();
                UpgradeLinkRtnEnum upgradeLinkRtnEnum = UpgradeLinkRtnEnum.valOf(rtn);
                // An unknown link return code is treated as LOST_FRAMES, so isNormal and isRetry
                // can still classify it.
                upgradeLinkRtnEnum = (upgradeLinkRtnEnum == null) ? UpgradeLinkRtnEnum.LOST_FRAMES : upgradeLinkRtnEnum;
                dataRtnJudge(upgradeLinkPacket, upgradeLinkRtnEnum);
            }

        }
    }

    private void dataRtnJudge(UpgradeLinkPacket upgradeLinkPacket, UpgradeLinkRtnEnum upgradeLinkRtnEnum) throws DecodeException, BmsException {
        String code = String.valueOf(upgradeLinkRtnEnum.getCode());
        String msg = upgradeLinkRtnEnum.getMsg();
        // Only a normal link result is unpacked into the application layer; any other result goes
        // to dataFrameLinkError, which either counts a retry or throws.
        if (UpgradeLinkRtnEnum.isNormal(upgradeLinkRtnEnum)) {
            UpgradeAppPacket upgradeAppPacket = getUpgradeAppPacket(upgradeLinkPacket);
            log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, sendNum is {}, upgradeAppPacket is {}",
                channelId, currDeviceId, currTaskId, sendNum, upgradeAppPacket);
            byte rtnApp = upgradeAppPacket.getRtn();
            UpgradeAppRtnEnum upgradeAppRtnEnum = UpgradeAppRtnEnum.valOf(rtnApp);
            // Unknown application codes become FAILED and are then handled like any other
            // non-normal code.
            upgradeAppRtnEnum = (upgradeAppRtnEnum == null) ? UpgradeAppRtnEnum.FAILED : upgradeAppRtnEnum;
            checkDataFrameRtn(upgradeAppPacket, upgradeAppRtnEnum);
        } else {
            dataFrameLinkError(upgradeLinkRtnEnum, code, msg);
        }
    }

    /**
     * A retryable link error counts toward commLostMax and the frame is resent; any other link
     * error fails the file at once.
     */
    public void dataFrameLinkError(UpgradeLinkRtnEnum upgradeLinkRtnEnum, String code, String msg) throws BmsException {
        if (UpgradeLinkRtnEnum.isRetry(upgradeLinkRtnEnum)) {
            commLostNum = commLostNum + 1;
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                "data frame got error retry rtn, rtn is ", code, "message is ", msg, LOG_LINE_END_FLAG);
            log.error("data frame got error retry rtn, rtn is {}, message is {}", code, msg);
        } else {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                "send cmd failed, got upgradeLinkPacket, rtn is error, message is ", msg, LOG_LINE_END_FLAG);
            log.error("send cmd failed, got upgradeLinkPacket, rtn is {}", msg);
            throw new BmsException("send cmd failed, got upgradeLinkPacket, rtn is error");
        }
    }

    private void checkDataFrameRtn(UpgradeAppPacket upgradeAppPacket, UpgradeAppRtnEnum upgradeAppRtnEnum) throws BmsException {
        String msg = upgradeAppRtnEnum.getMsg();
        if (UpgradeAppRtnEnum.isNormal(upgradeAppRtnEnum)) {
            // A code that isNormal accepts but that is not NORMAL itself neither succeeds nor
            // counts as a loss, so the frame is resent and only sendNum grows.
            if (UpgradeAppRtnEnum.NORMAL.equals(upgradeAppRtnEnum)) {
                commLostNum = 0;
                // The frame number the device names becomes the next one to send.
                currFrmNo = upgradeAppPacket.getFrm();
                sendSuccessLabel = true;
                upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "got success rtn, rtn is ", msg, LOG_LINE_END_FLAG);
            }
        } else {
            dataFrameAppError(upgradeAppRtnEnum, msg);
        }
    }

    /**
     * Logs the code first, then either counts a retryable code toward commLostMax or throws for
     * any other code.
     */
    public void dataFrameAppError(UpgradeAppRtnEnum upgradeAppRtnEnum, String msg) throws BmsException {
        upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "data frame got rtn, rtn is ", msg, LOG_LINE_END_FLAG);
        if (UpgradeAppRtnEnum.isRetry(upgradeAppRtnEnum)) {
            commLostNum = commLostNum + 1;
            log.error("data frame got retry rtn, rtn is {}", msg);
        } else {
            log.error("data frame got error rtn, rtn is {}", msg);
            throw new BmsException("send cmd failed, got upgradeAppPacket, rtn is error");
        }
    }

    /**
     * Decodes the application layer from the link packet's info with the Spring UpgradeDecoder; a
     * DecodeException propagates and fails the file.
     */
    private UpgradeAppPacket getUpgradeAppPacket(UpgradeLinkPacket upgradeLinkPacket) throws DecodeException {
        UpgradeDecoder upgradeDecoder = SpringUtil.getBean(UpgradeDecoder.class);
        UpgradeAppPacket upgradeAppPacket = upgradeDecoder.decodeApp(upgradeLinkPacket.getInfo());
        return upgradeAppPacket;
    }

    /**
     * send file first data frame
     * 1.get file name byte buffer: 40 byte
     * 2.get file time byte buffer: 20 byte
     * 3.get file check sum: 2 byte
     * 4.set realByteNum = 256 byte, set frNum
     *
     * @param type
     * @param dataFileName
     * @param file
     * @throws BmsException
     * @throws IOException
     */
    private void sendFirstDataFrame(String type, ByteBuf dataFileName, File file) throws BmsException, IOException, DecodeException {
        // the data frames carry 256 bytes of the file at first
        realByteNum = 256;
        // Building the header also loads the file into fileDataBuffer and sets frNum for 256 bytes
        // per frame.
        ByteBuf upgradeFirstDataFrame = getFirstFrame(type, dataFileName, file);
        sendNum = 0;
        sendSuccessLabel = false;
        commLostNum = 0;
        while (!sendSuccessLabel) {
            cycleInterruption();
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "send first data cmd times:", String.valueOf(sendNum), LOG_LINE_END_FLAG);
            sendNum = sendNum + 1;
            log.info("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}\uff0c send times is {}, upgradeFirstDataFrame is {}",
                channelId, currDeviceId, currTaskId, sendNum, ByteBufUtil.hexDump(upgradeFirstDataFrame));
            UpgradeLinkPacket upgradeLinkPacket = receiveUpgradeLinkPacket(upgradeFirstDataFrame);
            log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, sendNum is {}, upgradeLinkPacket is {}",
                channelId, currDeviceId, currTaskId, sendNum, upgradeLinkPacket);
            if (upgradeLinkPacket != null) {
                // The frame variable is replaced when the device rejects the 256-byte size, so the
                // next pass sends a header built for 128.
                upgradeFirstDataFrame = decodeData(type, dataFileName, file, upgradeFirstDataFrame, upgradeLinkPacket);
            }
        }
    }

    /**
     * Rebuilds the whole header and re-reads the file on every call; frame number 0 marks it as
     * the header frame.
     */
    private ByteBuf getFirstFrame(String type, ByteBuf dataFileName, File file) throws BmsException {
        long fileTime = file.lastModified();
        long fileLength = file.length();
        ByteBuf dataFileTime = getFileTimeByteBuf(fileTime);
        log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, fileLength is {}",
            channelId, currDeviceId, currTaskId, fileLength);
        short checkSum = getCheckSum(file, fileLength);
        ByteBuf firstData = setFirstDataBuf(dataFileName, fileLength, dataFileTime, realByteNum, checkSum);
        Byte func = ProtocolConstant.UPGRADE_DATA_CMD_MAP.get(type);
        ByteBuf upgradeFirstDataFrame = getUpgradeFrame(firstData, func, (short) 0, ProtocolConstant.DEVICE_TYPE.getOrDefault(deviceInf.getBmsVersion().getVersion(), (byte) 41));
        log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, first upgradeFirstDataFrame is {}",
            channelId, currDeviceId, currTaskId, upgradeFirstDataFrame);
        return upgradeFirstDataFrame;
    }

    /**
     * Get check sum of the upgrade file
     *
     * @param file       the upgrade file
     * @param fileLength the length of upgrade file
     * @return file check sum
     * @throws BmsException file reader exception
     */
    private short getCheckSum(File file, long fileLength) throws BmsException {
        // Reads the file with one read call into an array sized by the length cast to int, stores
        // that array in fileDataBuffer and checksums it from offset 0. Any failure, including the
        // BmsException thrown inside, is logged to the device log and rethrown as a single
        // BmsException.
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bufferAll = new byte[(int) fileLength];
            int read = in.read(bufferAll);
            if (read > -1) {
                fileDataBuffer = bufferAll;
                ByteBuf byteBuf = Unpooled.buffer();
                byteBuf.writeBytes(bufferAll);
                return CodecUtil.getCheckSum(byteBuf, bufferAll.length, 0);
            }
            throw new BmsException("packet bytes not enough");
        } catch (Exception e) {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "can't get package check sum", LOG_LINE_END_FLAG);
            throw new BmsException("can't get package check sum");
        } finally {
            closeStream(in);
        }
    }

    private UpgradeLinkPacket receiveUpgradeLinkPacket(ByteBuf upgradeFrame) throws IOException, BmsException {
        UpgradeLinkPacket upgradeLinkPacket = null;
        // The promise exists before the write, so a reply that arrives at once is not lost;
        // onReceive ignores replies while currPromise is null.
        currPromise = executor.newPromise();
        context.getConnection().write(ByteBufUtil.getBytes(upgradeFrame));
        try {
            // A timeout counts as one communication loss and yields null. Any other failure,
            // including shutdown or onFailure failing the promise, aborts the file with a
            // BmsException.
            upgradeLinkPacket = currPromise.get(sleepMill, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            commLostNum = commLostNum + 1;
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "send cmd, can't get comm packet, current commLostNum:", String.valueOf(commLostNum), LOG_LINE_END_FLAG);
        } catch (Exception e) {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "send cmd, decode receive link frame failed", LOG_LINE_END_FLAG);
            log.error("Decode message error", e);
            throw new BmsException("send trigger cmd, decode receive link frame failed");
        }
        // Cleared so that a late reply arriving before the next request is dropped.
        currPromise = null;
        return upgradeLinkPacket;
    }

    /**
     * Classifies the reply the same way dataRtnJudge does, but returns the header frame to send
     * next, which checkFirstDataRtn may replace.
     */
    private ByteBuf decodeData(String type, ByteBuf dataFileName, File file, ByteBuf upgradeFirstDataFrame, UpgradeLinkPacket upgradeLinkPacket) throws DecodeException, BmsException {
        byte rtn = upgradeLinkPacket.getRtn();
        UpgradeLinkRtnEnum upgradeLinkRtnEnum = UpgradeLinkRtnEnum.valOf(rtn);
        upgradeLinkRtnEnum = (upgradeLinkRtnEnum == null) ? UpgradeLinkRtnEnum.LOST_FRAMES : upgradeLinkRtnEnum;
        String code = String.valueOf(upgradeLinkRtnEnum.getCode());
        String msg = upgradeLinkRtnEnum.getMsg();
        if (UpgradeLinkRtnEnum.isNormal(upgradeLinkRtnEnum)) {
            UpgradeAppPacket upgradeAppPacket = getUpgradeAppPacket(upgradeLinkPacket);
            log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, sendNum is {}, upgradeAppPacket is {}",
                channelId, currDeviceId, currTaskId, sendNum, upgradeAppPacket);
            byte rtnApp = upgradeAppPacket.getRtn();
            UpgradeAppRtnEnum upgradeAppRtnEnum = UpgradeAppRtnEnum.valOf(rtnApp);
            upgradeAppRtnEnum = (upgradeAppRtnEnum == null) ? UpgradeAppRtnEnum.FAILED : upgradeAppRtnEnum;
            upgradeFirstDataFrame = checkFirstDataRtn(type, dataFileName, file, upgradeFirstDataFrame, upgradeAppPacket, upgradeAppRtnEnum);
        } else {
            firstFrameLinkError(upgradeLinkRtnEnum, code, msg);
        }
        return upgradeFirstDataFrame;
    }

    /**
     * A retryable link error counts toward commLostMax and the header is resent; any other link
     * error aborts the file.
     */
    public void firstFrameLinkError(UpgradeLinkRtnEnum upgradeLinkRtnEnum, String code, String msg) throws BmsException {
        if (UpgradeLinkRtnEnum.isRetry(upgradeLinkRtnEnum)) {
            commLostNum = commLostNum + 1;
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                "first frame got error retry rtn, rtn is ", code, "message is ", msg, LOG_LINE_END_FLAG);
            log.error("first frame got error retry rtn, rtn is {}, message is {}", code, msg);
        } else {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                "send cmd failed, got upgradeLinkPacket, rtn is error, message is ", msg, LOG_LINE_END_FLAG);
            log.error("send first frame cmd failed, got upgradeLinkPacket, rtn is {}", msg);
            throw new BmsException("send cmd failed, got upgradeLinkPacket, rtn is error");
        }
    }

    /**
     * Replies with a function code other than this type's data command are ignored, so the header
     * is resent and only sendNum grows. Unlike data frames, any code that isNormal accepts ends
     * the header loop and sets currFrmNo to the frame the device asks for next.
     */
    private ByteBuf checkFirstDataRtn(String type, ByteBuf dataFileName, File file, ByteBuf upgradeFirstDataFrame, UpgradeAppPacket upgradeAppPacket, UpgradeAppRtnEnum upgradeAppRtnEnum) throws BmsException {
        if (upgradeAppPacket.getFunc() == ProtocolConstant.UPGRADE_DATA_CMD_MAP.get(type)) {
            if (UpgradeAppRtnEnum.isNormal(upgradeAppRtnEnum)) {
                commLostNum = 0;
                currFrmNo = upgradeAppPacket.getFrm();
                sendSuccessLabel = true;
            } else {
                upgradeFirstDataFrame = firstCheckRetry(type, dataFileName, file, upgradeFirstDataFrame, upgradeAppRtnEnum);
            }
        }
        return upgradeFirstDataFrame;
    }

    public ByteBuf firstCheckRetry(String type, ByteBuf dataFileName, File file, ByteBuf upgradeFirstDataFrame, UpgradeAppRtnEnum upgradeAppRtnEnum) throws BmsException {
        upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "first frame got rtn, rtn is ", upgradeAppRtnEnum.getMsg(), LOG_LINE_END_FLAG);
        // A frame-size error switches to 128 bytes per frame and rebuilds the header, which
        // recomputes frNum. For example, 600 bytes gives ceil(600/128)+1 = 6 frames instead of 4,
        // and this case does not count toward commLostMax.
        if (UpgradeAppRtnEnum.DOWN_FRAMES_BYTES_ERROR == upgradeAppRtnEnum) {
            realByteNum = 128;
            upgradeFirstDataFrame = getFirstFrame(type, dataFileName, file);
            log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, new first upgradeFirstDataFrame is {}",
                channelId, currDeviceId, currTaskId, upgradeFirstDataFrame);
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "assemble new first data frame success", LOG_LINE_END_FLAG);
        } else {
            if (UpgradeAppRtnEnum.isRetry(upgradeAppRtnEnum)) {
                commLostNum = commLostNum + 1;
                log.error("first frame got retry rtn, rtn is {}", upgradeAppRtnEnum.getMsg());
            } else {
                log.error("first frame got error rtn, rtn is {}", upgradeAppRtnEnum.getMsg());
                throw new BmsException("send cmd failed, got upgradeAppPacket, rtn is error");
            }
        }
        return upgradeFirstDataFrame;
    }

    /**
     * Header layout, big-endian as Netty buffers default: 2-byte bytes per frame, 2-byte frame
     * total, 4-byte file length, 40-byte name, 20-byte time, 2-byte checksum and 2 zero bytes, 72
     * bytes in all.
     */
    private ByteBuf setFirstDataBuf(ByteBuf dataFileName, long fileLength, ByteBuf dataFileTime, short dataBytes, short checkSum) {
        ByteBuf firstData = Unpooled.buffer();
        firstData.writeShort(dataBytes);
        // One frame more than the number of data chunks, to account for header frame 0. For
        // example, 600 bytes at 256 gives ceil(2.34)+1 = 4; the result is narrowed to short and
        // stored in frNum as a side effect.
        Integer frTotal = (int) Math.ceil(fileLength * 1.0 / dataBytes) + 1;
        frNum = frTotal.shortValue();
        firstData.writeShort(frNum);
        firstData.writeInt((int) fileLength);

        firstData.writeBytes(dataFileName);
        firstData.writeBytes(dataFileTime);
        firstData.writeShort(checkSum);
        firstData.writeShort(0);
        return firstData;
    }

    /**
     * Loads the device's task row, device info, task record and file list, fills the caller's list
     * and sets deviceInf, bmsVersion, currTaskId, currTaskName and currentPacketNum. A missing
     * piece or any exception records the task as failed through finalProcess and returns false.
     */
    private boolean getUpgradeTaskFileInfoBeans(List<UpgradeTaskFileInfoBean> upgradeTaskFileInfoBeans) {
        try {
            UpgradeTaskDeviceInfoBean upgradeTaskDeviceInfoBean = upgradeTaskCacheAndFuncServiceImpl
                .getUpgradeTaskDeviceInfoBean(currDeviceId);
            deviceInf = upgradeTaskCacheAndFuncServiceImpl.getDeviceInf(currDeviceId);
            if (null == upgradeTaskDeviceInfoBean || null == deviceInf) {
                log.error("UpgradeSyncSender, channelId is {}, deviceId is {}, cache can't find upgrade task device info", channelId, currDeviceId);
                throw new BmsException("can't find upgrade task device info");
            }
            this.bmsVersion = deviceInf.getBmsVersion();
            currTaskId = upgradeTaskDeviceInfoBean.getId();
            currTaskName = upgradeTaskDeviceInfoBean.getTaskName();
            UpgradeTaskInfoBean upgradeTaskInfoBean = upgradeTaskCacheAndFuncServiceImpl.getUpgradeTaskInfoBean(currTaskId);
            if (null == upgradeTaskInfoBean) {
                log.error("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, database can't find upgrade task info",
                    channelId, currDeviceId, currTaskId);
                throw new BmsException("database can't find upgrade task info");
            }
            upgradeTaskFileInfoBeans.addAll(upgradeTaskCacheAndFuncServiceImpl.getUpgradeTaskFileInfoBean(currTaskId));
            if (CollectionUtils.isEmpty(upgradeTaskFileInfoBeans)) {
                log.error("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, can't find upgrade task file info",
                    channelId, currDeviceId, currTaskId);
                throw new BmsException("can't find upgrade task file info");
            }
            currentPacketNum = upgradeTaskFileInfoBeans.size();
            return true;
        } catch (Exception e) {
            log.error("UpgradeSyncSender, channelId is {}, taskId is {}, deviceId is {}, can't find upgrade config info",
                channelId, currTaskId, currDeviceId, e);
            finalProcess("can't find upgrade config info", false);
            return false;
        }

    }

    /**
     * Formats the modification time in the JVM's default time zone as 19 characters, then pads it
     * to fileTimeMax with one zero byte.
     */
    private ByteBuf getFileTimeByteBuf(long fileTime) {
        Instant instant = Instant.ofEpochMilli(fileTime);
        ZoneId zone = ZoneId.systemDefault();
        String realFileTime = LocalDateTime.ofInstant(instant, zone).format(FORMATTER);
        byte[] fileTimeBytes = realFileTime.getBytes();
        int lengthTime = fileTimeBytes.length;
        return getRedeemData(fileTimeBytes, lengthTime, fileTimeMax);
    }

    /**
     * Uses the platform default charset, so the 40-byte limit counts encoded bytes, not
     * characters. A 7-byte name gets 33 zero bytes, a 40-byte name gets none, and a 41-byte name
     * fails the file.
     */
    private ByteBuf getFileNameByteBuf(FileInfoVo fileInfoVo) throws BmsException {
        String fileName = fileInfoVo.getFileName();
        byte[] fileNameBytes = fileName.getBytes();
        int length = fileNameBytes.length;
        if (fileNameMax.compareTo(length) >= 0) {
            return getRedeemData(fileNameBytes, length, fileNameMax);
        }
        upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "upgrade file length over 40 byte", LOG_LINE_END_FLAG);
        throw new BmsException("upgrade file length over 40 byte");
    }

    /**
     * Appends max - length zero bytes after the data; a negative difference writes no padding.
     */
    private ByteBuf getRedeemData(byte[] dataBytes, int length, Integer max) {
        ByteBuf data = Unpooled.buffer();
        data.writeBytes(dataBytes);
        int reLength = max - length;
        for (int i = 0; i < reLength; i++) {
            data.writeByte(0);
        }
        return data;
    }

    /**
     * 当前设备的升级task处理结束，
     * 1.数据库信息更新
     * 2.内存中的cache数据清理
     *
     * @param deviceLog
     * @param flag
     */
    private void finalProcess(String deviceLog, boolean flag) {
        // Errors from the task service are only logged, so run moves on to the next queued device.
        try {
            upgradeTaskCacheAndFuncServiceImpl
                .updateTaskInfoAndRemoveCache(currTaskId, currDeviceId, finishPacketNo, deviceLog, flag);
        } catch (Exception e) {
            log.error("UpgradeSyncSender, channelId is {}, deviceId is {}, updateTaskInfoAndRemoveCache error",
                channelId, currDeviceId, e);
        }
    }

    /**
     * Close failures are only logged, so they never replace the checksum result or its exception.
     */
    private void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                log.error("UpgradeSyncSender, channelId is {}, deviceId is {}, upgrade failed", channelId, currDeviceId, e);
            }
        }
    }

    /**
     * send trigger frame
     * no more than 50 times, receive error rtn no more than 20,
     * succeeds after 3 consecutive success packets.
     *
     * @param type
     * @param dataFileName
     * @throws Exception
     */
    private void sendUpgradeTrigger(String type, ByteBuf dataFileName) throws Exception {
        // The trigger frame carries the padded file name with the fixed frame number 0xAA55
        // instead of a sequence index; it is built once and resent unchanged.
        Byte func = ProtocolConstant.UPGRADE_TRIGGER_CMD_MAP.get(type);
        ByteBuf upgradeTriggerFrame = getUpgradeFrame(dataFileName, func, (short) 0xAA55, ProtocolConstant.DEVICE_TYPE.getOrDefault(deviceInf.getBmsVersion().getVersion(), (byte) 41));
        log.info("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, upgradeTriggerFrame is {}",
            channelId, currDeviceId, currTaskId, ByteBufUtil.hexDump(upgradeTriggerFrame));
        sendNum = 0;
        sendSuccessNum = 0;
        commLostNum = 0;
        // Ends after successTriggerNum consecutive normal replies. For example, normal, normal,
        // timeout, normal, normal, normal ends after six sends; cycleInterruption enforces the
        // send and loss limits.
        while (true) {
            if (this.successTriggerNum.equals(sendSuccessNum)) {
                upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "trigger success", LOG_LINE_END_FLAG);
                break;
            }

            cycleInterruption();
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "send trigger cmd:", String.valueOf(sendNum), LOG_LINE_END_FLAG);
            sendNum = sendNum + 1;
            UpgradeLinkPacket upgradeLinkPacket = receiveUpgradeLinkPacket(upgradeTriggerFrame);

            log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, sendNum is {}, upgradeLinkPacket is {}",
                channelId, currDeviceId, currTaskId, sendNum, upgradeLinkPacket);
            if (upgradeLinkPacket != null) {
                decodeTriggerBackPacket(upgradeLinkPacket, func);
            } else {
                // A timeout breaks the streak; receiveUpgradeLinkPacket has already counted it
                // toward commLostMax.
                sendSuccessNum = 0;
            }
        }
    }

    private void decodeTriggerBackPacket(UpgradeLinkPacket upgradeLinkPacket, Byte func) throws DecodeException, BmsException {
        byte rtn = upgradeLinkPacket.getRtn();
        UpgradeLinkRtnEnum upgradeLinkRtnEnum = UpgradeLinkRtnEnum.valOf(rtn);
        upgradeLinkRtnEnum = (upgradeLinkRtnEnum == null) ? UpgradeLinkRtnEnum.LOST_FRAMES : upgradeLinkRtnEnum;
        if (UpgradeLinkRtnEnum.isNormal(upgradeLinkRtnEnum)) {
            UpgradeAppPacket upgradeAppPacket = getUpgradeAppPacket(upgradeLinkPacket);
            log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, sendNum is {}, upgradeAppPacket is {}",
                channelId, currDeviceId, currTaskId, sendNum, upgradeAppPacket);
            byte rtnApp = upgradeAppPacket.getRtn();
            UpgradeAppRtnEnum upgradeAppRtnEnum = UpgradeAppRtnEnum.valOf(rtnApp);
            upgradeAppRtnEnum = (upgradeAppRtnEnum == null) ? UpgradeAppRtnEnum.FAILED : upgradeAppRtnEnum;
            ByteBuf data = upgradeAppPacket.getInfo();
            // The name returned by the device is decoded as ASCII only for the debug log; it is
            // not compared with the name that was sent.
            String realName = new String(ByteBufUtil.getBytes(data), StandardCharsets.US_ASCII).trim();
            log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, sendNum is {}, realName is {}",
                channelId, currDeviceId, currTaskId, sendNum, realName);
            // Replies for another function code neither extend nor reset the streak.
            if (upgradeAppPacket.getFunc() == func) {
                checkAppRtn(upgradeAppRtnEnum);
            }
        } else {
            if (UpgradeLinkRtnEnum.isRetry(upgradeLinkRtnEnum)) {
                sendSuccessNum = 0;
                commLostNum = commLostNum + 1;
                upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                    "trigger got error retry rtn, rtn is ", String.valueOf(upgradeLinkRtnEnum.getCode()), "message is ", upgradeLinkRtnEnum.getMsg(), LOG_LINE_END_FLAG);
                log.error("trigger got error retry rtn, rtn is {}, message is {}", String.valueOf(upgradeLinkRtnEnum.getCode()), upgradeLinkRtnEnum.getMsg());
            } else {
                upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId,
                    "send cmd failed, got upgradeLinkPacket, rtn is error, message is ", upgradeLinkRtnEnum.getMsg(), LOG_LINE_END_FLAG);
                log.error("send trigger cmd failed, rtn is {}", upgradeLinkRtnEnum.getMsg());
                throw new BmsException("send trigger cmd failed, got upgradeLinkPacket, rtn is error");
            }
        }
    }

    /**
     * A normal code extends the streak and clears commLostNum; a retry code resets the streak and
     * counts a loss; any other code fails the trigger.
     */
    private void checkAppRtn(UpgradeAppRtnEnum upgradeAppRtnEnum) throws BmsException {
        if (UpgradeAppRtnEnum.isNormal(upgradeAppRtnEnum)) {
            commLostNum = 0;
            sendSuccessNum = sendSuccessNum + 1;
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "got success rtn, rtn is ", upgradeAppRtnEnum.getMsg(), ", number of consecutive successes is ", String.valueOf(sendSuccessNum), LOG_LINE_END_FLAG);
        } else {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "trigger got rtn, rtn is ", upgradeAppRtnEnum.getMsg(), LOG_LINE_END_FLAG);
            if (UpgradeAppRtnEnum.isRetry(upgradeAppRtnEnum)) {
                commLostNum = commLostNum + 1;
                log.error("trigger got retry rtn, rtn is {}", upgradeAppRtnEnum.getMsg());
                sendSuccessNum = 0;
            } else {
                log.error("trigger got error rtn, rtn is {}", upgradeAppRtnEnum.getMsg());
                throw new BmsException("send cmd failed, got upgradeAppPacket, rtn is error");
            }
        }
    }

    /**
     * 设备升级过程中，循环发送数据帧，中间会出现发送接收错帧、重试帧、无回复帧
     * 总发送次数达到50次，或异常帧次数达到20次，则升级失败
     *
     * @throws BmsException
     */
    private void cycleInterruption() throws BmsException {
        // sendNum is checked before it is incremented, so at most 50 sends happen per loop. Once
        // commLostNum reaches 20, the next check throws before another send.
        if (sendMax.compareTo(sendNum) <= 0) {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "send cmd failed, send num over 50", LOG_LINE_END_FLAG);
            throw new BmsException("send cmd failed, send num over 50");
        } else if (commLostMax.compareTo(commLostNum) <= 0) {
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "send cmd failed, commLost or error rtn num over 20", LOG_LINE_END_FLAG);
            upgradeTaskCacheAndFuncServiceImpl.setLogInfoByDeviceId(currDeviceId, "please check whether this device can upgrade boot when this happened by trigger and packet is boot", LOG_LINE_END_FLAG);
            throw new BmsException("send cmd failed, commLost or error rtn num over 20");
        }
    }

    /**
     * 获取主动触发升级命令或数据帧文件升级帧
     *
     * @param data
     * @param func
     * @param frm
     * @return
     */
    public ByteBuf getUpgradeFrame(ByteBuf data, byte func, short frm, byte destinationDevice) {
        // Two-layer encoding: the function code, frame number and payload form the application
        // frame, which is wrapped in a link frame addressed to destinationDevice with the current
        // deviceInf attached.
        UpgradeAppRequest upgradeAppRequest = new UpgradeAppRequest(func, frm, data);
        UpgradeEncoder upgradeEncoder = SpringUtil.getBean(UpgradeEncoder.class);
        ByteBuf upgradeAppFrame = upgradeEncoder.encodeApp(upgradeAppRequest);
        UpgradeLinkRequest upgradeLinkRequest = new UpgradeLinkRequest(destinationDevice, upgradeAppFrame);
        upgradeLinkRequest.setDeviceInf(deviceInf);
        log.debug("UpgradeSyncSender, channelId is {}, deviceId is {}, taskId is {}, upgradeLinkRequest is {}, upgradeAppFrame is {}",
            channelId, currDeviceId, currTaskId, upgradeLinkRequest, upgradeAppFrame);
        return upgradeEncoder.encodeLink(upgradeLinkRequest);
    }

    public void onReceive(UpgradeLinkPacket upgradeLinkPacket) {
        // trySuccess ignores a second reply for a promise that is already complete, so duplicates
        // do not throw.
        if (currPromise != null) {
            currPromise.trySuccess(upgradeLinkPacket);
        }
    }

    public void onReceive(Packet packet) {
        // Only a promise that is still pending is completed; replies with no waiting command are
        // dropped.
        if (commandPromise != null && !commandPromise.isDone()) {
            commandPromise.setSuccess(packet);
        }
    }

    public void onFailure(Throwable e) {
        // Fails the pending link wait, so receiveUpgradeLinkPacket throws at once instead of
        // waiting out sleepMill.
        if (currPromise != null) {
            currPromise.tryFailure(e);
        }
    }

    public void onCommandFailure(Throwable e) {
        // sendCommandWithRetry and getCheckResult catch this failure and treat it like a timeout,
        // using up one attempt.
        if (commandPromise != null && !commandPromise.isDone()) {
            commandPromise.setFailure(e);
        }
    }

    public void shutdown() {
        // Stops run once the current device ends, and fails a pending link wait so an ongoing
        // transfer aborts; a pending command wait is left to time out.
        stopped = true;
        if (currPromise != null && !currPromise.isDone()) {
            currPromise.setFailure(new BmsException("Connection interrupted"));
        }
    }

    void asyncSend(String deviceId) throws BusinessException {
        try {
            // add throws IllegalStateException when all 32 slots are taken, and the caller sees
            // SYSTEM_IS_BUSY.
            queue.add(deviceId);
        } catch (IllegalStateException e) {
            throw new BusinessException(StatusCode.SYSTEM_IS_BUSY);
        }

    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSleepMill(long sleepMill) {
        this.sleepMill = sleepMill;
    }

    public void setCheckSleepMill(long checkSleepMill) {
        this.checkSleepMill = checkSleepMill;
    }

    public BmsVersion getBmsVersion() {
        // Null until the first device's info has been loaded.
        return this.bmsVersion;
    }
}
