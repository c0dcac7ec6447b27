/*
 * Declares a Wi-Fi management contract with no state of its own: integer policy getters and
 * setters, saved WifiConfiguration lists, SSID whitelists and blacklists, and the Wi-Fi MAC
 * address. Every method takes a ComponentName as its first argument, and the mutators report their
 * outcome as a boolean. Methods with an Ap infix mirror the plain ones under separate names. Which
 * int values are accepted, and what each call does, is left to the implementation.
 */
package com.vivo.enterprise.peripheral;

import android.content.ComponentName;
import android.net.wifi.WifiConfiguration;

import java.util.List;

public interface DeviceWlanManager {
 public int getWlanPolicy(ComponentName who) ;
 public boolean setWlanPolicy(ComponentName who, int restrictionPolicy) ;
 public int getWlanApPolicy(ComponentName who) ;
 public boolean setWlanApPolicy(ComponentName who, int policy) ;
 /**
  * Removal targets a single int networkId, while setWlanConfigurations and getWlanConfigurations
  * exchange whole WifiConfiguration lists.
  */
 public boolean removeWlanConfigurations(ComponentName who, int networkId) ;
 public boolean setWlanConfigurations(ComponentName who, List<WifiConfiguration> configurationList) ;
 public List<WifiConfiguration> getWlanConfigurations(ComponentName who);
 public int getWlanConfigPolicy(ComponentName who) ;
 public boolean setWlanConfigPolicy(ComponentName who, int policy) ;
 public boolean addWlanWhiteList(ComponentName who, List<String> ssidList) ;
 public boolean deleteWlanWhiteList(ComponentName who, List<String> ssidList) ;
 public List<String> getWlanWhiteList(ComponentName who) ;
 public int getWlanBlackWhitePolicy(ComponentName who) ;
 public boolean setWlanBlackWhitePolicy(ComponentName who, int policy) ;
 public boolean addWlanBlackList(ComponentName who, List<String> ssidList) ;
 public boolean deleteWlanBlackList(ComponentName who, List<String> ssidList) ; 
 public List<String> getWlanBlackList(ComponentName who) ; 
 public String getWifiMacAddress(ComponentName who) ;
 /**
  * From here the Ap methods repeat the whitelist, blacklist and BlackWhitePolicy calls above, each
  * under its own name.
  */
 public boolean addWlanApWhiteList(ComponentName who, List<String> ssidList) ;
 public boolean deleteWlanApWhiteList(ComponentName who, List<String> ssidList) ;
 public List<String> getWlanApWhiteList(ComponentName who) ;
 public int getWlanApBlackWhitePolicy(ComponentName who) ;
 public boolean setWlanApBlackWhitePolicy(ComponentName who, int policy) ;
 public boolean addWlanApBlackList(ComponentName who, List<String> ssidList) ;
 public boolean deleteWlanApBlackList(ComponentName who, List<String> ssidList) ; 
 public List<String> getWlanApBlackList(ComponentName who) ; 
}
