/*
 * Table metadata over DWRdbmsField entries that works out its primary key names and its single
 * version control and auto increment field names by scanning the fields. getPrimaryKeys builds a
 * new list on each call. getVersionControl and getAutoIncrement run initialize first, which also
 * checks that at most one field carries each marker. Table display name and description come from
 * attributes on the table rather than on a field.
 */
package com.drarenor.app.metadata.rdbms;

import com.drarenor.app.metadata.DWMetadata;
import com.drarenor.app.metadata.exceptions.DWMetadataException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DWRdbmsMetadata extends DWMetadata<DWRdbmsField> {

    private static final long serialVersionUID = 1L;

    private boolean initialized = false;

    private String versionControl = null;
    private String autoIncrement = null;
    
    public DWRdbmsMetadata() {
    }

    public DWRdbmsMetadata(String name) {
        super(name);
    }

    /**
     * Names appear in field order; a table with no key fields yields an empty list.
     */
    public Collection<String> getPrimaryKeys() {
        // list whose contains() compares strings case-insensitively
        List<String> primaryKeys = new ArrayList<String>(){
            @Override
            public boolean contains(Object o) {
                // Null is found only if a null field name was added.
                if (o == null) {
                    for (int i = 0; i < size(); i++)
                        if (get(i) == null)
                            return true;
                } else {
                    // A String argument matches ignoring case, e.g. "ID" is found in a list
                    // holding "id"; other objects fall back to equals.
                    for (int i = 0; i < size(); i++)
                        if (o instanceof String && get(i) instanceof String && ((String)o).equalsIgnoreCase(get(i)) || (o).equals(get(i)))
                            return true;
                }
                return false;
            }
        };
        for(DWRdbmsField field : getFields()) {
            if(field.isPrimaryKey()) {
                primaryKeys.add(field.getName());
            }
        }
        return primaryKeys;
    }

    public String getVersionControl() {
        initialize();
        return versionControl;
    }

    public String getAutoIncrement() {
        initialize();
        return autoIncrement;
    }

    private void initialize() {
        if(!initialized) {
            String verControlName = null;
            String autoIncrementName = null;
            for(DWRdbmsField field : getFields()) {
                if(field.hasAttribute(DWRdbmsAttributes.RDBMS_VERSION_CONTROL)) {
                    if(verControlName != null) {
                        // A second marked field aborts the whole scan, so neither name is
                        // assigned.
                        throw new DWMetadataException("There are more than one version control fields!");
                    }else {
                        verControlName = field.getName();
                    }
                }
                if(field.hasAttribute(DWRdbmsAttributes.RDBMS_AUTO_INCREMENT)) {
                    if(autoIncrementName != null) {
                        throw new DWMetadataException("There are more than one auto increment fields!");
                    }else {
                        autoIncrementName = field.getName();
                    }
                }
            }
            // Assigned only after the scan completes; null means no field carries that marker.
            versionControl = verControlName;
            autoIncrement = autoIncrementName;
            initialized = false;
        }
    }

    /**
     * Returns the raw attribute object; getAttribute throws when none was set.
     */
    public Object getTableDisplayName() {
        return getAttribute(DWRdbmsAttributes.RDBMS_TABLE_DISPLAYNAME);
    }

    public Object getTableDescription() {
        return getAttribute(DWRdbmsAttributes.RDBMS_TABLE_DESCRIPTION);
    }
}
