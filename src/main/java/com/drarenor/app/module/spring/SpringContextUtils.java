/*
 * Static holder for a single Spring context. setApplicationContext must run before getBean, which
 * otherwise throws NullPointerException on the null field.
 */
package com.drarenor.app.module.spring;

import org.springframework.context.ApplicationContext;

/**
 * 保存 Spring context, 依名称取得 bean
 */
public class SpringContextUtils {

	private static ApplicationContext applicationContext;

	public static void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}
}
