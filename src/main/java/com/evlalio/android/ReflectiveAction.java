package com.evlalio.android;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A Command that calls a public no-argument method of its target by name. The method, inherited
 * ones included, is looked up only when the command runs.
 */
public class ReflectiveAction extends Command<Object> {

	private final Object target;
	private final String method;

	public ReflectiveAction(Object target, String method) {
		this.target = target;
		this.method = method;
	}

	@Override
	public void run() {
		try {
			Method m = target.getClass().getMethod(method);
			m.setAccessible(true);
			m.invoke(target);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(target.getClass().getName() + "." + method + "()", e);
		}
	}
}
