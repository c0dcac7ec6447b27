/*
 * A Selectable circle whose getValue returns its name, with chained Lombok setters that return
 * this.
 */
package com.pelnotia.gamebox.bean.aigc;

import com.pelnotia.gamebox.base.Selectable;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Circle extends Selectable implements Serializable {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_FOLLOW = 2;
    public static final int TYPE_USER = 3;
    private int id;
    private String name;
    /**
     * Meant to hold one of the four TYPE_ constants above, so a new Circle starts as TYPE_NORMAL
     * (0).
     */
    private int type = TYPE_NORMAL;

    @Override
    public String getValue() {
        return name;
    }
}
