package com.drarenor.app.json.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 提供统一设定的 Gson
 */
public class DWGsonProvider {

	private static final Gson GSON = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.serializeNulls()
			.create();

	public static Gson getGson() {
		return GSON;
	}
}
