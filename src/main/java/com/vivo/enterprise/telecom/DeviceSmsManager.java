/*
 * Declares SMS and MMS controls in the same shape as the call interface: whitelists and blacklists
 * of TelecomNumRestrictionInfo, an int black/white policy, and both per-slot and
 * whole-TelecomPolicyInfo policies. Every method takes a ComponentName first.
 */
package com.vivo.enterprise.telecom;

import android.content.ComponentName;

import com.vivo.enterprise.utils.TelecomNumRestrictionInfo;
import com.vivo.enterprise.utils.TelecomPolicyInfo;

import java.util.List;

public interface DeviceSmsManager {
 public boolean addSmsWhiteList(ComponentName who, List<TelecomNumRestrictionInfo> whiteNumList);
 public boolean deleteSmsWhiteList(ComponentName who, List<TelecomNumRestrictionInfo> whiteNumList) ;
 public List<TelecomNumRestrictionInfo> getSmsWhiteList(ComponentName who);
 public int getSmsBlackWhitePolicy(ComponentName who) ;
 public boolean setSmsBlackWhitePolicy(ComponentName who, int policy) ;
 public boolean addSmsBlackList(ComponentName who, List<TelecomNumRestrictionInfo> blackNumList);
 public boolean deleteSmsBlackList(ComponentName who, List<TelecomNumRestrictionInfo> blackNumList) ; 
 public List<TelecomNumRestrictionInfo> getSmsBlackList(ComponentName who);
 
 /**
  * SMS policy comes as a per-slot int pair and as a TelecomPolicyInfo pair, and nothing declared
  * here ties the two forms together.
  */
 public boolean setPhoneSmsSimPolicy(ComponentName who, int slot, int policy) ;
 public int getPhoneSmsSimPolicy(ComponentName who, int slot);
 public TelecomPolicyInfo getPhoneSmsPolicy(ComponentName who) ;
 public boolean setPhoneSmsPolicy(ComponentName who, TelecomPolicyInfo policyInfo);

 /**
  * MMS repeats the same two forms under its own names, separate from SMS.
  */
 public boolean setPhoneMmsSimPolicy(ComponentName who, int slot, int policy) ;
 public int getPhoneMmsSimPolicy(ComponentName who, int slot);
 public TelecomPolicyInfo getPhoneMmsPolicy(ComponentName who) ;
 public boolean setPhoneMmsPolicy(ComponentName who, TelecomPolicyInfo policyInfo);
}
