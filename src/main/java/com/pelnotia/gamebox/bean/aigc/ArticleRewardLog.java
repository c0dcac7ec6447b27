/*
 * Serializable Lombok holder for one reward entry, with BigDecimal keeping total exact and
 * createTime a nullable Long.
 */
package com.pelnotia.gamebox.bean.aigc;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ArticleRewardLog implements Serializable {
    private int id;
    private int userId;
    private String username;
    private String avatar;
    private BigDecimal total;
    private int type;
    private Long createTime;
}
