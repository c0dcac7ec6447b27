/*
 * User profile data: id, nickname, avatar, sex, IP address, counts of articles, follows and fans,
 * plus the boolean flags followed and mine.
 */
package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;

@Data
public class UserDetail {
    private int id;
    private String nickname;
    private String avatar;
    private int sex;
    private int articleTotal;
    private String ipAddress;
    private long followTotal;
    private long fansTotal;
    private boolean followed;
    private boolean mine;
}
