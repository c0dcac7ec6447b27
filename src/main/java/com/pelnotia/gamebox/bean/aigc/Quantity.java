/*
 * A selectable generation count. getValue gives its text, so 4 gives "4" and a null quantity gives
 * "null".
 */
package com.pelnotia.gamebox.bean.aigc;

import com.pelnotia.gamebox.base.Selectable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Quantity extends Selectable {
    private Integer quantity;

    @Override
    public String getValue() {
        return quantity + "";
    }
}
