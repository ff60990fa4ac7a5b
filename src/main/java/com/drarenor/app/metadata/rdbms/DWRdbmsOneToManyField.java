/*
 * Field typed ONETOMANY that carries one DWOneToManyAttribute with the detail table and join
 * columns. Its methods look that attribute up by the shared relationship name and delegate to it.
 * The no-argument constructor adds no attribute.
 */
package com.drarenor.app.metadata.rdbms;

import java.util.Map;

@Deprecated
public class DWRdbmsOneToManyField extends DWRdbmsField {

    public DWRdbmsOneToManyField() {
    }

    public DWRdbmsOneToManyField(String name, String detailTableName) {
        super(name, DWRdbmsFieldValueType.ONE_TO_MANY);
        DWOneToManyAttribute attribute = new DWOneToManyAttribute(detailTableName);
        addAttribute(attribute);
    }

    public DWRdbmsOneToManyField addJoinColumn(String masterFieldName, String detailFieldName) {
        // Returns this so calls can chain; adding the same master column again replaces its detail
        // column.
        DWOneToManyAttribute attribute = getAttribute(DWOneToManyAttribute.NAME);
        attribute.addJoinColumn(masterFieldName, detailFieldName);
        return this;
    }

    public String getDetailTableName() {
        DWOneToManyAttribute attribute = getAttribute(DWOneToManyAttribute.NAME);
        return attribute.getDetailTableName();
    }

    public Map<String, String> getJoinColumns() {
        DWOneToManyAttribute attribute = getAttribute(DWOneToManyAttribute.NAME);
        return attribute.getJoinColumns();
    }

}
