/*
 * Declares call controls: add, delete and get for whitelists and blacklists of
 * TelecomNumRestrictionInfo entries, plus int getter and setter pairs for the black/white,
 * multi-call, recording and per-slot SIM policies. A whole-policy pair exchanges a
 * TelecomPolicyInfo object instead. Each method takes a ComponentName first, and the meaning of
 * the ints is left to the implementation.
 */
package com.vivo.enterprise.telecom;

import android.content.ComponentName;

import com.vivo.enterprise.utils.TelecomNumRestrictionInfo;
import com.vivo.enterprise.utils.TelecomPolicyInfo;

import java.util.List;

public interface DeviceCallManager {
    public boolean addCallWhiteList(ComponentName who, List<TelecomNumRestrictionInfo> whiteNumList);
    public boolean deleteCallWhiteList(ComponentName who, List<TelecomNumRestrictionInfo> whiteNumList) ;
    public List<TelecomNumRestrictionInfo> getCallWhiteList(ComponentName who);
    public int getCallBlackWhitePolicy(ComponentName who) ;
    public boolean setCallBlackWhitePolicy(ComponentName who, int policy) ;
    public boolean addCallBlackList(ComponentName who, List<TelecomNumRestrictionInfo> blackNumList);
    public boolean deleteCallBlackList(ComponentName who, List<TelecomNumRestrictionInfo> blackNumList) ; 
    public List<TelecomNumRestrictionInfo> getCallBlackList(ComponentName who);
    public boolean setMutliCallPolicy(ComponentName who, int policy) ;
    public int getMutliCallPolicy(ComponentName who) ;
    public int getCallRecordPolicy(ComponentName who) ;
    public boolean setCallRecordPolicy(ComponentName who, int policy);
    /**
     * The SIM variants take a slot index alongside the policy, so each slot is set and read
     * separately.
     */
    public boolean setPhoneCallSimPolicy(ComponentName who, int slot, int policy) ;
    public int getPhoneCallSimPolicy(ComponentName who, int slot);
    public TelecomPolicyInfo getPhoneCallPolicy(ComponentName who) ;
    public boolean setPhoneCallPolicy(ComponentName who, TelecomPolicyInfo policyInfo);
}
