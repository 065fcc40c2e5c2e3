/*
 * Adds a required group to the paged search request; callSuper makes toString include the
 * inherited fields.
 */
package com.talletia.uedm.bms.tool.web.api.controller.req;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
public class GroupSearchPageReq extends SearchPageReq {

    @NotNull(message = "Group is required")
    @Getter
    @Setter
    private String group;
}
