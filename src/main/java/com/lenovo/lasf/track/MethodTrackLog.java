/*
 * Wraps an object behind a java.lang.reflect.Proxy so that each call through the proxy is
 * forwarded to the wrapped object and logged with the method name, the arguments, the return value
 * and the elapsed milliseconds. A caller builds the handler and then calls createProxy with an
 * interface the wrapped object implements. It then uses the returned proxy in place of the wrapped
 * object. Method names in the ignore set are still forwarded but never logged, and that set always
 * holds hashCode.
 */
package com.lenovo.lasf.track;

import com.lenovo.lasf.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;

public class MethodTrackLog<T> implements InvocationHandler {
	T underlying;
	private final String classInfo;
	private final boolean trackBegin;

	private final HashSet<String> mIgonreTrackMethod = new HashSet<String>();

	private String logTag;

	public MethodTrackLog(String logTag, T underlying, final String... ignoreTrackMethod) {
		this(false, logTag, underlying, ignoreTrackMethod);
	}

	public MethodTrackLog(T underlying, final String... ignoreTrackMethod) {
		this(underlying.getClass().getSimpleName(), underlying, ignoreTrackMethod);
	}

	public MethodTrackLog(boolean trackBegin, String logTag, T underlying, final String... ignoreTrackMethod) {
		this.trackBegin = trackBegin;
		this.logTag = logTag;
		this.underlying = underlying;
		// The prefix is the hex hash of the wrapped object's class, so every instance of one class
		// logs with the same prefix.
		classInfo = "[" + Integer.toHexString(this.underlying.getClass().hashCode()) + "\t]";

		if (ignoreTrackMethod != null) {
			for (int i = 0; i < ignoreTrackMethod.length; i++) {
				mIgonreTrackMethod.add(ignoreTrackMethod[i]);
			}
		}
		// Added after the caller's names, so calls to hashCode are never logged whatever the
		// caller passes.
		mIgonreTrackMethod.add("hashCode");
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// The call text is built once and shared by the begin and end lines, e.g.
		// "[1a2b\t].send(abc,3)"; a null args array gives "()".
		StringBuffer sb = new StringBuffer();
		sb.append(classInfo);
		sb.append('.');
		sb.append(method.getName());
		sb.append('(');
		for (int i = 0; args != null && i < args.length; i++) {
			if (i != 0) {
				sb.append(',');
			}
			sb.append(args[i]);
		}
		sb.append(')');
		if (!mIgonreTrackMethod.contains(method.getName())) {
			if (trackBegin) {
				Log.d(logTag, "B" + sb);
			}
		}
		long from = System.currentTimeMillis();
		Object returnValue;
		try {
			returnValue = method.invoke(underlying, args);
		} catch (InvocationTargetException e) {
			// Rethrows the wrapped method's own exception instead of reflection's wrapper. No end
			// line is logged in that case.
			throw e.getCause();
		}
		long to = System.currentTimeMillis();
		if (returnValue != null) {
			sb.append("=" + returnValue);
		}
		boolean wt = to - from > 5;
		// The elapsed time is appended with grouping separators, e.g. ", (1,250 ms)" in an English
		// locale.
		sb.append(String.format(", (%1$,d ms)", to - from));
		if (!mIgonreTrackMethod.contains(method.getName())) {
			if (wt) {
				Log.d(logTag, (trackBegin ? "E" : "") + sb);
			} else {
				Log.d(logTag, (trackBegin ? "E" : "") + sb);
			}
		}
		return returnValue;
	}

	@SuppressWarnings("unchecked")
	public T createProxy(Class<?> interfaces) {
		// The proxy implements only the one interface given and uses this class's loader; the cast
		// to T is unchecked.
		return (T) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[] { interfaces }, this);
	}

}
