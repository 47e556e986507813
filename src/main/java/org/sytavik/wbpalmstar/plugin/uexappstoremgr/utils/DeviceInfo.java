/*
 * Reads device identifiers: the Wi-Fi MAC address from WifiManager, falling back to the wlan0
 * sysfs file, and the CPU serial from /proc/cpuinfo. Both file reads run a cat process, read its
 * output line by line and destroy the process in a finally block.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceInfo {
	
	public DeviceInfo() {
	}
	
	  //获取本机的MAC地址  
	 public static String getMacAddress(Context context){ 
	     // 获取mac地址：  
		 String macAddress =null;  
		 try {  
			 WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
			 macAddress = wifiMgr.getConnectionInfo().getMacAddress();  
		 } catch (Exception e) { 
		 } 
		 // Any exception leaves the address null. A null, empty or "020000000000" value is
		 // rejected, and the sysfs file is read instead.
		 return isValidMac(macAddress) ? macAddress : getMac();
 }
	 
	 private static boolean isValidMac(final String mac) {
         return !TextUtils.isEmpty(mac) && !"020000000000".equals(mac);
     }
	
   public static  String getCPUSerial() {  
       String str = "";  
       String strCPU = ""; 
       // Returned unchanged when no line contains "Serial" or the read fails.
       String macSerial = "0000000000000000";
       Process pp = null;
       try {  
           pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");  
           InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
           LineNumberReader input = new LineNumberReader(ir);  
           for (; null != str;) {  
               str = input.readLine();  
               if (str != null && str.indexOf("Serial") > -1) {  
            	   strCPU = str;  
                   // Takes the text after the first colon, trimmed, so "Serial : 00ab" yields
                   // "00ab".
                   macSerial = strCPU.substring(strCPU.indexOf(":")+1, strCPU.length()).trim();
                   break;  
               }  
           }
           input.close();
       } catch (IOException ex) {  
           ex.printStackTrace();  
       } finally {
           if (pp != null) {
               pp.destroy();
           }
       }
    return macSerial;  
   } 
   
   private static String getMac(){
       String strMac = "";  
       String str = "";
       Process pp = null;
       try {  
           pp = Runtime.getRuntime().exec(  
                   "cat /sys/class/net/wlan0/address ");  
           InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
           LineNumberReader input = new LineNumberReader(ir);  
           // Only the first line is used, trimmed. Empty output or a read error returns an empty
           // string.
           for (; null != str;) {  
               str = input.readLine();  
               if (str != null) {  
                   strMac = str.trim();// 去空格  
                   break;  
               }  
           }  
           input.close();
       } catch (IOException ex) {  
           ex.printStackTrace();  
       } finally {
           if (pp != null) {
               pp.destroy();
           }
       }
       
       return strMac;
   }

}
