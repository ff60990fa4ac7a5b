/*
 * Describes a table column as a named DWField whose properties live in attributes. Value type,
 * size, scale, nullable and primary key are value attributes keyed by DWRdbmsAttributes, while
 * version control and auto increment are named attributes that count only by being present. The
 * shorter constructors chain down to the seven-argument one, filling size and scale with 0 and the
 * flags with false. Getters read the stored values back by key, and isNumericType passes the field
 * to DWRdbmsFieldValueType.
 */
package com.drarenor.app.metadata.rdbms;

import com.drarenor.app.metadata.DWField;
import com.drarenor.app.metadata.DWNamedAttribute;
import com.drarenor.app.metadata.DWValueAttribute;

/**
 * Rdbms data field
 */
public class DWRdbmsField extends DWField {
    
    public DWRdbmsField() {
    }

    public DWRdbmsField(String name, String valueType) {
        this(name, valueType, 0, 0);
    }

    public DWRdbmsField(String name, String valueType, int size, int scale) {
        this(name, valueType, size, scale, false);
    }

    public DWRdbmsField(String name, String valueType, boolean nullable) {
        this(name, valueType, 0, 0, nullable);
    }

    public DWRdbmsField(String name, String valueType, boolean nullable, boolean primaryKey) {
        this(name, valueType, 0, 0, nullable, primaryKey);
    }

    public DWRdbmsField(String name, String valueType, int size, int scale, boolean nullable) {
        this(name, valueType, size, scale, nullable, false);
    }

    public DWRdbmsField(String name, String valueType, int size, int scale, boolean nullable, boolean primaryKey) {
        this(name, valueType, size, scale, nullable, primaryKey, false);
    }

    public DWRdbmsField(String name, String valueType, int size, int scale, boolean nullable, boolean primaryKey, boolean versionControl) {
        super(name);

        // Every argument-taking constructor ends here, so all five value attributes are stored
        // even when defaulted, e.g. a name and type alone store size 0, scale 0 and false for
        // nullable and primary key.
        addAttribute(DWValueAttribute.create(valueType, DWRdbmsAttributes.RDBMS_VALUE_TYPE));
        addAttribute(DWValueAttribute.create(size, DWRdbmsAttributes.RDBMS_SIZE));
        addAttribute(DWValueAttribute.create(scale, DWRdbmsAttributes.RDBMS_SCALE));
        addAttribute(DWValueAttribute.create(nullable, DWRdbmsAttributes.RDBMS_NULLABLE));
        addAttribute(DWValueAttribute.create(primaryKey, DWRdbmsAttributes.RDBMS_PRIMARY_KEY));

        // The marker is added only when requested; leaving it out is what marks a field as not the
        // version control field.
        if (versionControl) {
            setVersionControl();
        }        
    }

    /**
     * The getters assume the constructor stored the attribute; a field built with the no-argument
     * constructor has none to read.
     */
    public String getValueType() {
        DWValueAttribute<String> valueTypeAttr = getAttribute(DWRdbmsAttributes.RDBMS_VALUE_TYPE);
        return valueTypeAttr.getValue();
    }

    /**
     * A missing attribute throws here rather than returning 0.
     */
    public int getSize() {
        DWValueAttribute<Integer> sizeAttr = getAttribute(DWRdbmsAttributes.RDBMS_SIZE);
        // The size was stored from an int and is unboxed back to int here.
        return sizeAttr.getValue();
    }

    public int getScale() {
        DWValueAttribute<Integer> scaleAttr = getAttribute(DWRdbmsAttributes.RDBMS_SCALE);
        return scaleAttr.getValue();
    }

    public boolean isNullable() {
        DWValueAttribute<Boolean> nullableAttr = getAttribute(DWRdbmsAttributes.RDBMS_NULLABLE);
        return nullableAttr.getValue();
    }

    public boolean isPrimaryKey() {
        DWValueAttribute<Boolean> primaryKeyAttr = getAttribute(DWRdbmsAttributes.RDBMS_PRIMARY_KEY);
        return primaryKeyAttr.getValue();
    }

    /**
     * set current field as version control field
     */
    public void setVersionControl() {
        // If two fields in one DWRdbmsMetadata carry this marker, its version control lookup
        // throws.
        addAttribute(new DWNamedAttribute(DWRdbmsAttributes.RDBMS_VERSION_CONTROL));
    }

    public void setAutoIncrement() {
        // As with version control, a second auto increment field in the same metadata makes
        // getAutoIncrement throw.
        addAttribute(new DWNamedAttribute(DWRdbmsAttributes.RDBMS_AUTO_INCREMENT));
    }

    public boolean isNumericType() {
        // True only for DECIMAL, so an INT field returns false.
        return DWRdbmsFieldValueType.isNumericType(this);
    }
}
