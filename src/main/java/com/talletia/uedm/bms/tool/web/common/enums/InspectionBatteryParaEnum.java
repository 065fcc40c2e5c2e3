/*
 * Holds the texts for battery inspection checks as one flat list of constants, in blocks of five.
 * Each block opens with a constant whose string is a data key such as "cellVolt". It is followed
 * by NAME, DETAIL, STANDARD and SUGGESTION constants, each holding a JSON object of zh-CN and
 * en-US text. All constants keep a single string behind one getter, so callers tell key and text
 * entries apart only by constant name.
 */
package com.talletia.uedm.bms.tool.web.common.enums;

public enum InspectionBatteryParaEnum {
  /**
   * Key for the device communication check; its standard compares the number of batteries read
   * against the actual number.
   */
  BMS("bmsVersion"),
  BMS_PARAMETER_NAME("{\"zh-CN\":\"电池数量\",\"en-US\":\"Battery Number\"}"),
  BMS_PARAMETER_DETAIL("{\"zh-CN\":\"设备通信状态\",\"en-US\":\"Device Communication Status\"}"),
  BMS_PARAMETER_STANDARD("{\"zh-CN\":\"读取电池数量与实际电池数量是否相等,相等正常,不等异常\",\"en-US\":\"Check whether the number of batteries is equal to the actual number of batteries. If yes, it is normal.\"}"),
  /**
   * The \n escapes put real line breaks between the numbered steps inside each language's text.
   */
  BMS_PARAMETER_SUGGESTION("{\"zh-CN\":\"1.判断电池级联线是否正常接入\n2.如果级联线正常接入,拔出后检查级联线是否存在断线\n3.如果级联线正常,仍无法读取条码的电池,尝试更换BMS\n4.若仍无法解决,联系我司技术支持人员\",\"en-US\":\"1.Check whether the battery cascading cable is connected properly.\n2.If the cascading cable is connected properly, remove it and check whether the cascading cable is broken.\n3.If the cascading cable is normal but the bar code cannot be read, replace the BMS.\n4.If the fault persists, contact ZTE technical support.\"}"),

  /**
   * Cycle count check; by its standard text, a set is abnormal only when cycles reach 100 and the
   * spread between the highest and lowest count reaches 20%.
   */
  CYCLE("cycleNum"),
  CYCLE_PARAMETER_NAME("{\"zh-CN\":\"循环次数\",\"en-US\":\"Number of Cycles\"}"),
  CYCLE_PARAMETER_DETAIL("{\"zh-CN\":\"循环次数值\",\"en-US\":\"Detail of Cycles\"}"),
  CYCLE_PARAMETER_STANDARD("{\"zh-CN\":\"循环次数大于等于100 ,且多台电池循环次数最大值与最小值偏差大于等于20%为异常,异常外都为正常\",\"en-US\":\"If the number of cycles is equal to or greater than 100, and the deviation between the maximum number of cycles and the minimum number of cycles of multiple batteries is equal to or greater than 20%, it is abnormal. Otherwise, it is normal.\"}"),
  CYCLE_PARAMETER_SUGGESTION("{\"zh-CN\":\"1.检查电池空开是否正常闭合\n2.若电池空开正常闭合,则检查电池回路各接线端子螺钉是否拧紧\n3.电源充电系数不匹配,非我司电源情况下,电源铅酸电池容量/100*充电系数≥1.2*锂电池数量N*0.1C\",\"en-US\":\"1.Check whether the battery circuit breaker is closed properly.\n2.If the circuit breaker of the battery is closed properly, check whether the screws on the connection terminals of the battery loop are tightened.\n3.The charging coefficient of the power supply does not match. In the case of non-ZTE power supply, the capacity of lead-acid batteries in the power supply/100*charging coefficient≥1.2* number of lithium batteries N*0.1 C\"}"),

  /**
   * External voltage check: readings of 53.0 V and 52.2 V differ by 0.8 V and count as normal,
   * while a 1.2 V spread counts as abnormal.
   */
  EXTERNAL("externalVolt"),
  EXTERNAL_PARAMETER_NAME("{\"zh-CN\":\"外部电压\",\"en-US\":\"External Voltage\"}"),
  EXTERNAL_PARAMETER_DETAIL("{\"zh-CN\":\"外部电压值\",\"en-US\":\"Detail of External Voltage\"}"),
  EXTERNAL_PARAMETER_STANDARD("{\"zh-CN\":\"多台电池外部电压最大值和最小值差值是否相差1V,相差1V以内(包括等于)为正常,相差1V以上为异常\",\"en-US\":\"Check whether the difference between the maximum and minimum external voltages of multiple batteries is 1 V. If the difference is less than or equal to 1 V, it is normal. If the difference is more than 1 V, it is abnormal.\"}"),
  EXTERNAL_PARAMETER_SUGGESTION("{\"zh-CN\":\"1.检查电池空开是否正常闭合\n2.若电池空开正常闭合,则检查电池回路各接线端子螺钉是否拧紧\n3.电源充电系数不匹配;非我司电源情况下,电源铅酸电池容量/100*充电系数≥1.2*锂电池数量N*0.1C\",\"en-US\":\"1.Check whether the battery circuit breaker is closed properly.\n2.If the circuit breaker of the battery is closed properly, check whether the screws on the connection terminals of the battery loop are tightened.\n3.The charging coefficient of the power supply does not match. In the case of non-ZTE power supply, the capacity of lead-acid batteries in the power supply/100*charging coefficient≥1.2* number of lithium batteries N*0.1 C\"}"),

