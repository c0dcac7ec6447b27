/*
 * Lombok's @Data generates accessors, equals, hashCode and toString for one article's data, which
 * nests author title info, works detail and reward log entries. It implements Serializable.
 */
package com.pelnotia.gamebox.bean.aigc;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ArticleDetail implements Serializable {
    private int id;
    private int circleId;
    private String circleName;
    private int userId;
    private String username;
    private String avatar;
    private TitleInfo titleInfo;

    private String title;
    private String content;
    private boolean followed;
    private String picture;
    private List<String> pictureList;
    private String ipAddress;

    private String topping;

    private String wonderful;
    private long like;
    /**
     * Boxed, so it can be null when unset, and Lombok names its getter getLiked, while the
     * primitive followed gets isFollowed.
     */
    private Boolean liked;
    private long commentTotal;

    private Long releaseTime;
    private WorksDetail worksInfo;
    private List<ArticleRewardLog> rewardLogList;
}
