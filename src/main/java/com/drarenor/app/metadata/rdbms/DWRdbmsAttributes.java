/*
 * Holds the string keys under which field and table attributes are stored and looked up, so
 * fields, metadata and the factories all use one key per property.
 */
package com.drarenor.app.metadata.rdbms;

public final class DWRdbmsAttributes {

    public static String RDBMS_VALUE_TYPE = "rdbms.valuetype";
    public static String RDBMS_SIZE = "rdbms.size";
    public static String RDBMS_SCALE = "rdbms.scale";
    public static String RDBMS_NULLABLE = "rdbms.nullable";
    public static String RDBMS_PRIMARY_KEY = "rdbms.primarykey";
    /**
     * Version control and auto increment mark a field by their presence alone, as a named
     * attribute with no value.
     */
    public static String RDBMS_VERSION_CONTROL = "rdbms.versioncontrol";
    public static String RDBMS_AUTO_INCREMENT = "rdbms.autoincrement";

    public static String RDBMS_TABLE_DISPLAYNAME = "rdbms.table.displayname";
    public static String RDBMS_TABLE_DESCRIPTION = "rdbms.table.description";

    public static String RDBMS_VALIDATION_NULL = "rdbms.vd.null";

}
