/*
 * Comparator that sorts arbitrary beans by several properties in priority order. For each name in
 * sortBy, it reads the value through a public getXxx method by reflection. It compares numerically
 * when both values parse as BigDecimal and otherwise uses Chinese-locale collation. It returns the
 * first non-zero result multiplied by order, and 0 when every field ties.
 */
package com.talletia.uedm.bms.tool.web.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 比较器工具类，用于列表排序
 */
public class ComparatorUtil implements Comparator<Object> {

    private static final Logger log = LoggerFactory.getLogger(ComparatorUtil.class);

    private final Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);

    private final String[] sortBy;

    private final int order;

    /**
     * 根据传入参数构造比较器
     *
     * @param sortBy 需要排序的字段名数组
     * @param order 排序系数，0或负数为降序，正数为升序
     */
    public ComparatorUtil(String[] sortBy, int order) {
        this.sortBy = sortBy.clone();
        // Zero becomes -1, so both 0 and negative values sort descending. Only the sign of order
        // affects the ordering, since each result is simply multiplied by it.
        this.order = order == 0 ? -1 : order;
    }

    @Override
    public int compare(Object o1, Object o2) {
        for (String s : sortBy) {
            Object value1 = getFieldValueByName(s, o1);
            Object value2 = getFieldValueByName(s, o2);

            try {
                // A missing value counts as Integer.MIN_VALUE here, so nulls come first in
                // ascending order. Non-numeric text throws and falls through to the collator: 10
                // versus 9 compares as numbers, but A1 versus 9 compares as text.
                BigDecimal v1 = new BigDecimal(null == value1 ? (String.valueOf(Integer.MIN_VALUE)) : value1.toString());
                BigDecimal v2 = new BigDecimal(null == value2 ? (String.valueOf(Integer.MIN_VALUE)) : value2.toString());

                int i1 = v1.compareTo(v2);

                if (i1 == 0) {
                    continue;
                }

                return i1 * order;
            } catch (Exception e) {
                //异常说明有非数字字段，需要转换为字符串比较
                String val1 = value1 == null ? "" : String.valueOf(value1);
                String val2 = value2 == null ? "" : String.valueOf(value2);

                // Nulls became empty strings above, and the collator places them before other
                // text.
                int result = cmp.compare(val1, val2);

                if (result == 0) {
                    continue;
                }

                return result * order;
            }
        }
        return 0;
    }

    /**
     * 根据字段名获取对象属性值
     *
     * @param fieldName 字段名
     * @param o 对象
     * @return 属性值
     */
    private Object getFieldValueByName(String fieldName, Object o) {
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            // A field name such as price becomes getPrice. A missing or failing getter is logged
            // and yields null, which then sorts as a null value.
            Method method = o.getClass().getMethod(getter);// 利用反射调用getXxx方法
            return method.invoke(o);
        } catch (Exception e) {
            log.error("属性不存在");
            return null;
        }
    }

}
