/*
 * Holds an ordered list of attributes for a field or metadata object and answers lookups over it:
 * by runtime type through isInstance, or by name against DWNamedAttribute entries. Adds keep
 * insertion order and skip null elements. Name lookups take the first match, so when names repeat
 * the earliest added attribute wins.
 */
package com.drarenor.app.metadata;

import com.drarenor.app.metadata.exceptions.DWAttributeNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class DWAttributeCollection implements Iterable<DWAttribute>, Serializable {
	
	private static final long serialVersionUID = 1L;

	private List<DWAttribute> attributes = new ArrayList<DWAttribute>();
	
	public DWAttributeCollection() {
		this.attributes = new ArrayList<DWAttribute>();
	}

	@Override
	public Iterator<DWAttribute> iterator() {
		// The iterator runs over the live backing list, so removing through it changes this
		// collection.
		return this.attributes.iterator();
	}
	
	/**
	 * 添加特性
	 * 
	 * @param attributes 特性
	 */
	public void addAttribute(DWAttribute... attributes) {
		// Only a null array is rejected; null elements inside it are skipped below.
		if (attributes == null) {
			throw new IllegalArgumentException("attributes is null!");
		}
		
		for (DWAttribute attribute : attributes) {
			if (attribute != null) {
				this.attributes.add(attribute);
			}
		}
	}
	
	/**
	 * 获取指定类型的特性
	 * 
	 * @param dwAttributeType 特性类型
	 * 
	 * @return 指定类型的特性
	 */
	public <T extends DWAttribute> Collection<T> getAttributes(Class<? extends DWAttribute> dwAttributeType) {
		
		// isInstance also matches subclasses of the requested type. The cast to T is unchecked, so
		// a mismatched T fails only where the caller uses an element. When nothing matches, the
		// result is an empty list.
		return this.attributes.stream()
								   .filter(dwAttributeType::isInstance)
								   .map(attr -> (T) attr)
								   .collect(Collectors.toList());
	}
	
	/**
	 * 获取字段特性
	 * 
	 * @param name DW特性名称
	 * 
	 * @return 字段特性
	 */
	public <T extends DWAttribute> T getAttribute(String name) {
		// Name match here ignores case, as hasAttribute does, and takes the first match.
		DWAttribute targetAttribute = this.attributes.stream()
				  				  .filter(attr -> attr instanceof DWNamedAttribute && ((DWNamedAttribute) attr).getName().equalsIgnoreCase(name))
				  				  .findFirst()
				  				  .orElse(null);
		
		// Throws instead of returning null, so callers that may miss should test with hasAttribute
		// first.
		if (targetAttribute == null) {
			throw new DWAttributeNotFoundException(name);
		}
		
		return (T) targetAttribute;
	}
	
	/**
	 * 是否拥有指定名称的特性
	 * 
	 * @param name 特性名称
	 * 
	 * @return 是否拥有指定名称的特性
	 */
	public boolean hasAttribute(String name) {
		// Case-insensitive, as getAttribute.
		return this.attributes.stream().anyMatch(a -> a instanceof DWNamedAttribute && ((DWNamedAttribute) a).getName().equalsIgnoreCase(name));
	}
	
	/**
	 * 移除所有的特性
	 */
	public void clear() {
		this.attributes.clear();
	}
}
