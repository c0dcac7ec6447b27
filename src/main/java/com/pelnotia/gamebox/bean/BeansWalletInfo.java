/*
 * Holds a wallet's address and its diamond balance as public fields.
 */
package com.pelnotia.gamebox.bean;

//钱包资产
public class BeansWalletInfo {
    public String address;
    public int balance;//钻石余额
}
