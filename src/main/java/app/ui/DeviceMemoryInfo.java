/*
 * Gathers one snapshot of device memory, display, CPU and GPU facts from Android system services
 * and Build fields, then derives a cache-sizing MemoryConfig from them. getInstance builds the
 * snapshot once from the application context and hands back the same object afterwards. The public
 * constructor can also be called directly, which makes a separate snapshot. Each system-service
 * query sits in its own try block, so a failure leaves zero or fallback values instead of aborting
 * construction.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import memory.MemoryConfig;

/**
 * Detect available device memory and hardware capabilities.
 * Lazy-loaded singleton with thread-safety via volatile + synchronized init.
 */
public final class DeviceMemoryInfo {

    public final long totalRamMb;
    public final long availRamMb;
    public final long maxHeapMb;
    public final int screenWidth;
    public final int screenHeight;
    public final float refreshRate;
    public final int densityDpi;
    public final int cpuCores;
    public final String hardware;
    public final String socModel;
    public final String glEsVersion;
    public final MemoryConfig cacheConfig;

    // Thread-safe singleton via double-checked locking on volatile field.
    public static volatile DeviceMemoryInfo instance;

    /**
     * Double-checked locking: the unsynchronized read returns quickly once the instance exists,
     * and the second null check inside the lock stops two racing threads from each constructing
     * one. The constructor keeps no reference to the context it is given.
     */
    public static DeviceMemoryInfo getInstance(Activity c) {
        DeviceMemoryInfo local = instance;
        if (local != null) return local;
        synchronized (DeviceMemoryInfo.class) {
            if (instance == null) {
                instance = new DeviceMemoryInfo(c.getApplicationContext());
            }
            return instance;
        }
    }

    public DeviceMemoryInfo(Context context) {
        // Converts to megabytes by integer division, so 268435456 bytes give 256 and any remainder
        // below 1 MB is dropped.
        maxHeapMb = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
        // Zero totals and the fallback GL string remain when ActivityManager is missing or throws;
        // the tier checks below react to a total of 0 differently.
        long total = 0, avail = 0;
        boolean lowRam = false;
        String gl = "nepoznato";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                total = mi.totalMem / (1024L * 1024L);
                avail = mi.availMem / (1024L * 1024L);
                lowRam = am.isLowRamDevice();
                ConfigurationInfo ci = am.getDeviceConfigurationInfo();
                if (ci != null) gl = ci.getGlEsVersion();
            }
        } catch (RuntimeException ignored) {
        }
        totalRamMb = total;
        availRamMb = avail;

        // Metrics sizes are the fallback; when WindowManager answers, the display mode's physical
        // size replaces them, and refreshRate stays 0 otherwise.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int px = metrics.widthPixels;
        int py = metrics.heightPixels;
        float rate = 0f;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                Display.Mode mode = display.getMode();
                px = mode.getPhysicalWidth();
                py = mode.getPhysicalHeight();
                rate = mode.getRefreshRate();
            }
        } catch (RuntimeException ignored) {
        }
        screenWidth = px;
        screenHeight = py;
        refreshRate = rate;
        densityDpi = metrics.densityDpi;
        // Clamped so the field never reports fewer than one core.
        cpuCores = Math.max(1, Runtime.getRuntime().availableProcessors());
        String hw = Build.HARDWARE != null ? Build.HARDWARE : "nepoznato";
        hardware = hw;
        // Build.SOC_MODEL exists only from API 31 (Android 12); older releases reuse the hardware
        // string.
        socModel = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? Build.SOC_MODEL : hw;
        glEsVersion = gl;

        // Low tier: the system flags low RAM, known RAM is 1536 MB or less, or the heap limit is
        // 128 MB or less; an unknown total of 0 does not trigger this tier by itself.
        boolean cheap = lowRam || (totalRamMb > 0 && totalRamMb <= 1536) || maxHeapMb <= 128;
        // Reduced tier includes every low device, and here an unknown total of 0 satisfies
        // totalRamMb <= 3072, so a failed memory query lands at least in this tier.
        boolean reduced = cheap || totalRamMb <= 3072 || maxHeapMb <= 256 || cpuCores <= 2;
        // Cache bytes are min(tier cap of 2, 4 or 8, heap/24 but at least 1) MB; a 512 MB heap in
        // the standard tier gives min(8, 21) = 8 MB = 8388608, while a 96 MB heap is low tier and
        // gives min(2, 4) = 2 MB.
        int mem = (int) (Math.min(cheap ? 2 : (reduced ? 4 : 8),
                Math.max(1L, maxHeapMb / 24L)) * 1024L * 1024L);
        int limit = cheap ? 256 : 512;
        int widest = Math.max(screenWidth, screenHeight);
        // A screen whose longer side is under 512 pixels gets the smaller limit even outside the
        // low tier; an unknown size of 0 is ignored.
        if (widest > 0 && widest < 512) limit = 256;
        String profile = cheap ? "LOW" : reduced ? "BALANCED" : "STANDARD";
        // The fourth argument steps 8, 16, 32 with the tier, and the reduced flag is passed as the
        // last argument.
        cacheConfig = new MemoryConfig(profile, mem, limit, cheap ? 8 : (reduced ? 16 : 32), reduced);
    }
}
