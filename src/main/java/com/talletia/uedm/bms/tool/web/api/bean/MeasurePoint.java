/*
 * Describes one measure point definition as a serializable, mutable bean; Lombok generates its
 * getters, setters and toString from the fields below.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class MeasurePoint implements Serializable {

    private String id;

    private String protocol;

    private String name;

    private String groupGet;

    private String groupSet;

    private String checkType;

    private String range;

    private String checkRule;

    private String type;

    /**
     * Wrapper types such as Boolean and Integer can be null, so callers must check them before
     * unboxing.
     */
    private Boolean isMulti;

    private Integer multiType;

    private String unit;

    private String dataType;

    private String lenType;

    private Integer lenVal;

    private Integer bitLen;

    private String cid1;

    private String cid2Get;

    private String cid2Set;

    private String keySet;

    private Integer precision;

    private String desensitization;

    /**
     * valDefines is one raw String here, while ParamSettingVo and PointStandardDetail carry it as
     * a Map.
     */
    private String valDefines;

    private Integer sortNo;

    private Boolean enableSet;

    private String remark;

    private String bmsType;

    private Boolean isSave;

    private String transformMode;

    private String createTime;

    private String updateTime;

    /**
     * Java serialization checks this fixed id when reading, so stored instances stay readable only
     * while it matches.
     */
    private static final long serialVersionUID = 1L;
}
