/*
 * Fills an object's annotated fields with views looked up on an activity and wires click listeners
 * by method name through reflection. It walks the object's class and then each superclass, so
 * annotated fields declared in base classes are filled too. Failures to set a field are only
 * printed, and the field keeps its previous value.
 */
package com.eltero.annotation.framwork;

import android.app.Activity;
import android.view.View;

import com.eltero.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InjectedView {

    /**
     * Fills the ViewInject fields of obj's class and its superclasses (stopping at the android and
     * java classes) with views found on the activity.
     */
    public static void initInjectedView(Activity activity, Object obj) {
        Class<?> clazz = obj.getClass();
        while (clazz != null && !isFrameworkClass(clazz)) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // The lookup is on the activity, not on obj, so obj can be any object whose ids
                // exist in the activity's current content view. An id that is not found gives
                // null, and the field is set to null.
                View view = activity.findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    field.set(obj, view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    // The view's type does not match the field's.
                    e.printStackTrace();
                }
                // No listener is set when the view was not found or no method name was given.
                if (view != null && inject.click().length() > 0) {
                    setClick(view, obj, inject.click());
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        // Tests the prefix of the fully qualified name, so for example reaching
        // android.app.Activity ends the walk and only application classes are scanned.
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    /**
     * No listener is set when obj has no public method(View) of that name.
     */
    private static void setClick(View view, final Object obj, String methodName) {
        final Method method;
        try {
            // getMethod finds only public methods, inherited ones included, on obj's runtime
            // class, and the method must take exactly one View parameter.
            method = obj.getClass().getMethod(methodName, View.class);
        } catch (NoSuchMethodException e) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    method.invoke(obj, v);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    // The handler's own exception is passed on unchanged.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    // Checked exceptions from the handler are wrapped, since onClick cannot
                    // declare them.
                    throw new RuntimeException(cause);
                }
            }
        });
    }
}
