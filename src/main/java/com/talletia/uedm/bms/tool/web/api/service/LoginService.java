/*
 * Declares login and connection functions: issuing an auth code and checking an encrypted one,
 * clearing auth info, and the current role as a string map. It also covers communication and
 * connection info per client id, the address list, per-device data check and deletion, and probing
 * devices from a start address on a port.
 */
package com.talletia.uedm.bms.tool.web.api.service;

import com.talletia.uedm.bms.tool.protocol.bean.AddressDetectResult;

import java.util.List;
import java.util.Map;

public interface LoginService {
    String getAuthCode();

    /**
     * Returns Integer values per key, while getConnectionInfo below returns arbitrary objects for
     * the same client id.
     */
    Map<String, Integer> getCommunicationInfo(String clientId);

    Map<String, Object> getConnectionInfo(String clientId);

    List<Map<String, Object>> getAddressList();

    void deleteDeviceData(String clientId);

    Boolean checkDeviceData(String deviceId);

    Map<String, String> currentRole();

    void checkEncryptedAuthCode(String msg);

    void clearAuthInfo();

    /**
     * 探测指定地址段和端口的设备在线情况
     *
     * @param startAddress      起始地址
     * @param maxDeviceNum      最大设备数量
     * @param port              端口
     * @return 探测结果列表，每个元素包含设备地址和是否在线的状态
     * @throws Exception        异常
     */
    List<AddressDetectResult> addressDetect(String startAddress, String maxDeviceNum, int port) throws Exception;
}
