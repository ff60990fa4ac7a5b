/*
 * Factory methods that build metadata and typed fields with fixed value type codes, so callers
 * pass arguments instead of type strings. Each field factory forwards to a DWRdbmsField
 * constructor; those that take no size pass size 0 and scale 0, and an omitted nullable,
 * primaryKey or versionControl defaults to false. Fields built here are therefore not nullable
 * unless asked, so the base validation rejects a null value for them.
 */
package com.drarenor.app.metadata.rdbms;

public final class DWRdbmsUtils {

    public static DWRdbmsMetadata createMetadata(String name) {
        return new DWRdbmsMetadata(name);
    }

    public static DWRdbmsMetadata createMetadata(String name, DWRdbmsField... fields) {
        DWRdbmsMetadata metadata = new DWRdbmsMetadata(name);
        // Fields are added in argument order; with no fields the metadata starts empty.
        for(DWRdbmsField field : fields) {
            metadata.addField(field);
        }
        return metadata;
    }

    public static DWRdbmsField createStringField(String name, int size) {
        // Size is the limit the base validation compares against string length, e.g. size 10
        // rejects an 11-character value; scale is always 0.
        return new DWRdbmsField(name, DWRdbmsFieldValueType.STRING, size, 0);
    }

    public static DWRdbmsField createStringField(String name, int size, boolean nullable) {
        return new DWRdbmsField(name, DWRdbmsFieldValueType.STRING, size, 0, nullable);
    }

    public static DWRdbmsField createStringField(String name, int size, boolean nullable, boolean primaryKey) {
        return new DWRdbmsField(name, DWRdbmsFieldValueType.STRING, size, 0, nullable, primaryKey);
    }

    public static DWRdbmsField createIntegerField(String name, int size) {
        // Not nullable by default, so a null value fails validation for this field.
        return new DWRdbmsField(name, DWRdbmsFieldValueType.INTEGER, size, 0);
    }

    /**
     * create rdbms integer field without version control
     * @param name field name
     * @param size integer length
     * @param nullable is allow null
     * @param primaryKey is primary key
     * @return rdbms field
     */
    public static DWRdbmsField createIntegerField(String name, int size, boolean nullable, boolean primaryKey) {
        return createIntegerField(name, size, nullable, primaryKey, false);
    }

    /**
     * create rdbms integer field with revision for create, update
     * @param name field name
     * @param size integer length
     * @param nullable is allow null
     * @param primaryKey is primary key
     * @param versionControl is version control field
     * @return rdbms field
     */
    public static DWRdbmsField createIntegerField(String name, int size, boolean nullable, boolean primaryKey, boolean versionControl) {
        // With versionControl true the field gets the marker, and DWRdbmsMetadata reports it by
        // name, throwing if a second field in the same metadata also has it.
        return new DWRdbmsField(name, DWRdbmsFieldValueType.INTEGER, size, 0, nullable, primaryKey, versionControl);
    }

    public static DWRdbmsField createDecimalField(String name, int size, int scale) {
        // Decimal is the only type isNumericType reports as numeric; e.g. size 10 and scale 2 are
        // stored as given.
        return new DWRdbmsField(name, DWRdbmsFieldValueType.DECIMAL, size, scale);
    }
    

    public static DWRdbmsField createDateField(String name) {
        // Size is 0, and the length check applies only to String values, so a non-String date
        // value passes it.
        return new DWRdbmsField(name, DWRdbmsFieldValueType.DATE);
    }

    public static DWRdbmsField createDateField(String name, boolean nullable) {
        return new DWRdbmsField(name, DWRdbmsFieldValueType.DATE, nullable);
    }

    public static DWRdbmsField createDateField(String name, boolean nullable, boolean primaryKey) {
        return new DWRdbmsField(name, DWRdbmsFieldValueType.DATE, nullable, primaryKey);
    }

    public static DWRdbmsField createDatetimeField(String name) {
        return new DWRdbmsField(name, DWRdbmsFieldValueType.DATETIME);
    }

    public static DWRdbmsField createDatetimeField(String name, boolean nullable) {
        return new DWRdbmsField(name, DWRdbmsFieldValueType.DATETIME, nullable);
    }

    public static DWRdbmsField createDatetimeField(String name, boolean nullable, boolean primaryKey) {
        return new DWRdbmsField(name, DWRdbmsFieldValueType.DATETIME, nullable, primaryKey);
    }

    public static DWRdbmsField createBooleanField(String name) {
        // Boolean fields get size 0 and are not nullable.
        return new DWRdbmsField(name, DWRdbmsFieldValueType.BOOLEAN);
    }

    @Deprecated
    public static DWRdbmsOneToManyField createOneToManyField(String detailTableName) {
        // The detail table name also becomes the field name, e.g. "order_line" names both the
        // field and the detail table.
        return new DWRdbmsOneToManyField(detailTableName, detailTableName);
    }

    @Deprecated
    public static DWRdbmsOneToManyField createOneToManyField(String name, String detailTableName) {
        return new DWRdbmsOneToManyField(name, detailTableName);
    }

}
