/*
 * One alphabet group of contacts: the initial letter and its list.
 */
package com.pelnotia.gamebox.bean;

import java.util.List;

//按首字母分组的联系人
public class LetterInfo {
    public String letter; // 首字母
    public List<ContactInfo> data; // 该字母下的联系人
}
