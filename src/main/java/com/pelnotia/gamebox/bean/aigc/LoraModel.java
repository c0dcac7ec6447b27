/*
 * Lombok @Data gives accessors, equals and hashCode for this named lora entry and its weight.
 */
package com.pelnotia.gamebox.bean.aigc;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class LoraModel implements Serializable {
    private String name;
    private BigDecimal weight; // 权重 0~1
    private boolean selected;
}
