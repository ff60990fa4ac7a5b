/*
 * A DWException subclass whose only constructor, taking no arguments, always passes the same
 * message upward.
 */
package com.drarenor.gateway.token.exception;

import com.drarenor.app.container.exceptions.DWException;

public class DWTokenSignatureException extends DWException {
    /**
     * Explicit serialization version; serialized instances stay compatible as long as this value
     * is unchanged.
     */
    private static final long serialVersionUID = 1L;
    public DWTokenSignatureException() {
        // Fixed message; callers cannot add detail.
        super("金鑰 無效");
    }
}
