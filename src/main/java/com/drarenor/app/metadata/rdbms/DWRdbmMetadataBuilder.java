/*
 * Declares a final class with no fields and no methods.
 */
package com.drarenor.app.metadata.rdbms;

public final class DWRdbmMetadataBuilder {
}
