/*
 * Holds one article comment as a Lombok @Data bean that can nest another comment in its reply
 * field.
 */
package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;

@Data
public class ArticleComment {

    private int id;
    private int userId;
    private String username;
    private String avatar;
    private TitleInfo titleInfo;
    private int articleId;
    private int commentId;
    private String content;
    private int like;
    private boolean liked;
    private int comment;
    private String ipAddress;
    private Long createTime;
    /**
     * Generated equals, hashCode and toString recurse through reply, so a reply chain must not
     * loop back.
     */
    private ArticleComment reply;
    private boolean showCommentUsername;
    private String commentUsername;

}
