/*
 * Binds views and click handlers to an object through runtime annotations. inject(Activity) first
 * sets the layout named by the nearest @ContentView, then injects against the window's decor view.
 * inflate serves objects that inflate their own layout, after which inject(target, root) must be
 * called with the inflated root. Injection walks the target's class and its app superclasses,
 * setting each @InjectView field to the view found under root and giving every id of an @OnClick
 * method a listener that calls that method reflectively.
 */
package com.raltedor.ioc.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Processes @ContentView, @InjectView and @OnClick, walking the class hierarchy up to (not into)
 * android./java. classes. A field whose view is missing stays null; a missing click id is skipped.
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    public static void inject(Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            // The content view must be set before injection, or findViewById on the decor view
            // finds none of the layout's views.
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public static View inflate(Object target, LayoutInflater inflater, ViewGroup container) {
        ContentView contentView = findContentView(target.getClass());
        // attachToRoot is false, so the caller attaches the returned view; null means no class in
        // the hierarchy carries @ContentView.
        return contentView == null ? null : inflater.inflate(contentView.value(), container, false);
    }

    public static void inject(final Object target, View root) {
        for (Class<?> cls = target.getClass(); isOwnClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) {
                    continue;
                }
                View view = root.findViewById(injectView.value());
                if (view != null) {
                    field.setAccessible(true);
                    try {
                        // Field.set throws IllegalArgumentException if the field's type can't hold
                        // the found view.
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (final Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view == null) {
                        continue;
                    }
                    // Each id gets its own listener, which replaces any earlier click listener on
                    // that view.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invoke(method, target, v);
                        }
                    });
                }
            }
        }
    }

    private static void invoke(Method method, Object target, View view) {
        try {
            // The method must take exactly one View; any other signature fails with
            // IllegalArgumentException when the view is clicked.
            method.invoke(target, view);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Unwraps the method's own exception so a RuntimeException surfaces unchanged, while
            // checked exceptions and errors are wrapped.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static ContentView findContentView(Class<?> cls) {
        for (; isOwnClass(cls); cls = cls.getSuperclass()) {
            // Subclass annotations are checked first, so the nearest @ContentView wins.
            ContentView contentView = cls.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    private static boolean isOwnClass(Class<?> cls) {
        if (cls == null) {
            return false;
        }
        String name = cls.getName();
        // Framework and JDK classes are skipped, so only the app's own fields and methods are
        // scanned.
        return !name.startsWith("android.") && !name.startsWith("java.") && !name.startsWith("javax.");
    }
}
