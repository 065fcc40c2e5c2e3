/*
 * Holds one parse strategy row for a measure point as a mutable Lombok bean.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Description : 采集点解析策略表
 */
@Getter
@Setter
@ToString
public class MpParseStrategyBean {

  private String id;

  private String protocol;

  /**
   * Lombok names accessors from the fields as written, giving methods such as getMp_id and
   * setBytes_num.
   */
  private String mp_id;

  private Boolean isMulti;

  private Integer bytes_num;

  private String cid1;

  private String cid2;

  private Integer cmd_type;

  private Integer g_index;

  private String s_cmd;


}
