/*
 * Watches the total number of installed apps through a singleton listener. When the total rises
 * from zero, it asks the app-wall data source to check for updates and registers a receiver for
 * package add and remove broadcasts. When the total falls back to zero, it unregisters that
 * receiver. The receiver reports each package change to the data source as an install-state
 * change.
 */
package appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import sdk.AdSdk;

import common.AppContext;

import debug.DebugLog;

public class AppInstalledMonitor implements AppContext.InstalledListener {

    public static final AppInstalledMonitor INSTANCE = new AppInstalledMonitor();
    /**
     * Starts at 0, so the first nonzero report counts as the rise from zero.
     */
    private int installedCount;
    private Context context;
    private PackageChangeReceiver receiver;
    private boolean firstCheck = true;

    @Override
    public void onInstalledAppsChanged(AppContext.AppCounts appCounts) {
        // Adds system and user apps together; an unchanged total returns early.
        int installedCount = appCounts.getSystemCount() + appCounts.getUserCount();
        if (this.installedCount == installedCount) {
            return;
        }
        if (this.installedCount == 0 && installedCount > 0) {
            if (DebugLog.isEnabled()) {
                Log.e("AppInstalledListener", "checkUpdate");
            }
            AppWallDataSource dataSource = AdSdk.getInstance().getAppWallDataSource();
            dataSource.checkUpdate();
            // The receiver and application context are created once and reused for every later
            // registration.
            if (receiver == null) {
                receiver = new PackageChangeReceiver();
            }
            if (context == null) {
                context = appCounts.getContext().getApplicationContext();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addDataScheme("package");
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            context.registerReceiver(receiver, intentFilter);
            // The install-state check is skipped on the first registration and runs only when the
            // count has dropped to zero and risen again.
            if (firstCheck) {
                firstCheck = false;
            } else {
                dataSource.checkGiftInstallState();
            }
            if (DebugLog.isEnabled()) {
                Log.e("AppInstalledListener", "registerReceiver");
            }
        } else if (this.installedCount > 0 && installedCount == 0) {
            if (receiver != null && context != null) {
                context.unregisterReceiver(receiver);
                if (DebugLog.isEnabled()) {
                    Log.e("AppInstalledListener", "unregisterReceiver");
                }
            }
        }
        this.installedCount = installedCount;
    }

    private AppInstalledMonitor() {
    }

    private static class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String packageName = intent.getDataString();
                if (packageName != null) {
                    // Removes the eight-character scheme prefix, for example "package:com.x"
                    // becomes "com.x".
                    if (packageName.startsWith("package:")) {
                        packageName = packageName.substring(8);
                    }
                    boolean installed;
                    // Any action other than ACTION_PACKAGE_ADDED, including removal, is reported
                    // as not installed.
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        installed = true;
                    } else {
                        installed = false;
                    }
                    AdSdk.getInstance().getAppWallDataSource().onGiftInstallStateChanged(packageName, installed);
                }
            }
        }
    }
}
