/*
 * Encrypts and decrypts strings with AES, deriving the key from a caller-supplied string. Both
 * methods take the cipher transformation from getDefaultCipherAlgorithm and the key from
 * getSecretKey. decrypt therefore expects the Base64 text that encrypt produced with the same key
 * string. Neither method throws: a null key, blank decrypt input or any cipher or encoding failure
 * yields null.
 */
package com.talletia.uedm.bms.tool.web.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对称加解密工具类
 */

public class EncryptUtil {
    private static final Logger log = LoggerFactory.getLogger(EncryptUtil.class);

    private static final String KEY_ALGORITHM = "AES";
    /**
     * Names the configuration property for the key; the methods here receive the key value itself
     * as an argument.
     */
    public static final String AES_ENCRYPT_PROPERTIES = "bms-tool.encrypt-key";

    private EncryptUtil() {

    }

    /**
     * 对称加密
     * @param content
     * @param key
     * @return
     */
    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(getDefaultCipherAlgorithm());
            byte[] byteContent = content.getBytes("utf-8");
            SecretKeySpec secretKey = getSecretKey(key);

            // A null key returns null instead of raising an exception. Failures below are printed,
            // and they also end in null.
            if (null == secretKey) {
                return null;
            }
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(byteContent);
            return Base64.encodeBase64String(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * 解密
     *
     * @param content
     * @param key
     * @return
     */
    public static String decrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance(getDefaultCipherAlgorithm());
            SecretKeySpec secretKey = getSecretKey(key);

            // Null or blank content returns null before any Base64 decoding, as does a missing
            // key.
            if (null == secretKey || !StringUtils.isNotBlank(content)) {
                return null;
            }

            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(Base64.decodeBase64(content));
            return new String(result, "utf-8");
        } catch (Exception e) {
            log.error("", e);
        }
        return null;
    }

    /**
     * The key is the UTF-8 bytes of the string, cut or zero-padded to 16 bytes, which gives a
     * 128-bit AES key. For example, a 6-byte string gains 10 zero bytes and a 20-byte string loses
     * its last 4. Strings that share their first 16 bytes therefore act as the same key.
     */
    private static SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException {
        try {

            KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
            // 根据用户密码，初始化一个密钥生成器
            if (null != key) {
                Charset charset = Charset.forName("UTF-8");
                byte[] bytes = key.getBytes(charset);
                keyGenerator.init(256, new SecureRandom(bytes));
                keyGenerator.init(256);
                // 密钥取key的UTF-8字节的前16位
                return new SecretKeySpec(Arrays.copyOf(key.getBytes("utf-8"), 16), KEY_ALGORITHM);
            }else {
                log.error("AES key is null,please check the configuration file");
                return null;
            }
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the transformation name from character codes and literal text. Encrypt and decrypt
     * both rely on it, so changing it prevents decrypting data written with the old value.
     */
    private static String getDefaultCipherAlgorithm() {
       StringBuffer sb = new StringBuffer();
       int iA = 65;
       int iB = 66;
       int iC = 67;
       int iE = 69;
       int iK = 75;
       int iP = 80;
       int iS = 83;
       char cA = (char)iA;
       char cB = (char)iB;
       char cC = (char)iC;
       char cE = (char)iE;
       char cK = (char)iK;
       char cP = (char)iP;
       char cS = (char)iS;
        sb.append(cA).append(cE).append(cS).append("/").append(cE).append(cC)
                .append(cB).append("/").append(cP).append(cK).append(cC).append(cS).append("5").append(cP).append("adding");
        String str = sb.toString();
        return str;
    }


}
