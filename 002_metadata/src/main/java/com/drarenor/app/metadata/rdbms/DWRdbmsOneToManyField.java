package com.drarenor.app.metadata.rdbms;

import java.util.Map;

@Deprecated
public class DWRdbmsOneToManyField extends DWRdbmsField {

    public DWRdbmsOneToManyField() {
    }

    public DWRdbmsOneToManyField(String name, String detailTableName) {
        super(name, DWRdbmsFieldValueType.ONE_TO_MANY);
        // A null owner makes the relationship constructor throw, so this constructor cannot
        // complete.
        DWRdbmsRelationshipAttribute attribute = new DWRdbmsRelationshipAttribute(null, detailTableName);
        addAttribute(attribute);
    }

    public DWRdbmsOneToManyField addJoinColumn(String masterFieldName, String detailFieldName) {
        // The stored attribute is a plain relationship attribute, so this cast to the subclass
        // fails.
        DWOneToManyAttribute attribut = (DWOneToManyAttribute)getAttribute(DWOneToManyAttribute.NAME);
        attribut.addJoinColumn(masterFieldName, detailFieldName);
        return this;
    }

    public String getDetailTableName() {
        DWOneToManyAttribute attribute = (DWOneToManyAttribute)getAttribute(DWOneToManyAttribute.NAME);
        return attribute.getDetailTableName();
    }

    public Map<String, String> getJoinColumns() {
        DWOneToManyAttribute attribute = (DWOneToManyAttribute)getAttribute(DWOneToManyAttribute.NAME);
        return attribute.getJoinColumns();
    }

}
