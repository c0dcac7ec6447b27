/*
 * A serializable pair of a name and an image string, with Lombok-generated accessors.
 */
package com.pelnotia.gamebox.bean.aigc;

import java.io.Serializable;

import lombok.Data;

@Data
public class TitleInfo implements Serializable {
    private String name;
    private String image;
}
