package com.drarenor.app.metadata.rdbms;

import com.drarenor.app.metadata.DWField;
import com.drarenor.app.metadata.DWValidationAttribute;
import com.drarenor.app.metadata.exceptions.DWValidationFailedException;

/**
 * base validation attribute of rdbms field
 */
public class DWRdbmsFieldBaseValidationAttribute extends DWValidationAttribute {

    protected DWRdbmsFieldBaseValidationAttribute(String name) {
        super(name);
    }

    /**
     * target is not null and it's string length > size or target is null and it's not nullable then
     * throw validation failed exception
     * 
     * @param field rdbms field
     * @param target target object
     * 
     * @throws DWValidationFailedException field validation failed exception
     */
    @Override
    public Object validate(DWField field, Object target) throws DWValidationFailedException {
        // Fields of other kinds pass unchecked and count as valid.
        if(!(field instanceof DWRdbmsField)){
            return true;
        }

        DWRdbmsField rdbmsField = (DWRdbmsField)field;
        boolean nullable = rdbmsField.isNullable();
        // Null fails only on non-nullable fields; a null on a nullable field skips the length
        // check too.
        if(!nullable && target == null) {
            throw new DWValidationFailedException(String.format("['%s'] value is null!", field.getName()));
        }

        // Length applies only to String values, so with the default size 0 any non-empty string
        // fails. Example: size 10 rejects an 11-character string.
        int size = rdbmsField.getSize();
            if(target != null && target instanceof String && ((String)target).length() > size) {
                throw new DWValidationFailedException(String.format("['%s'] value too long! size is %s!", field.getName(), size));
        }
        return true;
    }
    
}
