/*
 * Writes a list of parameter values to one device on a worker thread and publishes progress for
 * polling. send writes each parameter through BmsService in order, counting successes and failures
 * and updating the matching detail entries, and after every parameter updateCache stores the
 * progress bean and detail list in BatchParamSettingServiceImpl's caches under the device id. run
 * marks the whole job SUCC if send returns and FAIL if it throws, then updates the cache once
 * more.
 */
package com.talletia.uedm.bms.tool.protocol;

import com.talletia.uedm.bms.tool.protocol.common.IResponse;
import com.talletia.uedm.bms.tool.protocol.constant.IRtn;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.bean.MpDataBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSetBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingDetailBean;
import com.talletia.uedm.bms.tool.web.api.bean.ParamSettingProcessBean;
import com.talletia.uedm.bms.tool.web.api.constant.ParamSettingConst;
import com.talletia.uedm.bms.tool.web.api.service.impl.BatchParamSettingServiceImpl;
import com.talletia.uedm.bms.tool.web.common.enums.ParamSettingStatusEnum;
import com.talletia.uedm.bms.tool.web.util.I18nUtil;
import com.talletia.uedm.bms.tool.web.util.SpringUtil;

import java.util.List;
import java.util.Map;

public class ParamSettingTask implements Runnable, ParamSettingConst  {
    /**
     * Volatile so a shutdown from another thread is seen before the next parameter is written.
     */
    private volatile boolean stopped = false;
    private String deviceId;
    private ParamSettingProcessBean processBean;
    private List<ParamSetBean> paramList;
    private List<ParamSettingDetailBean> list;
    BatchParamSettingServiceImpl batchParamSettingService;
    private BmsService bmsService;
    private static final String  RTN_ERROR = "Rtn error:";

    public ParamSettingTask(String deviceId, ParamSettingProcessBean processBean, List<ParamSetBean> paramList, List<ParamSettingDetailBean> list) {
        this.deviceId = deviceId;
        this.processBean = processBean;
        this.paramList = paramList;
        this.list = list;
    }

    @Override
    public void run() {
        // Overall status reflects only whether send finished; single parameters that fail are
        // counted but still leave the job SUCC. Example: three parameters where the second returns
        // an abnormal rtn end with succ 2, fail 1 and status SUCC.
        try {
            send();
            processBean.setStatus(ParamSettingStatusEnum.SUCC.getCode());
        } catch (Exception e) {
            processBean.setStatus(ParamSettingStatusEnum.FAIL.getCode());
        } finally {
            updateCache();
        }
    }

    private void getBmsService() {
        if (this.bmsService == null) {
            this.bmsService = SpringUtil.getBean(BmsService.class);
        }
    }

    public void shutdown() {
        stopped = true;
    }

    private void updateCache() {
        if (batchParamSettingService == null) {
            batchParamSettingService = SpringUtil.getBean(BatchParamSettingServiceImpl.class);
        }
        Map<String, ParamSettingProcessBean> rateCache = batchParamSettingService.getRateCache();
        // put replaces any earlier entry for this device; the stored objects are the ones this
        // task keeps mutating, so readers of the caches see later changes.
        rateCache.put(deviceId, processBean);
        Map<String, List<ParamSettingDetailBean>> detailCache = batchParamSettingService.getDetailCache();
        detailCache.put(deviceId, list);
    }

    private void send() {
        getBmsService();
        int succ = 0, fail = 0;
        for (ParamSetBean paramSetBean : paramList) {
            // A stop is checked only between parameters, so the one being written completes first;
            // the exception makes run record FAIL.
            if (stopped) {
                throw new IllegalStateException("Parameter setting stopped before all parameters were written");
            }
            MpDataBean data = new MpDataBean(paramSetBean.getMpId(), paramSetBean.getValue());

            Integer status = null;
            String description = null;
            try {
                // Failures are told apart: an abnormal rtn keeps the device's code and message,
                // while any exception is reported with the localized network error text.
                IResponse iResponse = bmsService.setParamValue(deviceId, data);
                IRtn rtn = iResponse.getRtn();
                if (!rtn.isNormal()) {
                    description = RTN_ERROR + rtn.getCode() + "/" + rtn.getMsg();
                    fail++;
                    status = ParamSettingStatusEnum.FAIL.getCode();
                } else {
                    succ++;
                    status = ParamSettingStatusEnum.SUCC.getCode();
                }
            } catch (Exception e) {
                fail++;
                status = ParamSettingStatusEnum.FAIL.getCode();
                description = I18nUtil.getI18n("network.error");
            } finally {
                // The finally block runs for both outcomes, so counts and detail entries are
                // published after every parameter, not only at the end.
                processBean.setSucc(succ);
                processBean.setFail(fail);
                // Copied into effectively final locals because the lambda below cannot capture the
                // reassigned status and description.
                Integer finalStatus = status;
                String finalDescription = description;
                list.forEach(bean -> {
                    // Every detail entry with this mpId is updated, so duplicate entries in list
                    // all receive the same result.
                    if (paramSetBean.getMpId().equals(bean.getMpId())) {
                        bean.setStatus(finalStatus);
                        bean.setValue(paramSetBean.getValue());
                        bean.setDescription(finalDescription);
                    }
                });
                updateCache();
            }
        }
    }
}
