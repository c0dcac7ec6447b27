/*
 * Declares device-level telephony controls: SIM slot and mask int policies, package-name
 * whitelists and blacklists for mask permission, and an airplane mode policy. It also covers
 * queries for phone numbers, IMSI, IMEI and ICCID lists, and answering or ending a call. Each
 * method takes a ComponentName first.
 */
package com.vivo.enterprise.telecom;

import android.content.ComponentName;

import java.util.List;

public interface DeviceTelecomManager {
	public boolean setSimSlotPolicy(ComponentName who,int simCount) ;
	
	public int getSimSlotPolicy(ComponentName who) ;
	
	public boolean setMaskPolicy(ComponentName who, int maskPermission);
	
	public int getMaskPolicy(ComponentName who);
	
	public boolean addAppMaskPermissionWhiteList(ComponentName who, List<String> packageName);
	
	public boolean deleteAppMaskPermissionWhiteList(ComponentName who, List<String> packageName);

    public List<String> getAppMaskPermissionWhiteList(ComponentName who);
    
    public boolean addAppMaskPermissionBlackList(ComponentName who, List<String> packageName);

    public boolean deleteAppMaskPermissionBlackList(ComponentName who, List<String> packageName);

    public List<String> getAppMaskPermissionBlackList(ComponentName who);
    
    public boolean setAirplaneModePolicy(ComponentName who,int policy) ;
	
    public int getAirplaneModePolicy(ComponentName who) ;
    
    public List<String> getPhoneNumbers(ComponentName who) ;
    
    /**
     * Unlike the other identifier queries, IMSI takes a SIM slot, yet it still returns a list.
     */
    public List<String> getPhoneImsi(ComponentName who, int simSlot) ;
    
    public List<String> getPhoneImeis(ComponentName who) ;
    
    public List<String> getPhoneIccids(ComponentName who) ;
    
    public boolean answerCall(ComponentName who);
    
    public boolean endCall(ComponentName who) ;
    
}
