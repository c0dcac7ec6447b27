/*
 * One notice entry with sender, title, text, comment, reply, linked article and creation time.
 * createTime is a boxed Long, so it may be null.
 */
package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;

@Data
public class Notice {
    private int sourceId;
    private int sourceUserId;
    private String username;
    private String avatar;
    private TitleInfo titleInfo;
    private String content;
    private String reason;
    private String comment;
    private String replyComment;
    private int articleId;
    private String articleImage;
    private Long createTime;
}
