/*
 * Lists the value type codes stored under the value type attribute. The INTEGER constant holds
 * "INT", so stored types must be compared against that code.
 */
package com.drarenor.app.metadata.rdbms;

public final class DWRdbmsFieldValueType {

    /**
     * 字符串
     */
    public final static String STRING = "STRING";


    /**
     * 整数
     */
    public final static String INTEGER = "INT";


    /**
     * 逻辑
     */
    public final static String BOOLEAN = "BOOLEAN";


    /**
     * 小数
     */
    public final static String DECIMAL = "DECIMAL";


    /**
     * 日期
     */
    public final static String DATE = "DATE";

    /**
     * 日期和时间
     */
    public final static String DATETIME = "DATETIME";

    /**
     * 一对多字段
     */
    public final static String ONE_TO_MANY = "ONETOMANY";


    /**
     * 是否是数字类型（小数）
     */
    public static boolean isNumericType(DWRdbmsField field) {
        // Only DECIMAL counts as numeric; INT, STRING and the others give false, and so does a
        // null value type, since DECIMAL.equals(null) is false.
        String fieldType = field.getValueType();
        return DECIMAL.equals(fieldType);
    }

}
