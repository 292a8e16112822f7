/*
 * Network checks: whether the active network is connected, and the device's first non-loopback
 * IPv4 address.
 */
package com.velrerel.suns.doctor.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络相关的工具类
 */
public class NetUtils {

	private NetUtils() {
	}

	/** 判断网络是否连接 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// A null info means there is no active network.
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/** 本机的 IPv4 地址, 没有时为 "" */
	public static String getLocalIpAddressIPV4() {
		try {
			// Interfaces and their addresses are walked in the order the system returns them, and
			// the first non-loopback IPv4 address wins. With several interfaces up, the result
			// depends on that order.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null
					&& en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> addresses = intf.getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Reached when no address matches or when listing the interfaces fails.
		return "";
	}
}
