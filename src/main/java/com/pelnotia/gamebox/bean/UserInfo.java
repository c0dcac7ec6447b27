/*
 * Holds the signed-in user's account, profile, verification and membership data on top of the
 * VipInfo fields. update merges a newer copy into this one, and updateNickAndSex merges only
 * nickname and sex. The constants give the meanings of age_status and sex.
 */
package com.pelnotia.gamebox.bean;

import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.util.CommonUtils;

public class UserInfo extends VipInfo {
    public String token;
    public String head_img; // 用户头像
    public int user_id;  //用户ID
    public String sn; // 用户SN
    public String bind_invite_code; // 绑定的邀请码
    public String user_number;  //用户手机号或者账号
    public String phone;
    public String account;
    public String nickname;    //用户昵称
    public String signature;  //个性签名
    public int sex;     //性别 0男 1女
    public int paypass_set; // 支付密码是否设置0 = 未设置,1 = 已设置
    public int age_status; // 实名认证状态:0未认证,1认证失败,2认证成功,3未成年
    public String real_name; //真实名字
    public String idcard; //身份证
    public int dia_vip_expires; // vip是否过期
    public String dia_vip_name; //vip卡名字
    public int bindwx; //绑定微信 0未绑定 1绑定

    public long bgcc_balance; //巴果数量
    public int is_dia_vip; //是否为Bgcc

    /**
     * Returns true when either flag equals 1, so a user counts as a member if is_dia_vip is 1 or
     * dia_vip_expires is 1.
     */
    public boolean isDvip() {
        return is_dia_vip == 1 || dia_vip_expires == 1;
    }

    public static final int STATE_UNRECOGNIZE = 0;
    public static final int STATE_NO_PASS = 1;
    public static final int STATE_RECOGNIZED = 2;
    public static final int STATE_NONAGE = 3;

    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;

    /**
     * Merges that into this object; a null argument does nothing. Nickname, token, phone and
     * user_number replace the current values only when non-empty, and user_id only when positive,
     * so partial responses keep them.
     */
    public void update(UserInfo that) {
        if (that == null) return;
        if (CommonUtils.isNotEmpty(that.nickname)) this.nickname = that.nickname;
        if (CommonUtils.isNotEmpty(that.token)) {
            this.token = that.token;
            // Every accepted new token also records the current time in AppCache as the token
            // timestamp.
            AppCache.getAppCache().setTokenTimestamp(System.currentTimeMillis());
        }
        if (CommonUtils.isNotEmpty(that.phone)) this.phone = that.phone;
        if (that.user_id > 0) this.user_id = that.user_id;
        if (CommonUtils.isNotEmpty(that.user_number)) this.user_number = that.user_number;

        // The fields from here on are copied unconditionally, so a null or 0 in that clears the
        // current value.
        this.head_img = that.head_img;
        this.age_status = that.age_status;
        this.real_name = that.real_name;
        this.idcard = that.idcard;
        this.sex = that.sex;
        this.bindwx = that.bindwx;
        this.bind_invite_code = that.bind_invite_code;
        this.paypass_set = that.paypass_set;
        this.signature = that.signature;

        this.is_dia_vip = that.is_dia_vip;
        this.dia_vip_name = that.dia_vip_name;
        this.dia_vip_expires = that.dia_vip_expires;

        // Runs last so the parent class merges its own fields after this class's fields are set.
        super.update(that);
    }

    /**
     * Takes a non-empty nickname and always takes sex, so a src with sex 0 sets the user to
     * SEX_MALE.
     */
    public void updateNickAndSex(UserInfo src) {
        if (src == null) return;
        if (CommonUtils.isNotEmpty(src.nickname)) this.nickname = src.nickname;
        this.sex = src.sex;
    }
}
