/*
 * A serializable full record of one work, with its generation settings, price, status, timestamps
 * and the list of WorksImage entries.
 */
package com.pelnotia.gamebox.bean.aigc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class WorksDetail implements Serializable {
    private int id,userId,articleId;
    private String title;
    /**
     * A boxed Boolean, so it can be null when unset, unlike the primitive shared flag, which
     * defaults to false.
     */
    private Boolean myWorks;
    private String keyword;
    private List<String> keywordList;
    private int modelId;
    private String modelName;
    private int modelTypeId;
    private String size;
    private int quantity;
    private String resolution;
    private BigDecimal price;
    private int status;
    /**
     * Boxed Long values may be null, whereas the int fields default to 0.
     */
    private Long completeTime,createTime;

    private List<WorksImage> imageList;
    private boolean shared;
}
