/*
 * Carries a history-record query on top of the Request base, which is built from a Command: a
 * command type byte plus an optional start and end time. The fields hold 0 and null until their
 * setters run, and nothing here checks the command type or compares start with end.
 */
package com.talletia.uedm.bms.tool.protocol.common;

import com.talletia.uedm.bms.tool.protocol.Command;

import java.time.LocalDateTime;

/**
 * 历史记录请求: command type, and for a first query the time range.
 */
public class HistoryRequest extends Request {

    private byte commandType;

    private LocalDateTime start;

    private LocalDateTime end;

    public HistoryRequest(Command command) {
        super(command);
    }

    public byte getCommandType() {
        return commandType;
    }

    public void setCommandType(byte commandType) {
        this.commandType = commandType;
    }

    public LocalDateTime getStart() {
        return start;
    }

    public void setStart(LocalDateTime start) {
        this.start = start;
    }

    public LocalDateTime getEnd() {
        return end;
    }

    public void setEnd(LocalDateTime end) {
        this.end = end;
    }
}
