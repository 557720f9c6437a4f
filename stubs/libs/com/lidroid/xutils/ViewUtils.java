// A small replacement of xUtils 2, written for this app: fills @ViewInject fields and wires @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	private interface Finder {
		View find(int id);
	}

	private ViewUtils() {
	}

	/** Views are looked up with activity.findViewById. */
	public static void inject(final Activity activity) {
		doInject(activity, new Finder() {
			@Override
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	/** Views are looked up with root.findViewById; holder may be any object (fragment, pager, view holder, activity). */
	public static void inject(Object holder, final View root) {
		doInject(holder, new Finder() {
			@Override
			public View find(int id) {
				return root.findViewById(id);
			}
		});
	}

	/** Walks the holder's class and its superclasses, stopping at android.* and java.* classes. An id not found is skipped. */
	private static void doInject(final Object holder, Finder finder) {
		for (Class<?> c = holder.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				View v = vi == null ? null : finder.find(vi.value());
				if (v == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(holder, v);
				} catch (Exception e) {
					Log.e("ViewUtils", "cannot inject " + c.getName() + "." + f.getName() + " with " + v, e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				m.setAccessible(true);
				for (int id : oc.value()) {
					View v = finder.find(id);
					if (v != null) {
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								invoke(m, holder, view);
							}
						});
					}
				}
			}
		}
	}

	private static void invoke(Method m, Object holder, View view) {
		try {
			m.invoke(holder, view);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean isFramework(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.") || n.startsWith("javax.");
	}
}
