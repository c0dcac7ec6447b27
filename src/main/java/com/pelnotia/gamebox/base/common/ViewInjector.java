/*
 * Sets fields marked with BindView to views found by their id. injectActivity and
 * injectActivityUpTo pass no source view, so lookups go through the activity. injectViews first
 * collects the declared fields of each class, from the target's runtime class up to the stop
 * class, and then binds each field that is still null. If the target is a View.OnClickListener, it
 * also becomes the click listener of each found view whose annotation has bindClick set.
 */
package com.pelnotia.gamebox.base.common;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewInjector {

    public static void injectActivity(Activity activity) {
        // Stopping at the direct superclass means only fields declared in the activity's own class
        // are scanned.
        injectActivityUpTo(activity, activity.getClass().getSuperclass());
    }

    public static void injectActivityUpTo(Activity activity, Class<?> superclass) {
        injectViews(activity, superclass, null);
    }

    /**
     * Assigns views to still-null fields annotated with {@link BindView}, walking the class
     * hierarchy of the target up to (excluding) superClass.
     */
    public static void injectViews(Object target, Class<?> superClass, View sourceView) {
        if (sourceView == null && !(target instanceof Activity)) {
            throw new RuntimeException("target must be Activity or its subclass when sourceView is null");
        }
        List<Field> targetFields = new ArrayList<Field>();
        // superClass must lie on the target's class chain, because the loop stops only when it
        // reaches that class.
        for (Class clazz = target.getClass(); !clazz.equals(superClass); clazz = clazz.getSuperclass()) {
            Field[] arr = clazz.getDeclaredFields();
            if (arr != null && arr.length > 0) {
                Collections.addAll(targetFields, arr);
            }
        }

        for (Field field : targetFields) {
            try {
                field.setAccessible(true);
                Object obj = field.get(target);
                // Fields that already hold a value are kept, so a second call binds only what is
                // still null.
                if (obj != null) {
                    continue;
                }

                BindView bv = field.getAnnotation(BindView.class);
                if (bv == null) {
                    continue;
                }

                final int viewId = bv.value();
                // An id with no matching view gives null, and that null is still written to the
                // field.
                View view = sourceView != null ? sourceView.findViewById(viewId) : ((Activity) target).findViewById(viewId);
                if (view != null && target instanceof View.OnClickListener && bv.bindClick()) {
                    view.setOnClickListener((View.OnClickListener) target);
                }
                field.set(target, view);
            } catch (Exception e) {
                // A failure on an annotated field aborts with the field's name. Other failures are
                // only printed.
                if (field.getAnnotation(BindView.class) != null) {
                    throw new RuntimeException("Could not bind view to field " + field.getName(), e);
                }
                e.printStackTrace();
            }
        }
    }
}
