/*
 * A priced output resolution offered as a selectable option, whose getValue joins the name and
 * price into one display label.
 */
package com.pelnotia.gamebox.bean.aigc;

import com.pelnotia.gamebox.base.Selectable;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Resolution extends Selectable implements Serializable {
    private String name;
    private BigDecimal price;

    @Override
    public String getValue() {
        // For example, name "1024x1024" with price 2.50 gives "1024x1024/2.50金豆", because
        // BigDecimal keeps its scale in toString.
        return name + "/" + price + "金豆";
    }
}
