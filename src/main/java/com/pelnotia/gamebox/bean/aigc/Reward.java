/*
 * A reward option whose label is just its count as text.
 */
package com.pelnotia.gamebox.bean.aigc;

import com.pelnotia.gamebox.base.Selectable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Reward extends Selectable {
    private int number;

    @Override
    public String getValue() {
        // Concatenating with an empty string turns the int into decimal text, so 5 becomes "5".
        return number + "";
    }
}
