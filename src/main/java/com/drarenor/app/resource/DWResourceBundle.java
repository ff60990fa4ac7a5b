/*
 * Resolves localized strings using the "locale" entry of the service context profile, or the JVM
 * default when that entry is absent. A lookup tries the bundle through the thread's context class
 * loader and then each parent loader, and returns the first match. Strict getters let the
 * MissingResourceException escape. The getStringOrDefault variants swallow any failure and also
 * replace an empty value with the default. The varargs overloads use the found text as a
 * String.format pattern.
 */
package com.drarenor.app.resource;

import com.drarenor.app.service.DWServiceContext;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class DWResourceBundle {

	public final static String KEY_LOCALE = "locale";
	
	public final static String DEFAULT_BASE_NAME = "messages";
	
	public static String getString(String key) {
		return getString(DEFAULT_BASE_NAME, key);
	}
	
	public static String getString(String baseName , String key) {
		Locale locale = getCurrentLocale();
		return getString(baseName, locale , key);
	}
		
	public static String getStringOrDefault(String key  , String defaultValue) {
		return getStringOrDefault(DEFAULT_BASE_NAME, key, defaultValue);
	}
	
	public static String getStringOrDefault(String baseName , String key  , String defaultValue) {		
		Locale locale = getCurrentLocale();
		return getStringOrDefault(baseName , locale , key  , defaultValue);
	}
	
	public static String getString(Locale locale , String key) {
		return getString(DEFAULT_BASE_NAME,  locale , key);
	}
	
	public static String getString(String baseName, Locale locale , String key) {
		return getStringInAllLayers(baseName, locale, key);
	}
	
	/**
	 * classloader 向上委派一直到找到資源檔為止
	 */
	private static String getStringInAllLayers(String baseName, Locale locale , String key) {
		String value = null;
		boolean found = false;
		
		MissingResourceException lastException = null;
		
		// The context loader is tried first, so its bundle shadows the same key in any parent
		// loader's bundle.
		ClassLoader cl  = Thread.currentThread().getContextClassLoader();
		while(cl != null) {
			try {			
				ResourceBundle rb = ResourceBundle.getBundle(baseName, locale , cl);
				value = rb.getString(key);			
				found = true;
				break;
			}catch(MissingResourceException ex) {
				cl = cl.getParent();
				lastException = ex;
			}
		}
		
		if(found) {
			return value;
		}else {
			throw lastException;
		}
	}
	
	/**
	 * 取不到或為空值時回傳預設值
	 */
	public static String getStringOrDefault(Locale locale , String key  , String defaultValue) {
		return getStringOrDefault(DEFAULT_BASE_NAME,  locale , key  , defaultValue);
	}
	
	/**
	 * 取不到或為空值時回傳預設值
	 */
	public static String getStringOrDefault(String baseName , Locale locale , String key  , String defaultValue) {
		
		String value = defaultValue;
		
		// A missing bundle or key falls back to the default; the loaders are searched as getString does.
		try {
			value = getStringInAllLayers(baseName, locale, key);	
		}catch(Throwable ex) {
			return defaultValue;
		}
		
		// Only null or zero length counts as blank, so a value of spaces is returned as it is.
		if(isValueBlank(value)) {
			return defaultValue;
		}
		return value;
	}
	
	private static boolean isValueBlank(String value) {
		if(value == null || value.length()==  0) {
			return true;
		}
		return false;
	}

	/**
	 * 依據傳入資訊取得作用態的locale物件
	 */
	public static Locale getCurrentLocale() {			
		String localeString = null;	
		Map<String, Object> profile = DWServiceContext.getContext().getProfile();	
		// The entry is cast to String, so a locale value of any other type raises
		// ClassCastException.
		if(profile != null) localeString = (String)profile.get(KEY_LOCALE);
		if(localeString!=null && !localeString.isEmpty()) {
			return getLocale(localeString);			
		}else {
			return Locale.getDefault();
		}
	}
	
	/**
	 * 依據傳入資訊取得locale物件
	 */
	public static Locale getLocale(String localeString) {
		// For example "zh_TW" gives language zh and country TW, "en" gives country "", and
		// anything after a second underscore is dropped.
		String[] parts = localeString.split("_");
		
		String lang = parts[0];
		String country = "";
		if(parts.length > 1) {
			country = parts[1];
		}
		
		return new Locale(lang , country);
	}
	
	/**
	 * With exactly two String arguments Java picks getString(baseName, key) over this overload, so
	 * a lone String argument must be cast to Object or wrapped in an array to reach it.
	 */
	public static String getString(String key , Object ... patternArguments) {
		return getString(DEFAULT_BASE_NAME, key, patternArguments);
	}
	
	public static String getString(String baseName , String key , Object ... patternArguments) {
		String format = getString(baseName, key);
		// Patterns use Formatter syntax such as %s, and a missing key still throws before any
		// formatting happens.
		return String.format(format, patternArguments);
	}
	
	public static String getStringOrDefault(String key  , String defaultValue, Object ... patternArguments) {
		return getStringOrDefault(DEFAULT_BASE_NAME, key, defaultValue, patternArguments);
	}
	
	public static String getStringOrDefault(String baseName , String key  , String defaultValue, Object ... patternArguments) {
		String format = getStringOrDefault(baseName, key, defaultValue);
		// The default value is formatted too, so a % in it is read as a conversion.
		return String.format(format, patternArguments);
	}
	
	
}
