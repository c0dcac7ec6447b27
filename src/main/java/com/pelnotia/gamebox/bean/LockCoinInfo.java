package com.pelnotia.gamebox.bean;

//锁仓钱包
public class LockCoinInfo {
    public static final int TYPE_UNLOCK_FREE = 1; // 免费解锁
    public static final int TYPE_UNLOCK_FLEXIBLE = 2; // 灵活解锁

    public static final int STATUS_UNLOCK_NORMAL = 1; // 可解锁
    public static final int STATUS_UNLOCKED = 2; // 已解锁

    public int lock_balance; // 锁仓数量
    public int free_quota; // 本次可免费解锁数量
    public int activity_status; // 解锁状态
    public LockCoinActivityInfo activity_info; // 解锁活动
}
