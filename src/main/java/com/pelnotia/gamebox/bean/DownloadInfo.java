package com.pelnotia.gamebox.bean;

/**
 * 下载任务, stored by greenDAO (db/DownloadInfoDao, table DOWNLOAD_INFO) with downloadUrl as key.
 */
public class DownloadInfo {
    public int gameId; // 游戏ID, -1024:应用更新(不入库)
    public long totalSize; // 文件总大小
    public long hasRead; // 已下载大小
    public int progress; // 下载进度
    public int status = -1; // 下载状态: -1 未下载, 0 等待, 2 下载中, 4 暂停, 8 失败, 16 完成, 32 已安装, 64 已卸载
    public String downloadUrl; // 下载地址
    public String packageName; // 包名
    public String filePath; // 保存路径
    public String imgUrl; // 图标
    public String name; // 名称
    public String desc; // 说明
    public String size; // 大小
    public float score; // 评分
    public String downloadNum; // 下载量
    public String versionName; // 版本号
    public long startTime; // 开始时间
}
