/*
 * Carries one page of integrity-value data: a balance, price, transaction status, upper limit and
 * power, plus a list of per-category entries that each pair a coin amount with a category name and
 * id.
 */
package com.pelnotia.gamebox.bean;

import java.util.List;

public class CoinPageInfo {

    public static final int CATEGORY_GAME = 4;
    public static final int CATEGORY_CIRCLE = 5;
    public static final int CATEGORY_TOPLINE = 7;


    public long balance;//诚信值
    public String price;
    public int transactions_status;
    public int up_link;//上限
    public String power;
    public List<GetCoinInfo> beans_list;


    public static class GetCoinInfo {
        public long coin;//诚信值
        public String category_name;
        public int category_id;

    }
}
