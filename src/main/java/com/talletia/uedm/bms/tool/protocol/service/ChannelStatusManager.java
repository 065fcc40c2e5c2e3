/*
 * Keeps two process-wide flags, one for inspection and one for upgrade, that callers set and clear
 * by task type. assertNoTask refuses new work while either flag is set.
 */
package com.talletia.uedm.bms.tool.protocol.service;

import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelStatusManager {

    private static final AtomicBoolean IS_INSPECTING = new AtomicBoolean();
    private static final AtomicBoolean IS_UPGRADING = new AtomicBoolean();

    public static boolean isRunning(TaskType taskType) {
        return getStatus(taskType).get();
    }

    public static void setRunning(TaskType taskType) {
        getStatus(taskType).set(true);
    }

    public static void setStop(TaskType taskType) {
        getStatus(taskType).set(false);
    }

    /**
     * Anything other than INSPECTION, null included, maps to the upgrade flag.
     */
    private static AtomicBoolean getStatus(TaskType taskType) {
        if (taskType == TaskType.INSPECTION) {
            return IS_INSPECTING;
        } else {
            return IS_UPGRADING;
        }
    }

    /**
     * Inspection is checked first, so when both flags are set the caller gets
     * INSPECTION_IS_RUNNING.
     */
    public static void assertNoTask() {
        if(isRunning(TaskType.INSPECTION)){
            throw new BusinessException(StatusCode.INSPECTION_IS_RUNNING);
        }
        if(isRunning(TaskType.UPGRADE)){
            throw new BusinessException(StatusCode.UPGRADING_IS_RUNNING);
        }
    }


    public enum TaskType {
        INSPECTION, UPGRADE
    }

}
