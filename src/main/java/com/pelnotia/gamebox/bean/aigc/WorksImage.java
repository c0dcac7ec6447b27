/*
 * A serializable image of a work with an id, image string and uploaded flag, and setters that
 * return this so calls can chain.
 */
package com.pelnotia.gamebox.bean.aigc;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class WorksImage implements Serializable {
    private int id;
    private String image;
    private boolean uploaded;
}
