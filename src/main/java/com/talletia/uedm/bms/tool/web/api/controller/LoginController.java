/*
 * Exposes the HTTP endpoints under login that the client uses to connect and set up: serial-port
 * address lists, supported BMS versions, the local serial number, address detection, closing all
 * connections, the UI language setting, role and authorization-code handling, and the
 * application's version date. Most handlers delegate to LoginService, SystemConfigService,
 * BmsService or BmsToolProperties. Only address detection and language setting check their input
 * before delegating.
 */
package com.talletia.uedm.bms.tool.web.api.controller;

import com.talletia.uedm.bms.tool.protocol.bean.AddressDetectResult;
import com.talletia.uedm.bms.tool.protocol.constant.BmsVersion;
import com.talletia.uedm.bms.tool.protocol.service.BmsService;
import com.talletia.uedm.bms.tool.web.api.service.LoginService;
import com.talletia.uedm.bms.tool.web.api.service.SystemConfigService;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;
import com.talletia.uedm.bms.tool.web.common.vo.BaseResult;
import com.talletia.uedm.bms.tool.web.config.BmsToolProperties;
import com.talletia.uedm.bms.tool.web.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("login")
public class LoginController {

    private static final Logger log = LoggerFactory.getLogger(LoginController.class);

    @Autowired
    private LoginService loginService;

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    private BmsService bmsService;

    @Autowired
    private BmsToolProperties bmsToolProperties;

    /**
     * 获取地址列表
     */
    @GetMapping("addr-list")
    public BaseResult<Object> findAddressLists() {
        List<Map<String, Object>> addressList = loginService.getAddressList();
        return BaseResult.success(addressList);
    }

    /**
     * 获取版本列表
     */
    @GetMapping("version-list")
    public BaseResult<Object> versionList() {
        List<Map<String, Object>> resList = new ArrayList<>();
        // One map is built for each BmsVersion constant, in enum declaration order, with the keys
        // bmsVersion and displayName. The client receives the version string together with its
        // label.
        for (BmsVersion item : BmsVersion.values()) {
            Map<String, Object> map = new HashMap<>();
            map.put("bmsVersion", item.getVersion());
            map.put("displayName", item.getDisplayName());
            resList.add(map);
        }
        return BaseResult.success(resList);
    }

    /**
     * 获取本地序列号
     */
    @GetMapping("local-sn")
    public BaseResult<String> findLocalSN() {
        String localSN = CommonUtils.getLocalSN();
        return BaseResult.success(localSN);
    }

    /**
     * 关闭所有连接
     */
    @GetMapping("disconnect")
    public BaseResult<Object> disconnect() {
        try {
            // Any failure while closing connections gives a failed result with nothing logged.
            bmsService.closeAllConnection();
            return BaseResult.success();
        } catch (Exception e) {
            return BaseResult.failed();
        }
    }

    /**
     * 地址探测
     */
    @GetMapping("address")
    public BaseResult<Object> addressDetect(@RequestParam("portName") String portName,
                                            @RequestParam("bmsVersion") String bmsVersion,
                                            @RequestParam("num") Integer num) {
        try {
            // A blank portName or bmsVersion is rejected before the port is used. The num value is
            // passed through unchecked and may be null.
            if (StringUtils.isBlank(portName) || StringUtils.isBlank(bmsVersion)) {
                return BaseResult.paramError("param is empty");
            }
            List<AddressDetectResult> addresses = loginService.addressDetect(portName, bmsVersion, num);
            // An empty detection result is answered with NO_ADDRESS_AVAILABLE instead of success
            // with an empty list.
            if (addresses.isEmpty()) {
                return BaseResult.of(StatusCode.NO_ADDRESS_AVAILABLE);
            }
            return BaseResult.success(addresses);
        } catch (Exception e) {
            // A BusinessException is rethrown unchanged, so it leaves the handler with its own
            // status. Every other exception is logged and answered with StatusCode.FAILED.
            if (e instanceof BusinessException) {
                throw ((BusinessException) e);
            }
            log.error("", e);
            return BaseResult.of(StatusCode.FAILED);
        }
    }

    @GetMapping("set-language")
    public BaseResult<Object> setLanguage(@RequestParam String language) {
        // The tag needs both a language and a region. For example, "zh-CN" yields the codes zho
        // and CHN and passes, while "en" has an empty ISO3 country and is rejected.
        // getISO3Language and getISO3Country throw MissingResourceException when no three-letter
        // code exists, and that exception is not caught here.
        Locale locale = Locale.forLanguageTag(language);
        if (StringUtils.isAnyBlank(locale.getISO3Country(), locale.getISO3Language())) {
            return BaseResult.paramError("Language format is incorrect");
        }
        // The string is stored as sent by the client, not normalized from the parsed Locale.
        systemConfigService.saveLanguage(language);
        return BaseResult.success();
    }

    @GetMapping("get-language")
    public BaseResult<String> getLanguage() {
        String language = systemConfigService.getLanguage();
        return BaseResult.success(language);
    }

    /**
     * 当前登录的角色信息
     */
    @GetMapping("current-role")
    public BaseResult<Map<String, String>> currentRole() {
        Map<String, String> result = loginService.currentRole();
        return BaseResult.success(result);
    }

    /**
     * auth-code
     */
    @PostMapping("/auth")
    @ResponseBody
    public BaseResult<Object> auth(@RequestParam String code) {
        // The result of the check is not used here: the response is success unless the service
        // throws.
        loginService.checkEncryptedAuthCode(code);
        return BaseResult.success();
    }

    @PostMapping("/auth-not")
    public BaseResult<Object> authNot() {
        loginService.clearAuthInfo();
        return BaseResult.success();
    }

    @GetMapping("/get-auth-code")
    public BaseResult<String> getAuthCode() {
        String authCode = loginService.getAuthCode();
        return BaseResult.success(authCode);
    }

    @GetMapping("/version")
    public BaseResult<String> version() {
        // Returns the configured versionDate property, not a BMS protocol version.
        return BaseResult.success(bmsToolProperties.getVersionDate());
    }

}
