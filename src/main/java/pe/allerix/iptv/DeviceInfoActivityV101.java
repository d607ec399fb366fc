/*
 * Builds a text report of the device when the screen opens. onCreate lays out a title, the report
 * view and a back button inside a ScrollView, and fills the report once from describeDevice.
 * describeDevice writes the sections in a fixed order through section and line, handing display,
 * memory, network and decoder details to the append helpers. Each helper handles its own missing
 * or failing platform data, so one unavailable service does not stop the report. Nothing refreshes
 * the text while the screen stays open.
 */
package pe.allerix.iptv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * "Informacije o uređaju" from the settings: what this device is (Build), its display, memory and
 * storage, the network it is on, the video decoders it has and this app's version, as text, with
 * a back button. Everything is read when the screen opens.
 */
public final class DeviceInfoActivityV101 extends Activity {
    public TextView infoView;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so these margins are not scaled by screen density.
        root.setPadding(36, 24, 36, 30);
        root.setBackgroundColor(Color.rgb(8, 14, 29));

        TextView title = new TextView(this);
        title.setText("Informacije o uređaju");
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        root.addView(title);

        infoView = new TextView(this);
        infoView.setTextSize(16);
        infoView.setTextColor(Color.LTGRAY);
        infoView.setPadding(0, 18, 0, 18);
        infoView.setTextIsSelectable(false);
        infoView.setText(describeDevice());
        root.addView(infoView);

        Button back = new Button(this);
        back.setText("Natrag");
        back.setOnClickListener(new CloseListener(this));
        root.addView(back);

