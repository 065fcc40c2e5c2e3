/*
 * Sends requests to one BMS channel one at a time. send() puts a SyncRequest on a bounded queue
 * and blocks on its promise. run(), on its own thread, takes one request, writes it through the
 * context's encoder and connection, and waits on that promise before taking the next. Responses
 * and errors that arrive through onReceive or onFailure complete the promise of the request in
 * flight, held in syncRequest. Concurrent send() calls for the same COMMON-write command share one
 * pending promise through cmdMap, and shutdown() fails the in-flight and queued promises.
 */
package com.talletia.uedm.bms.tool.protocol;

import com.talletia.uedm.bms.tool.protocol.bean.DeviceInf;
import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.common.Request;
import com.talletia.uedm.bms.tool.protocol.common.SyncRequest;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.constant.WriteType;
import com.talletia.uedm.bms.tool.protocol.exception.BmsException;
import com.talletia.uedm.bms.tool.protocol.exception.RequestTimeoutException;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.util.concurrent.DefaultEventExecutor;
import io.netty.util.concurrent.Promise;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步请求发送器
 */
public class SyncSender implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(SyncSender.class);

    /**
     * Timeout in milliseconds used by the two-argument send().
     */
    public static final int DEFAULT_TIMEOUT = 5000;
    /**
     * 是否停止
     */
    private volatile boolean stopped = false;

    private final BmsChannelContext context;
    /**
     * 当前正在处理的请求
     */
    private SyncRequest syncRequest;
    /**
     * Promises for send() are created from this executor, which runs on a thread from the fixed
     * pool below.
     */
    private final DefaultEventExecutor executor;
    private final ExecutorService pool;
    /**
     * Capacity 4096: once full, add() throws and asyncSend reports the system as busy instead of
     * blocking the caller.
     */
    private BlockingQueue<SyncRequest> queue = new LinkedBlockingQueue<>(4096);
    /**
     * Maps a command to its pending request so duplicate mergeable commands can join it; all
     * access that combines get and put happens inside synchronized (cmdMap).
     */
    private Map<Command, SyncRequest> cmdMap = Collections.synchronizedMap(new HashMap<>());

    public SyncSender(BmsChannelContext context) {
        this.context = context;
        pool = Executors.newFixedThreadPool(8);
        executor = new DefaultEventExecutor(pool);
        
    }


    @Override
    public void run() {
        log.info("Sender is running");
        while (!stopped) {
            
            try {
            	// The one-second timeout lets the loop recheck stopped even when nothing is
            	// queued, so shutdown ends the loop within about a second once the current wait is
            	// over.
            	SyncRequest next = queue.poll(1000, TimeUnit.MILLISECONDS); // poll()获得队列头，并且是会将头删除的
            	if (next != null){
	            	// Set before writing so that a reply decoded during doWrite or the wait below
	            	// is matched to this request.
	            	syncRequest = next;
	                doWrite(syncRequest.getRequest());
	                // Blocking here keeps a single request in flight; a timeout or failed promise
	                // lands in the catch and the loop moves on to the next request.
	                syncRequest.getPromise().get(syncRequest.getTimeout(), TimeUnit.MILLISECONDS);
            	}
            } catch (Exception e) {
                log.warn("Send request failed: {}", e.getMessage());
            }
        }
        log.info("Sender shutdown");
    }


    /**
     * 异步发送消息
     */
    void asyncSend(SyncRequest syncRequest) throws BmsException {
        try {
            queue.add(syncRequest);
        } catch (IllegalStateException e) {
            // asyncSend declares BmsException, but a full queue is reported as BusinessException;
            // send() rethrows that type unchanged.
            throw new BusinessException(StatusCode.SYSTEM_IS_BUSY);
        }
    }

    /**
     * 阻塞发送
     */
    public IResponse send(DeviceInf device, Request request) throws BmsException {
        return send(device, request, DEFAULT_TIMEOUT);
    }

    /**
     * 阻塞发送，不能在调度线程中调用
     */
    public IResponse send(DeviceInf device, Request request, long timeout) throws BmsException {
        request.setDeviceInf(device);
        Command cmd = request.getCommand();
        Promise<IResponse> promise = null;
        try {
            synchronized (cmdMap) {
                SyncRequest exists = cmdMap.get(cmd);
                // A new request is queued when none is pending for this command or the command is
                // not mergeable; otherwise the caller waits on the existing promise. For example,
                // two callers sending the same COMMON command get one write and the same response.
                if (exists == null || !canBeMerged(cmd)) {
                    log.info("Add a new cmd. {}", cmd);
                    promise = executor.newPromise();
                    SyncRequest syncRequest = new SyncRequest(request, promise, timeout);
                    cmdMap.put(cmd, syncRequest);
                    asyncSend(syncRequest);
                } else {
                    log.info("Cmd exist. {}", cmd);
                    promise = exists.getPromise();
                }
            }
            // The caller's own timeout applies even when it joined an existing request with a
            // different timeout.
            return promise.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new BmsException(e.getCause());
        } catch (BusinessException | BmsException e) {
            throw e;
        } catch (TimeoutException e) {
            RequestTimeoutException requestTimeoutException = new RequestTimeoutException("Request timeout.", e);
            // Failing the shared promise also releases the sender thread and any merged callers
            // waiting on it.
            promise.tryFailure(requestTimeoutException);
            throw requestTimeoutException;
        } catch (Exception e) {
            throw new BmsException(e);
        } finally {
            // Runs for every caller, whether it created the entry or joined it, so the next send
            // of this command starts a fresh request.
            cmdMap.remove(cmd);
        }
    }

    /**
     * Only commands whose write type is COMMON may share a pending request.
     */
    private boolean canBeMerged(Command command) {
        if (command.getWriteType() == WriteType.COMMON) {
            return true;
        }
        return false;
    }


    /**
     * trySuccess and tryFailure leave a promise that is already done, such as after a timeout,
     * unchanged.
     */
    public void onReceive(IResponse response) {
        if (syncRequest != null) {
            syncRequest.getPromise().trySuccess(response);
        }
    }

    public void onFailure(Throwable e) {
        if (syncRequest != null) {
            syncRequest.getPromise().tryFailure(e);
        }
    }

    /**
     * 在发送线程中调用
     */
    public void doWrite(Request request) throws IOException {
        log.info("S -> {}", request);
        DeviceInf deviceInf = request.getDeviceInf();
        BmsVersion bmsVersion = deviceInf.getBmsVersion();
        // Encoding follows the BMS version of the request's target device, so the same Request can
        // produce different bytes per device.
        ByteBuf byteBuf = context.getEncoderManager().encode(bmsVersion, request);
        log.info("S -> {}", ByteBufUtil.hexDump(byteBuf));
        // The per-device send counter is increased before the bytes are written.
        context.increaseSend(request.getDeviceInf());
        // getBytes copies the buffer's readable bytes into an array for the connection.
        context.getConnection().write(ByteBufUtil.getBytes(byteBuf));
    }

    public void shutdown() {
        stopped = true;
        // Fails the in-flight request so its caller gets an error now instead of waiting out its
        // timeout.
        if (syncRequest != null &&  !syncRequest.getPromise().isDone()) {
            syncRequest.getPromise().setFailure(new BmsException("Connection interrupted"));
        }
        // 处理队列中未执行的任务
        for (SyncRequest request : queue) {
            Promise<IResponse> promise = request.getPromise();
            if (!promise.isDone()) {
                promise.setFailure(new BmsException("Connection interrupted"));
            }
        }
        // Cleared after failing each queued promise so no queued request is written after
        // shutdown.
        queue.clear();
        executor.shutdownGracefully();
        pool.shutdown();
    }


    public SyncRequest getSyncRequest() {
        return syncRequest;
    }
}
