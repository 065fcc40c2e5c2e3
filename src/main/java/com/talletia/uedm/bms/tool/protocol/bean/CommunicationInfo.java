/*
 * Tracks one communication session: a success flag, plus counts of frames sent and received. The
 * counts start at zero and only grow through the increase methods.
 */
package com.talletia.uedm.bms.tool.protocol.bean;

import java.util.concurrent.atomic.AtomicInteger;

public class CommunicationInfo {
    // 是否通信成功
    private boolean communicationState;
    /**
     * AtomicInteger lets several threads increment the counters without losing updates; the
     * getters return the current value at the moment they are called.
     */
    private final AtomicInteger sendNum = new AtomicInteger(0);
    private final AtomicInteger receiveNum = new AtomicInteger(0);

    public int getSendNum() {
        return sendNum.get();
    }

    public int getReceiveNum() {
        return receiveNum.get();
    }

    public void increaseSend() {
        this.sendNum.incrementAndGet();
    }

    public void increaseReceive() {
        this.receiveNum.incrementAndGet();
    }

    public boolean isCommunicationState() {
        return communicationState;
    }

    public void setCommunicationState(boolean communicationState) {
        this.communicationState = communicationState;
    }
}
