/*
 * A named group of models with a selection flag; it is Serializable, with accessors from Lombok.
 */
package com.pelnotia.gamebox.bean.aigc;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ModelType implements Serializable {
    private String name;
    private List<Model> modelList;
    private boolean selected;
}
