/*
 * A size option whose getValue returns the stored size string unchanged as its label.
 */
package com.pelnotia.gamebox.bean.aigc;

import com.pelnotia.gamebox.base.Selectable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Size extends Selectable {
    private String size;

    @Override
    public String getValue() {
        // A null size gives a null label.
        return size;
    }
}
