package com.talletia.uedm.bms.tool.web.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;
import javax.validation.groups.Default;

import org.hibernate.validator.HibernateValidator;
import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.ObjectError;

public class ValidateUtils {

    static private final Validator validator;

    static {
        // failFast stops at the first violation, so usually one message comes back.
        // ParameterMessageInterpolator resolves {param} placeholders without needing an
        // expression-language library.
        try (
                ValidatorFactory factory = Validation.byProvider(HibernateValidator.class)
                        .configure()
                        .failFast(true)
                        .messageInterpolator(new ParameterMessageInterpolator())
                        .buildValidatorFactory()
        ) {
            // The factory is closed when this block ends; only the validator is kept.
            validator = factory.getValidator();
        }
    }

    public static final String END_SEPARATOR = ";";

    /**
     * 校验对象
     *
     * @param obj
     * @param <T>
     * @return
     */
    public static <T> ValidResult validateObj(T obj) {
        Set<ConstraintViolation<T>> set = validator.validate(obj, Default.class);

        return handleErrors(set);
    }

    /**
     * validate object with Group Class
     *
     * @param obj        Object Clas
     * @param groupClass groupClass Class
     * @param <T>        Generics
     * @return
     */
    public static <T> ValidResult validateObj(T obj, Class<?> groupClass) {
        Set<ConstraintViolation<T>> set = validator.validate(obj, groupClass);

        return handleErrors(set);
    }

    /**
     * validate object with propertyName
     *
     * @param obj          Object Class
     * @param propertyName property Name
     * @param <T>          Generics
     * @return
     */
    public static <T> ValidResult validateProperty(T obj, String propertyName) {
        Set<ConstraintViolation<T>> set = validator.validateProperty(obj, propertyName, Default.class);

        return handleErrors(set);
    }

    /**
     * to catch and notify the errors
     *
     * @param set Set<ConstraintViolation<T>>
     * @param <T> Gernics
     * @return
     */
    private static <T> ValidResult handleErrors(Set<ConstraintViolation<T>> set) {
        if (!CollectionUtils.isEmpty(set)) {
            List<ConstraintViolation<T>> list = new ArrayList<>(set);

            StringBuilder sb = new StringBuilder();
            for (ConstraintViolation<T> item : list) {
                sb.append(item.getMessage()).append(END_SEPARATOR);
            }

            // Messages are joined by ";" and the trailing separator removed, e.g. "a;b". Order
            // follows the set, which has none fixed.
            return ValidResult.error(sb.substring(0, sb.length() - 1));
        }

        return ValidResult.success();
    }

    /**
     * to catch and notify the errors
     *
     * @param errors List<? extends ObjectError>
     */
    public static String extractErrors(List<? extends ObjectError> errors) {
        if (!CollectionUtils.isEmpty(errors)) {
            StringBuilder sb = new StringBuilder();
            for (ObjectError error : errors) {
                sb.append(error.getDefaultMessage()).append(END_SEPARATOR);
            }

            return sb.substring(0, sb.length() - 1);
        }

        // Returns null, not an empty string, when there are no errors.
        return null;
    }
}
