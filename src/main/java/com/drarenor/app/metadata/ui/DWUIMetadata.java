/*
 * Metadata container typed to hold DWUIField entries for one program.
 */
package com.drarenor.app.metadata.ui;

import com.drarenor.app.metadata.DWMetadata;

public class DWUIMetadata extends DWMetadata<DWUIField> {
	
	private static final long serialVersionUID = 1L;

	public DWUIMetadata() {
		
	}
	
	/**
	 * Passes the program number to the base class.
	 */
	public DWUIMetadata(String programNo) {
		super(programNo);
	}
}