  /**
   * Master-slave check: the standard treats exactly one master node as normal and two or more as
   * abnormal.
   */
  MASTER("masterSlaveStatus"),
  MASTER_PARAMETER_NAME("{\"zh-CN\":\"主从状态\",\"en-US\":\"Master Slave Status\"}"),
  MASTER_PARAMETER_DETAIL("{\"zh-CN\":\"主从状态值\",\"en-US\":\"Detail of Status\"}"),
  MASTER_PARAMETER_STANDARD("{\"zh-CN\":\"是单个主节点还是多个主节点,一个主节点为正常,多个主节点为异常\",\"en-US\":\"Whether it is a single master node or multiple master nodes. If it is one master node, it is normal. If it is multiple master nodes, it is abnormal.\"}"),
  MASTER_PARAMETER_SUGGESTION("{\"zh-CN\":\"1.检查CAN设备首尾两端匹配电阻是否正常接入(每节锂电池及我司BCUA都属于CAN设备)\n2.检查CAN通讯线是否连接正常\n3.检查CAN通讯线缆是否存在断线或接触不良\n4.检查首尾两端匹配电阻阻值是否正常(正常值为127Ω左右)\",\"en-US\":\"1.Check whether the matching resistors at both ends of the CAN device are connected properly (each lithium battery and ZTE BCUA belongs to the CAN device).\n2.Verifying That the CAN Communication Cable Is Connected Properly\n3.Verify that the CAN communication cable is in good contact.\n4.Check whether the resistance of the matching resistance at the first end and the last end is normal (the normal value is about 127 ohm).\"}"),

  /**
   * Cell voltage check: a maximum of 3.3 V or more, or a minimum of 3.1 V or less, is abnormal, so
   * cells spanning 3.15 V to 3.25 V pass.
   */
  CELL("cellVolt"),
  CELL_PARAMETER_NAME("{\"zh-CN\":\"单体电压状态\",\"en-US\":\"Cell Voltage Status\"}"),
  CELL_PARAMETER_DETAIL("{\"zh-CN\":\"单体电压值\",\"en-US\":\"Detail of Cell Voltage\"}"),
  CELL_PARAMETER_STANDARD("{\"zh-CN\":\"单体电压最大值大于等于3.3V或单体电压最小值小于等于3.1V为异常,异常外都为正常\",\"en-US\":\"It is abnormal if the maximum single battery voltage is equal to or greater than 3.3 V or the minimum single battery voltage is equal to or less than 3.1 V.\"}"),
  CELL_PARAMETER_SUGGESTION("{\"zh-CN\":\"1.拆卸BMS,判断电池是否存在进水.如果进水,更换BMS\n2.如果BMS无进水,表明电池存在衰减,及时更换电芯\",\"en-US\":\"1.Remove the BMS, and check whether water enters the battery. If there is water, replace the BMS.\n2.If no water enters the BMS, it indicates that the battery is attenuated. Replace the battery cell in a timely manner.\"}"),

  /**
   * SOC check that also reads cell voltage: an SOC of 70% with a minimum cell voltage of 3.2 V is
   * abnormal, while the same SOC at 3.25 V is normal.
   */
  SOC("battSoc"),
  SOC_PARAMETER_NAME("{\"zh-CN\":\"电池SOC\",\"en-US\":\"Battery SOC\"}"),
  SOC_PARAMETER_DETAIL("{\"zh-CN\":\"电池SOC值\",\"en-US\":\"Detail of Battery SOC\"}"),
  SOC_PARAMETER_STANDARD("{\"zh-CN\":\"电池SOC在65%到75%之间且单体电压最小值小于等于3.2V为异常,异常外都为正常\",\"en-US\":\"If the SOC of a battery is between 65% and 75% and the minimum single battery voltage is less than or equal to 3.2 V, it is abnormal. Otherwise, it is normal.\"}"),
  SOC_PARAMETER_SUGGESTION("{\"zh-CN\":\"1.检查电池空开是否正常闭合\n2.若电池空开正常闭合,则检查电池回路各接线端子螺钉是否拧紧\",\"en-US\":\"1.Check whether the battery circuit breaker is closed properly.\n2.If the circuit breaker of the battery is closed properly, check whether the screws on the connection terminals of the battery loop are tightened.\"}");


  /**
   * Holds either a data key or a JSON text, depending on the constant; the type itself does not
   * tell the two apart.
   */
  private final String name;

  InspectionBatteryParaEnum(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