        // A ScrollView holds only one child, so the whole column goes in as one view and long
        // reports can scroll on small screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
        // Focus starts on the back button, so pressing a remote's OK closes the screen at once.
        back.requestFocus();
    }

    /** Closes the screen; the settings screen under it shows again. */
    static final class CloseListener implements View.OnClickListener {
        final Activity activity;

        CloseListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }

    /** The whole report, one "label: value" per line in sections. */
    public final String describeDevice() {
        StringBuilder out = new StringBuilder();
        section(out, "UREĐAJ");
        line(out, "Proizvođač", Build.MANUFACTURER);
        line(out, "Model", Build.MODEL);
        line(out, "Marka", Build.BRAND);
        line(out, "Uređaj / proizvod", Build.DEVICE + " / " + Build.PRODUCT);
        line(out, "Hardver", Build.HARDWARE);
        line(out, "Vrsta", isTelevision() ? "Android TV" : "Telefon / tablet");
        line(out, "Android", Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        // SECURITY_PATCH exists only from API 23; older devices simply get no line for it.
        if (Build.VERSION.SDK_INT >= 23) line(out, "Sigurnosna zakrpa", Build.VERSION.SECURITY_PATCH);
        line(out, "Arhitekture (ABI)", join(Build.SUPPORTED_ABIS));
        line(out, "Procesorskih jezgri", String.valueOf(Runtime.getRuntime().availableProcessors()));

        section(out, "ZASLON");
        appendDisplay(out);

        section(out, "MEMORIJA");
        appendMemory(out);

        section(out, "MREŽA");
        appendNetwork(out);

        section(out, "VIDEO DEKODERI");
        appendDecoders(out);

        section(out, "APLIKACIJA");
        // getPackageInfo can throw for an unknown package; any exception here becomes "nepoznata"
        // instead of breaking the report.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode exists from API 28; earlier releases only have the int
            // versionCode.
            long code = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            line(out, "Verzija", (info.versionName == null ? "?" : info.versionName) + " (" + code + ")");
        } catch (Exception e) {
            line(out, "Verzija", "nepoznata");
        }
        line(out, "Paket", getPackageName());
        line(out, "Jezik sustava", Locale.getDefault().toLanguageTag());
        // trim drops the newline that the last line leaves at the end.
        return out.toString().trim();
    }

    public final boolean isTelevision() {
        UiModeManager uiMode = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        return uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private void appendDisplay(StringBuilder out) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        // getRealMetrics reports the full physical size including system bars, not just the app's
        // window.
        display.getRealMetrics(metrics);
        line(out, "Razlučivost", metrics.widthPixels + " × " + metrics.heightPixels + " px");
        line(out, "Gustoća", metrics.densityDpi + " dpi (×" + formatOne(metrics.density) + ")");
        line(out, "Osvježavanje", formatOne(display.getRefreshRate()) + " Hz");
        // HdrCapabilities exists only from API 24, so older devices show no HDR line.
        if (Build.VERSION.SDK_INT >= 24) {
            Display.HdrCapabilities hdr = display.getHdrCapabilities();
            // A null capability object becomes an empty array, which ends as "nema".
            int[] types = hdr == null ? new int[0] : hdr.getSupportedHdrTypes();
            // LinkedHashSet keeps the display's order and drops repeated names.
            Set<String> names = new LinkedHashSet<>();
            for (int type : types) {
                switch (type) {
                    case Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION: names.add("Dolby Vision"); break;
                    case Display.HdrCapabilities.HDR_TYPE_HDR10: names.add("HDR10"); break;
                    case Display.HdrCapabilities.HDR_TYPE_HLG: names.add("HLG"); break;
                    case 4: names.add("HDR10+"); break;
                    default: names.add("HDR (" + type + ")");
                }
            }
            line(out, "HDR", names.isEmpty() ? "nema" : TextUtils.join(", ", names));
        }
    }

    private void appendMemory(StringBuilder out) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memory);
            // A total of 0 means the value is not known, so the line is left out.
            if (memory.totalMem > 0) line(out, "RAM ukupno", formatBytes(memory.totalMem));
            line(out, "RAM slobodno", formatBytes(memory.availMem) + (memory.lowMemory ? " (malo memorije)" : ""));
            line(out, "Uređaj s malo RAM-a", manager.isLowRamDevice() ? "da" : "ne");
            line(out, "Memorija aplikacije", manager.getMemoryClass() + " MB (velika " + manager.getLargeMemoryClass() + " MB)");
        }
        // maxMemory is the heap limit of this process.
        line(out, "Najveća memorija playera", formatBytes(Runtime.getRuntime().maxMemory()));
        try {
            // StatFs on the app's files directory measures the storage partition that holds it; a
            // RuntimeException shows "nepoznata".
            StatFs stat = new StatFs(getFilesDir().getAbsolutePath());
            line(out, "Pohrana slobodno", formatBytes(stat.getAvailableBytes()) + " od " + formatBytes(stat.getTotalBytes()));
        } catch (RuntimeException e) {
            line(out, "Pohrana", "nepoznata");
        }
    }

    private void appendNetwork(StringBuilder out) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23, so older devices use NetworkInfo. With no
        // ConnectivityManager the code falls through, network stays null and the report says there
        // is no active network.
        if (manager != null && Build.VERSION.SDK_INT < 23) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            line(out, "Veza", info == null || !info.isConnected() ? "nema aktivne mreže" : info.getTypeName());
            return;
        }
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : manager.getNetworkCapabilities(network);
        if (caps == null) {
            line(out, "Veza", "nema aktivne mreže");
            return;
        }
        String type;
        // The transports are checked in this order and the first match wins, so a network that
        // reports both Ethernet and Wi-Fi shows as Ethernet.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) type = "Ethernet";
        else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) type = "Wi-Fi";
        else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) type = "Mobilna mreža";
        else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) type = "VPN";
        else type = "Ostalo";
        line(out, "Veza", type);
        line(out, "Internet potvrđen", caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ? "da" : "ne");
        // The answer is inverted: a network without NOT_METERED is metered, so it prints "da".
        line(out, "Naplatna (ograničena) mreža", caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ? "ne" : "da");
        int down = caps.getLinkDownstreamBandwidthKbps();
        // The value is in kbit/s, so 25000 prints "25.0 Mbit/s"; 0 or a negative value means no
        // estimate and the line is skipped.
        if (down > 0) line(out, "Procijenjena brzina", formatOne(down / 1000f) + " Mbit/s");
    }

    private void appendDecoders(StringBuilder out) {
        String[][] kinds = {{"video/avc", "H.264"}, {"video/hevc", "H.265 / HEVC"}, {"video/x-vnd.on2.vp9", "VP9"}, {"video/av01", "AV1"}, {"video/mpeg2", "MPEG-2"}};
        MediaCodecInfo[] codecs;
        try {
            // If the codec list cannot be read, the array stays empty and every format shows "ne".
            codecs = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        } catch (RuntimeException e) {
            codecs = new MediaCodecInfo[0];
        }
        for (String[] kind : kinds) {
            String found = "ne";
            // For each format every decoder is scanned. A software match is recorded but the scan
            // goes on, and a hardware match stops it, so "hardverski" wins whenever any hardware
            // decoder exists.
            for (MediaCodecInfo codec : codecs) {
                if (codec.isEncoder()) continue;
                if (Arrays.asList(codec.getSupportedTypes()).contains(kind[0])) {
                    // Before API 29 there is no isHardwareAccelerated, so names starting with
                    // OMX.google. or c2.android. count as software.
                    boolean hardware = Build.VERSION.SDK_INT >= 29 ? codec.isHardwareAccelerated() : !codec.getName().startsWith("OMX.google.") && !codec.getName().startsWith("c2.android.");
                    found = hardware ? "da (hardverski)" : "da (softverski)";
                    if (hardware) break;
                }
            }
            line(out, kind[1], found);
        }
    }

    private static void section(StringBuilder out, String name) {
        // A blank line goes before every section except the first.
        if (out.length() > 0) out.append('\n');
        out.append(name).append('\n');
    }

    private static void line(StringBuilder out, String label, String value) {
        // A null or empty value prints a dash, so every label still has a value.
        out.append("  ").append(label).append(": ").append(value == null || value.isEmpty() ? "—" : value).append('\n');
    }

    private static String join(String[] values) {
        // A null or empty array gives an empty string, which line then shows as the dash.
        return values == null || values.length == 0 ? "" : TextUtils.join(", ", values);
    }

    private static String formatOne(float value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the system language; a density
        // of 2.75 gives "2.8".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /** Bytes as GB above 1 GiB, else MB, with one decimal: 3221225472 gives "3.0 GB". */
    public static String formatBytes(long bytes) {
        // Exactly 1073741824 bytes (1 << 30) already counts as GB and gives "1.0 GB"; 536870912
        // bytes gives "512.0 MB".
        if (bytes >= 1L << 30) return formatOne(bytes / (float) (1L << 30)) + " GB";
        return formatOne(bytes / (float) (1L << 20)) + " MB";
    }
}
