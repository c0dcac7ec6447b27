/*
 * Unread counts: the total and separate comment, like and notice counts.
 */
package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;

@Data
public class NoticeUnread {
    private int total;
    private int commentTotal;
    private int likeTotal;
    private int noticeTotal;
}
