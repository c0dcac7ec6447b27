/*
 * Lombok holder for one user entry, where the boxed isFollow may be null and gets a getIsFollow
 * getter.
 */
package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;

@Data
public class FollowUser {
    private int id;
    private int userId;
    private String nickname;
    private String headImg;
    private int articleTotal;
    private Boolean isFollow;

    private TitleInfo titleInfo;
}
