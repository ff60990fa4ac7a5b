/*
 * Relationship attribute, stored under the shared name rdbms.relationship, that links an owner
 * table to a detail table through master-to-detail join columns. isOneToOne and isOneToMany both
 * call analyze, which looks up the detail metadata and classifies the link once; after that the
 * flags stay fixed, so join columns should be added before either query.
 */
package com.drarenor.app.metadata.rdbms;

import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.DWNamedAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DWRdbmsRelationshipAttribute extends DWNamedAttribute {

    public static String NAME = "rdbms.relationship";

    /**
     * Transient, so Java serialization drops the owner.
     */
    private transient DWRdbmsMetadata owner;
    protected String detailTableName;
    /**
     * Maps master column name to detail column name; a repeated master column replaces its earlier
     * detail column.
     */
    private Map<String, String> joinColumns = new HashMap<String, String>();

    private boolean isOneToOne;
    private boolean isOneToMany;
    private boolean init = false;

    public DWRdbmsRelationshipAttribute(DWRdbmsMetadata owner, String detailTableName) {
        this();

        // Checked after this() has set the name; a null owner is rejected with
        // IllegalArgumentException.
        if (owner == null) throw new IllegalArgumentException("owner is null!");
        this.owner = owner;
        this.detailTableName = detailTableName;

    } 

    public DWRdbmsRelationshipAttribute() {
        super(NAME);
    }

    public void addJoinColumn(String columnName, String detailColumnName) {
        this.joinColumns.put(columnName, detailColumnName);
    }

    public String getDetailTableName() {
        return detailTableName;
    }

    public Map<String, String> getJoinColumns() {
        return Collections.unmodifiableMap(joinColumns);
    }

    public boolean isOneToOne() {
        analyze();

        return isOneToOne;
    }

    public boolean isOneToMany() {
        analyze();

        return isOneToMany;
    }

    private void analyze() {
        if (init) {
            return;
        }
    
        // A detail table not yet in the container is loaded on demand by the lookup.
        DWRdbmsMetadata targetMetadata = DWMetadataContainer.get(detailTableName, DWRdbmsMetadata.class);
        Collection<String> targetPrimaryKeys = targetMetadata.getPrimaryKeys();
        Collection<String> targetJoinKeys = getJoinColumns().values();
        // Fewer join columns than detail keys means one-to-many, e.g. detail keys (order_id,
        // line_no) joined only on order_id gives 2 > 1.
        isOneToMany = targetPrimaryKeys.size() > targetJoinKeys.size();
        if (!isOneToMany) {
            // Otherwise every detail key must appear among the join targets, and this check is
            // case-sensitive, unlike the master key check.
            isOneToOne = allMatched(targetJoinKeys, targetPrimaryKeys);
            if (isOneToOne) {
                Collection<String> primaryJoinKeys = getJoinColumns().keySet();
                Collection<String> primaryTableKeys = this.owner.getPrimaryKeys();
                // When join columns cover every detail key, the result is one-to-one only if all
                // master join columns are master keys.
                isOneToOne = primaryJoinKeys.stream().allMatch(pjk -> primaryTableKeys.contains(pjk));
            }
        }
        // Set last, so if the lookup throws, the next call tries again; both flags can end false
        // when the join targets miss a detail key.
        init = true;
    }

    private boolean allMatched(Collection<String> targetJoinKeys, Collection<String> targetPrimaryKeys) {
        return targetPrimaryKeys.stream().allMatch(pk -> targetJoinKeys.contains(pk));
    }
    
}
