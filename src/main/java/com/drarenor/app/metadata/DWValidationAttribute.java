package com.drarenor.app.metadata;

import com.drarenor.app.metadata.exceptions.DWValidationFailedException;

/**
 * Metadata验证特性，其实现将根据Metadata定义验证数据的合法性。
 *
 */
public abstract class DWValidationAttribute extends DWNamedAttribute {
	
	/**
	 * 构造函数
	 * 
	 * @param name 特性名称
	 */
    protected DWValidationAttribute(String name) {
		// Only named attributes are found by name lookups, so validators are retrieved by this
		// name.
		super(name);
    }
    
    /**
     * 验证 obj 是否合法
     * 
     * @param field 字段信息
     * @param obj 输入数据
     * 
     * @return 验证后数据
     * 
     * @throws DWValidationFailedException 验证错误时抛出该异常
     */
    public abstract Object validate(DWField field, Object obj) throws DWValidationFailedException;
}
