/*
 * Wraps PackageManager and activity intents: lists installed package names, launches an app by
 * package name, and opens the system installer for an apk file. Both starters add
 * FLAG_ACTIVITY_NEW_TASK so they work from a non-activity Context such as a broadcast receiver.
 */
package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用的查询、启动和 apk 安装
 */
public class PackageUtil {

	public static List<String> getAllPackageName(Context context) {
		List<String> names = new ArrayList<String>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			names.add(info.packageName);
		}
		return names;
	}

	/**
	 * 启动已安装的应用；没有启动入口时什么也不做。
	 */
	public static void startAPP(String packageName, Context context) {
		// Null when the package is not installed or has no launcher entry.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 把 apk 交给系统安装程序
	 */
	public static void installApp(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
