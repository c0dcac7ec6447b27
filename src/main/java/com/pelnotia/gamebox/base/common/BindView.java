/*
 * Marks a field with a view id in value and a bindClick flag that defaults to false; runtime
 * retention lets reflection read both.
 */
package com.pelnotia.gamebox.base.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {

    /**
     * view id
     *
     * @return int
     */
    int value();

    boolean bindClick() default false;
}
