package com.talletia.uedm.bms.tool.web.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talletia.uedm.bms.tool.web.common.enums.StatusCode;
import com.talletia.uedm.bms.tool.web.common.exception.BusinessException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Json helper util to convert java object and json string
 */
public class JsonUtils {

    /**
     * Activity Logger to display Information
     */
    private static final Logger log = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * JackJson object to convert
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        // One shared, lenient mapper: it accepts unquoted field names and single quotes, and
        // ignores fields the target class lacks instead of failing.
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }


    /**
     * To convert jsonString to Object
     *
     * @param jsonString
     * @param collectionClass
     * @param elementClasses
     * @param <T>
     * @return
     */
    public static <T> T jsonToObject(String jsonString, Class<?> collectionClass, Class<?>... elementClasses) throws BusinessException {
        // Builds a parameterised type from the container and element classes, e.g. (List.class,
        // Foo.class) reads as List<Foo>, so elements are not left as plain maps.
        try {
            JavaType javaType = mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
            return mapper.readValue(jsonString, javaType);
        } catch (Exception e) {
            // Any failure, parse or type building, is logged with its cause and rethrown as one
            // fixed JSON2OBJECT status, so callers cannot tell the kinds apart.
            log.error("jsonToObject", e);
            throw new BusinessException(StatusCode.JSON2OBJECT.getCode(), StatusCode.JSON2OBJECT.getMessage());
        }
    }

    /**
     * To convert jsonString to Object
     *
     * @param jsonString
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T jsonToObject(String jsonString, Class<T> clazz) throws BusinessException {
        try {
            return mapper.readValue(jsonString, clazz);
        } catch (Exception e) {
            log.error("jsonToObject error", e);
            throw new BusinessException(StatusCode.JSON2OBJECT.getCode(), StatusCode.JSON2OBJECT.getMessage());
        }
    }

    /**
     * To convert java object to Json string
     *
     * @param object
     * @return
     */
    public static String objectToJson(Object object) throws BusinessException {
        try {
            // Write failures are logged and rethrown with the OBJECT2JSON status; the original
            // exception is not passed to the caller.
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            log.error("objectToJson error", e);
            throw new BusinessException(StatusCode.OBJECT2JSON.getCode(), StatusCode.OBJECT2JSON.getMessage());
        }
    }
}
