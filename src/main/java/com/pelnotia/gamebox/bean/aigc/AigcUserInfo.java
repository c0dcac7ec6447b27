/*
 * Holds one user's profile fields as a Lombok @Data bean with generated accessors, equals,
 * hashCode and toString.
 */
package com.pelnotia.gamebox.bean.aigc;

import java.util.List;

import lombok.Data;

@Data
public class AigcUserInfo {
    private int id;
    private String mobile; // 手机号
    private String nickname;
    private String avatar;
    private int sex;
    private Boolean isAdmin;
    private String acceptRecommendation;
    private List<Integer> circleIdList;



}
