package com.talletia.uedm.bms.tool.web.api.bean;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 巡检设备: a device of a task, with its result per inspection item.
 */
@Getter
@Setter
@ToString
public class InspectionDeviceBean {

    private String id;

    private String name;

    private String serialNum;

    private String manufacturer;

    private Map<Integer, Boolean> result;
}
