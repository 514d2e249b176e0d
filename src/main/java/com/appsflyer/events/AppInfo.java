/*
 * Static helpers that read facts about the running app and system: the APK's zip comment, OS
 * release, default locale language, version name and code, package name and the debuggable flag.
 * The version helpers both go through getPackageInfo, which asks the PackageManager for this
 * package with no extra flags.
 */
package com.appsflyer.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import strings.StringDecoder;

class AppInfo {
    /**
     * 获取APK的注释
     */
    public static String getApkComment(Context context){
        // This decoded default is returned below KitKat or when opening the archive fails. On
        // success it is replaced by the zip comment, which is null when the archive has none.
        String comment = StringDecoder.decode(new byte[]{}, "");
        // getPackageCodePath points at the installed APK, so the comment read is the one stored in
        // the app's own archive.
        File file = new File(context.getPackageCodePath());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ZipFile zipFile= new ZipFile(file);
                comment = zipFile.getComment();
                zipFile.close();
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return comment;
    }
    /**
     * 获取系统版本
     *
     * @return 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机的语言
     *
     * @return 手机的语言
     */
    public static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取APP的版本名
     *
     * @param context 上下文
     * @return 版本名
     */
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 获取APP的版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    public static int getVersionCode(final Context context) {
        int versionCode = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Both branches go through a string and parseInt, so a code above
                // Integer.MAX_VALUE, such as 3000000000, throws NumberFormatException and 0 is
                // returned. A null PackageInfo also ends in 0 through the catch.
                versionCode = Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode()));
            } else {
                versionCode = Integer.parseInt(String.valueOf(getPackageInfo(context).versionCode));
            }
        } catch (Exception ignore) {
        }
        return versionCode;
    }

    /**
     * 获取APP的包名
     *
     * @param context 上下文
     * @return 包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取PackageInfo实例
     *
     * @param context 上下文
     * @return PackageInfo实例
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks for the basic fields only. On NameNotFoundException the trace is printed
            // and null is returned, so callers must handle null.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static boolean isDebug(Context context) {
        // Masks the application flags with FLAG_DEBUGGABLE; any nonzero result means the bit is
        // set.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
