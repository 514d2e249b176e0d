/*
 * Static helpers that collect device and environment data: a secure-settings value, manufacturer
 * and model, network type and connectivity, screen size, a root check and a hash of the app's
 * signing certificate. Most lookups return a fallback instead of throwing: a decoded default
 * string, -1, false or an empty string. Two methods take their Context from EventContext rather
 * than from a parameter, so EventContext must hold a context first, or they return their
 * fallbacks. The root check runs its tests in order, stops at the first hit, and starts an
 * external command only if the cheaper checks find nothing.
 */
package com.appsflyer.events;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import strings.StringDecoder;

class DeviceInfo {

    /**
     * 获取AndroidId
     *
     * @return AndroidId
     */
    public static String getAndroidId(Context context) {
        String ANDROID_ID;
        try {
            // The setting name is decoded at run time. A null or empty result is replaced by the
            // decoded fallback, and any exception from the lookup gives the same fallback.
            ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),
                    StringDecoder.decode(new byte[]{}, ""));
            if (TextUtils.isEmpty(ANDROID_ID)) {
                ANDROID_ID = StringDecoder.decode(new byte[]{}, "");
            }
        } catch (Exception e) {
            ANDROID_ID = StringDecoder.decode(new byte[]{}, "");
        }
        return ANDROID_ID;
    }

    /**
     * 获取厂商
     *
     * @return 获取厂商
     */
    public static String getManufacturer() {
        // Build.MANUFACTURER is passed through AndroidUtils.normalizeSpaces before it is returned;
        // getModel does the same with Build.MODEL.
        return AndroidUtils.normalizeSpaces(Build.MANUFACTURER);
    }

    /**
     * 获取型号
     *
     * @return 获取型号
     */
    public static String getModel() {
        return AndroidUtils.normalizeSpaces(Build.MODEL);
    }

    /**
     * 获取唯一标识符
     *
     * @param context 上下文
     * @return 唯一标识符
     */
    public static String getDeviceIdentifier(final Context context) {
        // The identifier is exactly what AndroidUtils.getNetworkName returns for this context;
        // nothing else is combined with it.
        String deviceId = AndroidUtils.getNetworkName(context);
        return deviceId;
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 网络类型
     */
    public static int getNetworkType(Context context) {
        // Returns -1 when the service lookup yields null or no network is active. Otherwise it
        // returns the active network's ConnectivityManager type constant, for example TYPE_WIFI or
        // TYPE_MOBILE.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (connectivityManager == null) {
            return -1;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return -1;
        }
        return activeNetInfo.getType();
    }

    /**
     * 是否Root
     */
    public static boolean isRooted() {
        String buildTag = Build.TAGS;
        // First check: the build tags contain a decoded marker. Build.TAGS can be null, hence the
        // guard.
        if (buildTag != null && buildTag.contains( StringDecoder.decode(new byte[]{}, ""))) {
            return true;
        }
        String[] paths = {StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")};

        try {
            // Second check: any decoded path that exists counts as rooted. An exception while
            // probing only prints a trace, and control falls through to the command check.
            for (String path : paths) {
                if ((new File(path)).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Last check: runs a decoded two-part command and treats any output line as positive. A
        // null result from a failed start counts as not rooted.
        ArrayList<String> ret = execCommand(new String[]{StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")});
        return ret != null && ret.size() > 0;
    }

    /**
     * Collects the command's standard output line by line until end of stream. It returns null
     * only when the process cannot be started, and an empty list when the command prints nothing.
     */
    private static ArrayList<String> execCommand(String[] command) {
        Process process;
        ArrayList<String> result = new ArrayList<String>();

        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }

        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        try {
            // Reading blocks until the process closes its output. A read error keeps the lines
            // gathered so far.
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The process is destroyed once reading ends, so it does not outlive the call.
        process.destroy();
        return result;
    }

    /**
     * 是否联网
     *
     * @param context 上下文
     * @return 是否联网, {@code true}: 是<br>{@code false}: 否
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkConnected(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (cm == null) {
            return false;
        }
        // The active network must exist and report itself available before any per-network scan
        // runs.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        if( !ni.isAvailable() ) {
            return false;
        }

        // From Lollipop on, only a non-VPN network in the CONNECTED state counts, so a VPN alone
        // gives false. Older releases use the legacy getAllNetworkInfo list and accept any
        // connected entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network n : cm.getAllNetworks()) {
                NetworkInfo nInfo = cm.getNetworkInfo(n);
                if (nInfo != null && nInfo.getType() != ConnectivityManager.TYPE_VPN && nInfo.getState().equals( NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
            return false;
        }

        NetworkInfo[] all = cm.getAllNetworkInfo();
        if (all == null) {
            return false;
        }
        for (NetworkInfo networkInfo : all) {
            if (networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取屏幕分辨率（宽在前，高在后）
     *
     * @param context 上下文
     * @return 屏幕分辨率
     */
    public static String getScreenResolution(final Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""))).getDefaultDisplay().getRealMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // Width comes first: a 1080 by 2340 display gives 1080, then the decoded separator, then
        // 2340.
        return w + StringDecoder.decode(new byte[]{}, "") + h;
    }


    /**
     * Same lookup and fallbacks as getAndroidId, but the Context comes from EventContext. A null
     * context throws inside the try and yields the fallback.
     */
    public static String getAndroidIdFromAppContext() {
        String ANDROID_ID;
        try {
            ANDROID_ID = Settings.Secure.getString(EventContext.getContext().getContentResolver(),
                    StringDecoder.decode(new byte[]{}, ""));
            if (TextUtils.isEmpty(ANDROID_ID)) {
                ANDROID_ID = StringDecoder.decode(new byte[]{}, "");
            }
        } catch (Exception e) {
            ANDROID_ID = StringDecoder.decode(new byte[]{}, "");
        }
        return ANDROID_ID;
    }


    public static String getCertificateHash() {
        // Debuggable builds get an empty string without any signature read; a missing context also
        // gives an empty string.
        if (EventContext.getContext() != null && AppInfo.isDebug(EventContext.getContext())) {
            return "";
        }
        try {
            Context context = EventContext.getContext();
            if (context == null) {
                return "";
            }
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info;
            try {
                info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            }catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
                info = null;
            }
            // Only the first signature is hashed. A failure in any inner step leaves a null that
            // throws at the next step, and the outer catch turns that into an empty string.
            Signature signs = info.signatures[0];//获取签名
            ByteArrayInputStream stream = new ByteArrayInputStream(signs.toByteArray());
            CertificateFactory cf;
            try{
                cf = CertificateFactory.getInstance(StringDecoder.decode(new byte[]{}, ""));
            }catch (CertificateException e){
                e.printStackTrace();
                cf = null;
            }
            X509Certificate cert;
            try{
                cert = (X509Certificate) cf.generateCertificate(stream);
            }catch (CertificateException e){
                e.printStackTrace();
                cert = null;
            }
            String certHash = null;
            try {
                // The digest covers the full encoded certificate and is Base64 encoded without
                // line breaks. If the algorithm is unavailable, null is returned instead of an
                // empty string.
                MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
                byte[] publicKey = md.digest(cert.getEncoded());
                certHash = Base64.encodeToString(publicKey, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            return certHash;
        } catch (Exception e) {
            return "";
        }
    }

}
