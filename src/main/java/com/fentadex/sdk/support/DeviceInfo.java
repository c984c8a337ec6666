/*
 * Reads device and app identity values used as request parameters. It finds a non-loopback IP from
 * the network interfaces and reads the app version name and package name from the package manager.
 * It also keeps a generated device id through SpUtils and reads the build brand and model. Lookups
 * that can fail fall back to an empty string instead of throwing, so callers can put the results
 * straight into a JSON body.
 */
package com.fentadex.sdk.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address, which can be IPv4 or IPv6 depending on that order. Returns "" when there is no such
     * address or enumeration throws a SocketException.
     */
    public static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // 如果不是回环地址
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return "";
    }

    /**
     * Any exception, such as a missing package, is caught and yields "".
     */
    public static String getAppVersion(Context context) {
        PackageInfo packInfo = null;
        String version = "";
        try {
            // 获取packageManager的实例
            PackageManager packageManager = context.getPackageManager();
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    /**
     * Returns the package name reported back by the package manager for this context's own
     * package, or "" on any exception.
     */
    public static String getPackageName(Context context) {
        PackageInfo packInfo = null;
        String packageName = "";
        try {
            // 获取packageManager的实例
            PackageManager packageManager = context.getPackageManager();
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            packageName = "";
        }
        return packageName;
    }

    /**
     * 获取设备id
     */
    public static String getDeviceId(Context context) {
        // Reads and writes use the same key string, so a change to one must be mirrored in the
        // other or every call would create a new id.
        String deviceId = (String) SpUtils.getValue(context, "diviceId", "");

        // An empty stored value means no id exists yet, so one is generated and saved. Later calls
        // return that same id until the stored value is cleared.
        if("".equals(deviceId)) {

            deviceId = StringUtils.generateId(10);
            SpUtils.putValue(context, "diviceId", deviceId);
        }

        return deviceId;
    }

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }


    /**
     * 获取手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }


}
