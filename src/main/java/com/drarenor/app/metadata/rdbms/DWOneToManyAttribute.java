/*
 * Relationship attribute made from only a detail table name, with no owner.
 */
package com.drarenor.app.metadata.rdbms;

public class DWOneToManyAttribute extends DWRdbmsRelationshipAttribute {

    public DWOneToManyAttribute(String detailTableName) {
        this.detailTableName = detailTableName;
    }
}
