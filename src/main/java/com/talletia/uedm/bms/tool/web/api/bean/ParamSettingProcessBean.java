/*
 * Holds one device's parameter setting progress as succ, fail and total counts with a status and
 * name.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ParamSettingProcessBean {

    private String deviceId;

    private Integer succ;

    private Integer fail;

    private Integer total;

    private Integer status;

    private String deviceName;

}
