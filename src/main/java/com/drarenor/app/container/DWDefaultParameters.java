/*
 * A plain HashMap from parameter name to value, adding no behaviour of its own.
 */
package com.drarenor.app.container;

import java.util.HashMap;

/**
 * 以参数名称对应参数值的调用参数
 */
public class DWDefaultParameters extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
