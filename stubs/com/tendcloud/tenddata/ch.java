/*
 * Stand-in for the TalkingData SDK's device facts (com.tendcloud.tenddata.ch): each read from
 * Android's own APIs, "" or 0 (-1 for no network) where the platform refuses or has none.
 */
package com.tendcloud.tenddata;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public class ch {

    private interface Fact {
        Object read() throws Exception;
    }

    private static String text(Fact fact) {
        try {
            Object value = fact.read();
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager phone(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiInfo wifi(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    private static Intent battery(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Device model. */
    public static String a() {
        return Build.MODEL;
    }

    /** Manufacturer. */
    public static String b() {
        return Build.MANUFACTURER;
    }

    /** Android version. */
    public static String c() {
        return Build.VERSION.RELEASE;
    }

    public static String d() {
        return Locale.getDefault().getCountry();
    }

    public static String e() {
        return Locale.getDefault().getLanguage();
    }

    public static String f() {
        return TimeZone.getDefault().getID();
    }

    /** The first IPv4 address that is not loopback. */
    public static String g() {
        return text(new Fact() {
            public Object read() throws Exception {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
                return null;
            }
        });
    }

    /** When the device started, in epoch milliseconds. */
    public static long h() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /** Bytes of internal storage. */
    public static String i() {
        return text(new Fact() {
            public Object read() {
                return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
            }
        });
    }

    /** Bytes free on internal storage. */
    public static String j() {
        return text(new Fact() {
            public Object read() {
                return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
            }
        });
    }

    /** Whether an su binary is present. */
    public static boolean k() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** CPU ABI. */
    public static String l() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** Highest CPU frequency in kHz. */
    public static String m() {
        return text(new Fact() {
            public Object read() throws Exception {
                BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
                try {
                    return reader.readLine().trim();
                } finally {
                    reader.close();
                }
            }
        });
    }

    /** CPU cores. */
    public static int n() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Bytes of mounted external storage. */
    public static String o() {
        return text(new Fact() {
            public Object read() {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return null;
                }
                return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
            }
        });
    }

    /** Phone number. */
    public static String d(final Context context) {
        return text(new Fact() {
            public Object read() {
                return phone(context).getLine1Number();
            }
        });
    }

    /** IMEI. */
    public static String e(final Context context) {
        return text(new Fact() {
            public Object read() {
                return phone(context).getDeviceId();
            }
        });
    }

    /** Android id. */
    public static String f(final Context context) {
        return text(new Fact() {
            public Object read() {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        });
    }

    /** IMSI. */
    public static String g(final Context context) {
        return text(new Fact() {
            public Object read() {
                return phone(context).getSubscriberId();
            }
        });
    }

    /** Network operator's name. */
    public static String h(final Context context) {
        return text(new Fact() {
            public Object read() {
                return phone(context).getNetworkOperatorName();
            }
        });
    }

    /** Mobile country code. */
    public static String j(final Context context) {
        return text(new Fact() {
            public Object read() {
                String operator = phone(context).getNetworkOperator();
                return operator.length() >= 3 ? operator.substring(0, 3) : null;
            }
        });
    }

    /** Mobile network code. */
    public static String k(final Context context) {
        return text(new Fact() {
            public Object read() {
                String operator = phone(context).getNetworkOperator();
                return operator.length() > 3 ? operator.substring(3) : null;
            }
        });
    }

    public static int m(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int n(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Bytes of memory. */
    public static String o(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return String.valueOf(info.totalMem);
    }

    /** Whether the app is debuggable. */
    public static boolean p(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** ConnectivityManager's type of the active network, -1 without one. */
    public static int q(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info == null ? -1 : info.getType();
        } catch (SecurityException e) {
            return -1;
        }
    }

    /** Wi-Fi MAC address. */
    public static String r(final Context context) {
        return text(new Fact() {
            public Object read() {
                return wifi(context).getMacAddress();
            }
        });
    }

    public static String s(final Context context) {
        return text(new Fact() {
            public Object read() {
                return wifi(context).getSSID();
            }
        });
    }

    public static String t(final Context context) {
        return text(new Fact() {
            public Object read() {
                return wifi(context).getBSSID();
            }
        });
    }

    /** Battery level in percent. */
    public static int u(Context context) {
        Intent battery = battery(context);
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }

    /** BatteryManager's charging status. */
    public static int v(Context context) {
        Intent battery = battery(context);
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
    }

    /** Wi-Fi IPv4 address. */
    public static String w(final Context context) {
        return text(new Fact() {
            public Object read() {
                int ip = wifi(context).getIpAddress();
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
            }
        });
    }

    /** Whether the device has a phone radio. */
    public static boolean y(Context context) {
        TelephonyManager phone = phone(context);
        return phone != null && phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
}
