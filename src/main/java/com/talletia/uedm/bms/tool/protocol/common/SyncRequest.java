/*
 * Pairs an outgoing request with the Netty promise its reply is delivered through and the time
 * allowed to wait; all three are fixed at construction. Completing or failing the promise with a
 * response releases whoever waits on it.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import io.netty.util.concurrent.Promise;

/**
 * 同步请求，请求上下文
 */
public class SyncRequest {

    private final Request request;

    private final Promise<IResponse> promise;

    private final long timeout;

    public SyncRequest(Request request, Promise<IResponse> promise, long timeout) {
        this.request = request;
        this.promise = promise;
        this.timeout = timeout;
    }

    /**
     * Prints only the request; the promise and the timeout are left out.
     */
    @Override
    public String toString() {
        return "SyncRequest{" +
                "request=" + request +
                '}';
    }

    public Request getRequest() {
        return this.request;
    }

    public Promise<IResponse> getPromise() {
        return this.promise;
    }

    public long getTimeout() {
        return this.timeout;
    }
}
