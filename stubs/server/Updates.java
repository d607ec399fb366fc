// Part of the local replacement server (stubs/server): stands in for the app's update catalogue
// host (https://updates.example/api/player/updates/catalog.json), the APK download it points to
// and the update event endpoint (https://player-service.example/api/player/updates/events), which
// can't be had for tests. Reach them through HostRouting.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One published release. The APK is a small zip made here (or the bytes a test sets); the
 * catalogue gives its true size and SHA-256 unless a test makes it advertise a wrong checksum.
 */
public final class Updates {
    public volatile long versionCode = 53_651L;
    public volatile String versionName = "1.1.51";
    public volatile String certificateSha256 = "";
    public volatile int minSdk = 24;
    public volatile int rolloutPercent = 100;
    public volatile String status = "public";
    public volatile boolean paused = false;
    /**
     * Where the catalogue says the APK is: the catalogue host itself (the app opens the download
     * as https, so a test routes this host to the local server with HostRouting).
     */
    public volatile String downloadBase = "https://updates.example";
    /** When set, the catalogue names this SHA-256 instead of the APK's own. */
    public volatile String advertisedSha256;
    private volatile byte[] apk = buildApk("player-53651");
    /** Events posted to the event endpoint, as received (JSON text). */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public void setApk(byte[] bytes) {
        apk = bytes.clone();
    }

    public byte[] apk() {
        return apk.clone();
    }

    public String apkSha256() {
        return sha256(apk);
    }

    static boolean handles(String path) {
        return path.equals("/api/player/updates/catalog.json") || path.equals("/api/player/updates/events")
                || path.startsWith("/updates/");
    }

    void handle(IptvServer.Request r) throws IOException {
        String path = r.path;
        if (path.equals("/api/player/updates/catalog.json")) {
            IptvServer.json(r.exchange, catalogue());
        } else if (path.equals("/api/player/updates/events")) {
            events.add(new String(r.exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            IptvServer.send(r.exchange, 204, "text/plain", "");
        } else if (path.equals("/updates/" + apkName())) {
            IptvServer.send(r.exchange, 200, "application/vnd.android.package-archive", apk);
        } else {
            IptvServer.send(r.exchange, 404, "text/plain", "Not found");
        }
    }

    private String apkName() {
        return "player-" + versionCode + ".apk";
    }

    Map<String, Object> catalogue() {
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("channel", "web");
        release.put("versionCode", versionCode);
        release.put("versionName", versionName);
        release.put("packageName", "pe.allerix.iptv");
        release.put("certificateSha256", certificateSha256);
        release.put("download", downloadBase + "/updates/" + apkName());
        release.put("sha256", advertisedSha256 != null ? advertisedSha256 : apkSha256());
        release.put("bytes", (long) apk.length);
        release.put("minSdk", minSdk);
        release.put("rolloutPercent", rolloutPercent);
        release.put("status", status);
        release.put("paused", paused);
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("schemaVersion", 1);
        root.put("packageName", "pe.allerix.iptv");
        root.put("releases", List.of(release));
        return root;
    }

    static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small zip in the shape of an APK (it is not installable). */
    static byte[] buildApk(String name) {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"pe.allerix.iptv\" versionName=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(new byte[4096]);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
