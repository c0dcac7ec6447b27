/*
 * A saved wallet address with its id and name.
 */
package com.pelnotia.gamebox.bean;

//钱包地址
public class WalletAddressInfo {
    public int id;
    public String name;
    public String address; // 钱包地址
}
