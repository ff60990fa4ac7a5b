/*
 * A DWException subtype whose only constructor always supplies the same fixed message.
 */
package com.drarenor.gateway.token.exception;

import com.drarenor.app.container.exceptions.DWException;

public class DWTokenExpiredException  extends DWException {
    private static final long serialVersionUID = 1L;
    public DWTokenExpiredException() {
        super("金鑰過期");
    }
}
