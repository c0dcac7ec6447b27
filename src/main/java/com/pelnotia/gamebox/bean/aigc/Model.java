/*
 * A generation model with suggested keywords, allowed counts, resolutions and lora models grouped
 * by category name. It is Serializable, so every nested type it holds must be too.
 */
package com.pelnotia.gamebox.bean.aigc;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Model implements Serializable {
    private int id;
    private String name;
    private String image;
    private List<String> keywordList; // 推荐关键词
    private List<Integer> quantityList; // 可选生成数量
    private List<Resolution> resolutionList; // 可选分辨率
    private Map<String, List<LoraModel>> loraCategoryMap; // 分类名 -> lora模型
    private boolean selected;
}
