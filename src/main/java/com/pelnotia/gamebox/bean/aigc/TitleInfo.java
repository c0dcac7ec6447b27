package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;

/**
 * A plain holder: Lombok generates its accessors, equals and hashCode.
 */
@Data
public class TitleInfo {
    private String name;
    private String image;
}
