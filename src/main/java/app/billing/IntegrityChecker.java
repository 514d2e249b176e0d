/*
 * Gives one shared instance with two device and app checks: whether the build properties match a
 * known emulator, and whether the running package is on the allowed list of package names.
 */
package app.billing;

import android.os.Build;

import com.appsflyer.AppContext;

import app.billing2.PackageNames;

public class IntegrityChecker {
    private static final IntegrityChecker instance = new IntegrityChecker();

    public static IntegrityChecker getInstance() {
        return instance;
    }

    /**
     * Returns true if any one of these Build fields matches, as a prefix, a substring or an exact
     * hardware name. For example, a build whose HARDWARE is "ranchu" counts as an emulator even if
     * its other fields look like a phone.
     */
    public boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    // the app is trusted when it runs under one of the allowed package names
    public boolean isTrusted() {
        return PackageNames.isPackageAllowed(AppContext.getContext());
    }
}
