/*
 * Carries one article's fields as a Lombok @Data bean; the fields are public, yet accessors are
 * still generated.
 */
package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;

@Data
public class Article {

    public int id;
    public int userId;
    public String username;
    public String avatar;
    public String title;
    public String picture;
    public String ipAddress;
    public long like;
    public boolean liked;
    public Long releaseTime;
    public String topping;
}
