/*
 * Keeps services in one process-wide map keyed "module/serviceName" and calls their public methods
 * by name with named arguments. invoke resolves the method through findMethod, converts each
 * argument with Gson to the declared generic type, and swaps the thread's DWServiceContext profile
 * for the duration of the call. Parameter names come from reflection, so they match real source
 * names only when classes are compiled with parameter names kept; otherwise they read arg0, arg1
 * and so on.
 */
package com.drarenor.app.container;

import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWServiceContext;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 服务容器: 依模组与服务接口名称登记服务, 并以参数名称调用其方法
 */
public class DWContainerContext {

	private static final DWContainerContext INSTANCE = new DWContainerContext();

	/**
	 * Concurrent map, so registration and lookup may happen from request threads; a put on an
	 * existing key replaces the service.
	 */
	private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

	public static DWContainerContext getInstance() {
		return INSTANCE;
	}

	public void register(String module, String serviceName, Object service) {
		services.put(module + "/" + serviceName, service);
	}

	public Collection<Object> getServices() {
		// Live view of the map, not a copy.
		return services.values();
	}

	/**
	 * 找出参数名称与 parameterNames 完全相同的方法
	 */
	public Method findMethod(String module, String serviceName, String methodName, Set<String> parameterNames) throws DWArgumentException {
		Object service = services.get(module + "/" + serviceName);
		if (service == null) {
			throw new DWArgumentException("service", "service not found: " + module + "/" + serviceName);
		}
		for (Method method : service.getClass().getMethods()) {
			// Set equality means argument order is ignored, but a missing or extra name fails the
			// match. If overloads share a name and a name set, the first one returned by
			// getMethods wins, and that order is unspecified.
			Set<String> names = Arrays.stream(method.getParameters()).map(Parameter::getName).collect(Collectors.toSet());
			if (method.getName().equals(methodName) && names.equals(parameterNames)) {
				return method;
			}
		}
		throw new DWArgumentException("method", "method not found: " + serviceName + "." + methodName + parameterNames);
	}

	/**
	 * 接口上的方法宣告是否标注 AllowAnonymous
	 */
	public static boolean isAllowAnonymous(Method method) {
		// Only interfaces directly implemented by the declaring class are searched; getMethod on
		// each also finds methods inherited from its superinterfaces. An annotation on the
		// implementing class itself is not consulted.
		for (Class<?> type : method.getDeclaringClass().getInterfaces()) {
			try {
				if (type.getMethod(method.getName(), method.getParameterTypes()).isAnnotationPresent(AllowAnonymous.class)) {
					return true;
				}
			} catch (NoSuchMethodException e) {
				// 此接口未宣告该方法
			}
		}
		return false;
	}

	/**
	 * 调用服务方法; 参数值依参数类型以 DWGsonProvider 转换, 调用期间使用传入的 profile
	 */
	public Object invoke(String module, String serviceName, String methodName, Map<String, Object> parameters, Map<String, Object> profile) throws Exception {
		Method method = findMethod(module, serviceName, methodName, parameters.keySet());
		Gson gson = DWGsonProvider.getGson();
		Parameter[] declared = method.getParameters();
		Object[] args = new Object[declared.length];
		for (int i = 0; i < declared.length; i++) {
			Object value = parameters.get(declared[i].getName());
			// A value is passed as is when it is null, or when it is already of the parameter type
			// and is not a JsonElement. Anything else goes through a Gson tree round trip, for
			// example a Map for a bean-typed parameter. Every value for a primitive parameter
			// takes this path, since int.class.isInstance is false for a boxed Integer.
			boolean converted = value == null || (declared[i].getType().isInstance(value) && !(value instanceof JsonElement));
			args[i] = converted ? value : gson.fromJson(gson.toJsonTree(value), declared[i].getParameterizedType());
		}
		DWServiceContext context = DWServiceContext.getContext();
		Map<String, Object> callerProfile = context.getProfile();
		// The caller's profile is saved first and restored in finally, so nested invokes and
		// thrown exceptions leave the outer profile intact.
		context.setProfile(profile);
		try {
			return method.invoke(services.get(module + "/" + serviceName), args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so callers see the service's own exception; an Error
			// cause stays wrapped.
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		} finally {
			context.setProfile(callerProfile);
		}
	}
}
