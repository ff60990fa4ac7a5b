/*
 * Builds DW exceptions whose message is looked up by error code in the default "messages" bundle
 * for the current locale and then filled with the given arguments by String.format. Each throw
 * method hands a null or supplied cause to the matching create method, so each exception type
 * resolves its message in one place.
 */
package com.drarenor.app.container.exceptions;

import com.drarenor.app.resource.DWResourceBundle;

/**
 * i18n方式產生例外
 */
public abstract class DWI18NExceptionUtils {
	public static void throwDWException(String errorCode , Object ... params) throws DWException  {
		throw createDWException(null, errorCode, params);
	}
	
	public static void throwDWException(Throwable cause , String errorCode , Object ... params) throws DWException  {
		throw createDWException(cause, errorCode, params);
	}
	
	private static DWException createDWException(Throwable cause , String errorCode , Object ... params) {
		// If no loader's bundle holds the code, this call raises MissingResourceException instead
		// of a DW exception.
		String message = DWResourceBundle.getString(errorCode, params);
		return new DWException(errorCode, message,cause);
	}
	
	public static void throwDWBusinessException(String errorCode , Object ... params) throws DWBusinessException  {
		throw createDWBusinessException(null, errorCode, params);
	}
	
	public static void throwDWBusinessException(Throwable cause , String errorCode , Object ... params) throws DWBusinessException  {
		throw createDWBusinessException(cause, errorCode, params);
	}
	
	public static DWBusinessException createDWBusinessException(Throwable cause , String errorCode , Object ... params) throws DWBusinessException  {
		String message = DWResourceBundle.getString(errorCode, params);
		return new DWBusinessException(errorCode, message, cause);
	}
	
	/**
	 * The focus target, not the error code, goes into the argument exception, and the error code
	 * only selects the message text.
	 */
	public static void throwDWArgumentException(String focusTarget , String errorCode , Object ... params) throws DWArgumentException  {
		throw createDWArgumentException(null, focusTarget, errorCode, params);
	}
	
	public static void throwDWArgumentException(Throwable cause  , String focusTarget , String errorCode , Object ... params) throws DWArgumentException  {
		throw createDWArgumentException(cause, focusTarget, errorCode, params);
	}
	
	public static DWArgumentException createDWArgumentException(Throwable cause  , String focusTarget , String errorCode , Object ... params) throws DWArgumentException  {
		String message = DWResourceBundle.getString(errorCode, params);
		return new DWArgumentException(focusTarget, message, cause);
	}
}
