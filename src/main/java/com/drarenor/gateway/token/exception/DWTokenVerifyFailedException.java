/*
 * Builds a DWException whose message is a fixed prefix, optionally followed by caller detail.
 */
package com.drarenor.gateway.token.exception;

import com.drarenor.app.container.exceptions.DWException;

public class DWTokenVerifyFailedException extends DWException {
    private static String createMessage(String extraMessage){
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("金鑰驗證失敗");
        // Null or empty detail leaves only the prefix; "abc" yields prefix plus " - abc".
        if(extraMessage!=null && !extraMessage.isEmpty()){
            messageBuilder.append(" - ").append(extraMessage);
        }
        return messageBuilder.toString();
    }

    public DWTokenVerifyFailedException() {
        // Does not use createMessage, so the message is whatever DWException's no-argument
        // constructor sets.
        super();
    }
    public DWTokenVerifyFailedException(String extraMessage) {
        super(createMessage(extraMessage));
    }

}
