/*
 * Response holding a voltage curve and an SOC curve, each given as a list of values beside a list
 * of time labels.
 */
package com.talletia.uedm.bms.tool.web.api.controller.vo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class VoltageSocCurveVo {
    private CurveVo<String> voltage;
    private CurveVo<String> soc;

    @Getter
    @Setter
    public static class CurveVo<T> {
        private List<T> values;
        private List<String> times;
    }
}
