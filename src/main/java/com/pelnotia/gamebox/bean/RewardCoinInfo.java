/*
 * Reward amount returned to the app, kept as text in coin.
 */
package com.pelnotia.gamebox.bean;

//奖励
public class RewardCoinInfo {
    public String coin;
}
