/*
 * Static factory helpers that wrap the UI metadata and field constructors, forwarding every
 * argument unchanged.
 */
package com.drarenor.app.metadata.ui;

public class DWUIMetadataUtils {

	public static DWUIMetadata createMetadata(String programNo) {
		return new DWUIMetadata(programNo);
	}
	
	/**
	 * Arguments follow DWUIField's constructor order, so swapping format and enumRange, both
	 * strings, still compiles.
	 */
	public static DWUIField createUIField(String programNo, String fieldName, String tableName, int length, boolean nullable, String format, String enumRange, String resource) {
		return new DWUIField(programNo, fieldName, tableName, length, nullable, format, enumRange, resource);
	}
}
