/*
 * Extends the basic game record with detail-page data: developer, cover, screenshots and videos,
 * introduction, extra info pairs, share link, hot circles, welfare, coupons and collect state. It
 * implements Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must list fields in the same order. Only a subset of fields is carried: the
 * fields inherited from GameInfo, other_info, welfare_list and coupon are not written, so a copy
 * read back from a parcel has them null or zero.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameDetailInfo extends GameInfo implements Parcelable {
    public String dev_name; // 开发商
    public String detail_cover; // 详情背景图
    public List<String> screenshot; // 游戏截图
    public List<String> video; // 游戏视频, 如果有值使用该值绘制游戏截图部分
    public int screenshot_type; // 游戏视频和截图显示类型: 1：仅图片 2：仅视频 3：图片在前，视频在后 4：视频在前，图片在后
    public String introduction; // 游戏介绍
    public List<OtherInfo> other_info; // 其他信息
    public String share_url; // 分享链接
    public List<CircleInfo> hot_circles; // 热门圈子
    public int is_bgcc_game; // 是否是BgCc游戏

    public List<Welfare> welfare_list; //福利列表
    public List<CouponInfo> coupon; //代金卷列表

    /**
     * 1 means collected and 2 means not collected, so 0 is neither.
     */
    public int is_collect; // 1已收藏 2未收藏

    public String from;

    /**
     * One welfare line on the detail page, with an icon and text.
     */
    public static class Welfare {
        public String icon; // 标示ICON
        public String desc; // 福利说明
    }

    /**
     * One label and value pair, where l is the label and r is the content.
     */
    public static class OtherInfo {
        public String l; // 信息标题：游戏版号、游戏类型等等，不需要做多语言
        public String r; // 信息内容
    }

    // parcelable 接口实现部分
    public static final Parcelable.Creator<GameDetailInfo> CREATOR = new Parcelable.Creator<GameDetailInfo>() {
        @Override
        public GameDetailInfo createFromParcel(Parcel source) {
            return new GameDetailInfo(source);
        }

        @Override
        public GameDetailInfo[] newArray(int size) {
            return new GameDetailInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dev_name);
        dest.writeString(this.detail_cover);
        // writeStringList stores the size and then each string; a null list is written so that
        // createStringArrayList returns null again.
        dest.writeStringList(this.screenshot);
        dest.writeStringList(this.video);
        dest.writeInt(this.screenshot_type);
        dest.writeString(this.introduction);
        dest.writeString(this.share_url);
        dest.writeInt(this.is_bgcc_game);
        dest.writeString(this.from);
        dest.writeInt(this.is_collect);
        // Each circle is written through its own writeToParcel, so reading needs
        // CircleInfo.CREATOR, as used in the constructor.
        dest.writeTypedList(this.hot_circles);
    }

    /**
     * Reads the same eleven fields in the order writeToParcel wrote them; any field added to one
     * method must go in the same place in the other.
     */
    protected GameDetailInfo(Parcel in) {
        this.dev_name = in.readString();
        this.detail_cover = in.readString();
        this.screenshot = in.createStringArrayList();
        this.video = in.createStringArrayList();
        this.screenshot_type = in.readInt();
        this.introduction = in.readString();
        this.share_url = in.readString();
        this.is_bgcc_game = in.readInt();
        this.from = in.readString();
        this.is_collect = in.readInt();
        this.hot_circles = in.createTypedArrayList(CircleInfo.CREATOR);
    }
}
