/*
 * A DWException subtype whose single no-argument constructor always passes one fixed message.
 */
package com.drarenor.gateway.token.exception;

import com.drarenor.app.container.exceptions.DWException;

public class DWTokenRevokeException extends DWException {
    private static final long serialVersionUID = 1L;

    public DWTokenRevokeException() {
        super("金鑰失效");
    }

}
