/*
 * A Selectable wrapper around one keyword string, which getValue returns, with chained Lombok
 * setters that return this Keyword.
 */
package com.pelnotia.gamebox.bean.aigc;

import com.pelnotia.gamebox.base.Selectable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Keyword extends Selectable {
    private String keyword;

    @Override
    public String getValue() {
        return keyword;
    }
}
