/*
 * Progress snapshot of a task: a status code, how many items are downloaded out of a total, the
 * time spent so far and the time remaining. All fields are primitives, so an unset bean reads as
 * zeros, not nulls.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

public class TaskStatusBean {
    /**
     * An int code whose values are not defined in this class. An unset bean reports 0.
     */
    private int status;
    /**
     * Read together with total. For example, downloaded 30 and total 120 means a quarter of the
     * items are done.
     */
    private int downloaded;
    /**
     * costTime and remainsTime are longs, and this class fixes no unit for them.
     */
    private long costTime;
    private int total;
    private long remainsTime;

    public int getStatus() {
        return this.status;
    }

    public int getDownloaded() {
        return this.downloaded;
    }

    public long getCostTime() {
        return this.costTime;
    }

    public int getTotal() {
        return this.total;
    }

    public long getRemainsTime() {
        return this.remainsTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setRemainsTime(long remainsTime) {
        this.remainsTime = remainsTime;
    }

    @Override
    public String toString() {
        return "TaskStatusBean(status=" + this.getStatus() + ", downloaded=" + this.getDownloaded() + ", costTime=" + this.getCostTime() + ", total=" + this.getTotal() + ", remainsTime=" + this.getRemainsTime() + ")";
    }
}
