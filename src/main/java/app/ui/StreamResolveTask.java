/*
 * Does one of two jobs, chosen by the constructor used. Mode 0 turns a channel's encoded payload
 * into a playable URL and reports it through a StringCallback; it stops at the first route that
 * works: a provider GOLD route, then a cached VOD lookup, then a direct stream, and finally a
 * portal link for live channels or a VOD/episode lookup. Mode 1 loads a group's channels, caches
 * non-empty results and posts them to the UI thread in a DispatchTask. Both modes read the
 * activity's playRequestId to drop superseded requests; mode 0 also fills the activity's
 * activeRequestId and activeProviderState slots for the call and always clears them in finally.
 */
package app.ui;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import app.portal.CooldownException;
import app.portal.DeviceConflictException;
import app.portal.StreamStateException;
import app.util.CommonUtils;
import pe.allerix.iptv.MainActivity;

public final class StreamResolveTask implements Runnable {
public final int kind;
public final MainActivity activity;
/**
 * subject holds the Channel in mode 0 and the group key in mode 1; extra holds the StringCallback
 * or the flag string passed on to DispatchTask.
 */
public final String category; public final Object subject; public final boolean checkCurrent; public final int requestId; public final Object extra;
public StreamResolveTask(MainActivity activity, boolean checkCurrent, int requestId, Channel channel, String category, StringCallback callback) { kind=0; this.activity=activity; this.checkCurrent = checkCurrent; this.requestId = requestId; this.subject = channel; this.category = category; this.extra = callback; }
public StreamResolveTask(MainActivity activity, String category, String key, boolean checkCurrent, int requestId, String flag) { kind=1; this.activity=activity; this.category = category; this.subject = key; this.checkCurrent = checkCurrent; this.requestId = requestId; this.extra = flag; }
@Override public void run() {
switch (kind) {
case 0: {
MainActivity activity = this.activity;
boolean checkCurrent = this.checkCurrent; int requestId = this.requestId; Channel channel = (Channel) this.subject; String category = this.category; StringCallback callback = (StringCallback) this.extra;
// A superseded request or a closing activity is dropped without touching any state
if (checkCurrent && (requestId != activity.playRequestId || activity.isFinishing() || activity.isDestroyed())) return;
// Published for the duration of the call so activity helpers invoked below can read it; unchecked
// requests store null.
if (checkCurrent) activity.activeRequestId.set(requestId); else activity.activeRequestId.set(null);
try {
String type;
String baseUrl;
String username;
String password;
String liveStreamId;
ProviderState resolvedState;
try {
// The first ten characters of the payload are skipped and the rest is decoded as URL-safe Base64
// into UTF-8 text.
String decoded = new String(Base64.decode(channel.payload.substring(10), Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
// Turns literal backslash-n sequences into real newlines when no real ones are present, so the
// split below still finds the fields.
if (!decoded.contains("\n") && decoded.contains("\\n")) decoded = decoded.replace("\\n", "\n");
// Limit -1 keeps trailing empty fields: "a\nb\nc\nd\n" gives five parts, so the type becomes ""
// rather than channel.mediaType.
String[] parts = decoded.split("\\n", -1);
if (parts.length < 4) throw new IOException("Neispravan Stalker zapis");
baseUrl = parts[0];
username = parts[1];
password = parts[2];
liveStreamId = parts[3];
type = parts.length >= 5 ? parts[4] : channel.mediaType;
resolvedState = null;
// Only checked requests resolve a provider state; the catch block reads it back to mark its lease
// failed.
if (checkCurrent) { resolvedState = activity.resolveProviderState(channel, baseUrl, username, category, requestId); }
activity.activeProviderState.set(resolvedState);
// For a working profile, attempts are counted per lease id and request id, and an endpoint
// override replaces both baseUrl and parts[0], so the direct-stream step uses it too. The GOLD
// route is tried only while goldAttempts is 0 or 1. Cancellation, device conflicts and blocking
// failures on blocked hosts are rethrown; any other failure falls through to the steps below.
if (resolvedState != null && resolvedState.profile != null && resolvedState.profile.isWorking()) { int goldAttempts = activity.goldRouteAttempts.getOrDefault(resolvedState.lease.id + "|" + requestId, 0); activity.goldRouteAttempts.put(resolvedState.lease.id + "|" + requestId, goldAttempts + 1); String proxyEndpoint = resolvedState.profile.getValue("endpoint"); if (!proxyEndpoint.isEmpty()) { parts[0] = proxyEndpoint; baseUrl = proxyEndpoint; } activity.streamHeaderMode = (int) resolvedState.profile.getLong(activity.streamHeaderMode, "streamHeaderMode"); if (resolvedState.profile.getValue("route").startsWith("GOLD") && goldAttempts < 2 && !MainActivity.bypassesGoldRoute(baseUrl)) { try { String url = activity.resolveProviderLink(resolvedState, baseUrl, username, liveStreamId); if (checkCurrent && requestId != activity.playRequestId) throw new CancellationException("Superseded channel"); activity.retryPending = false; activity.lastFailure = null; callback.onValue(url); return; } catch (Exception stalkerFailure) { if (stalkerFailure instanceof CancellationException || stalkerFailure instanceof DeviceConflictException || (CommonUtils.isBlockedHost(resolvedState.baseUrl) && MainActivity.isBlockingFailure(stalkerFailure))) throw stalkerFailure; resolvedState.lease.id.substring(0, 12); } } }
String type2 = type;
// A cached VOD entry is tried first; a failed attempt drops it from the cache
if (!"live".equals(type2) && !"itv".equals(type2) && !liveStreamId.startsWith("seriesep:") && !activity.prefs.getString(MainActivity.vodCacheKey(baseUrl, username, type2), "").isEmpty()) {
try {
String vod = activity.resolveVodUrl(baseUrl, username, password, liveStreamId, type2, "");
if (!vod.isEmpty()) {
if (requestId != activity.playRequestId) throw new CancellationException("Movie changed");
activity.lastFailure = null; activity.retryPending = false; callback.onValue(vod); return;
}
} catch (CancellationException cancelled) { throw cancelled; } catch (StreamStateException streamHe) { throw streamHe; } catch (CooldownException cooldownHe) { throw cooldownHe; } catch (Exception vodFailure) { activity.prefs.edit().remove(MainActivity.vodCacheKey(baseUrl, username, type2)).apply(); }
}
// For non-live types on portal-only accounts the direct stream is skipped, leaving null so the
// portal path runs.
String streamUrl = !"live".equals(type) && !"itv".equals(type) && activity.isPortalOnly(baseUrl, username) ? null : activity.resolveDirectStream(channel, parts, requestId);
if (streamUrl != null) {
if (checkCurrent && requestId != activity.playRequestId) throw new CancellationException("Superseded channel");
// Only live URLs go into the per-payload cache.
if ("live".equals(type) || "itv".equals(type)) activity.streamUrlCache.put(channel.payload, streamUrl);
callback.onValue(streamUrl);
return;
}
// Failure flags are cleared only if this channel is still selected and the request is still
// current.
if (channel == activity.selectedChannel && requestId == activity.playRequestId) { activity.lastFailure = null; activity.retryPending = false; }
if ("live".equals(type) || "itv".equals(type)) {
// Without a provider state, a plain portal link is built from the decoded credentials.
String url = resolvedState == null ? activity.createPortalLink(baseUrl, username, password, liveStreamId) : activity.resolveProviderLink(resolvedState, baseUrl, username, liveStreamId);
if (checkCurrent && requestId != activity.playRequestId) throw new CancellationException("Superseded channel");
if (url.trim().isEmpty()) throw new IOException("Portal nije vratio URL");
activity.streamUrlCache.put(channel.payload, url);
callback.onValue(url);
return;
}
String episodeCmdUrl = "";
String cmd = liveStreamId;
if (cmd != null && cmd.startsWith("seriesep:")) {
String[] episodeParts = cmd.split(":", 4);
if (episodeParts.length < 4) throw new IOException("Neispravan zapis epizode");
String seasonId = episodeParts[1];
String episodeId = episodeParts[2];
episodeCmdUrl = episodeParts[3];
cmd = activity.resolveEpisodeCmd(baseUrl, username, password, seasonId, episodeId, episodeCmdUrl);
}
String url = activity.resolveVodUrl(baseUrl, username, password, cmd, type, episodeCmdUrl);
if (url.trim().isEmpty()) throw new IOException("Portal nije vratio VOD URL");
callback.onValue(url);
} catch (Exception failure) {
ProviderState failedState = activity.activeProviderState.get();
// The lease is marked failed before the supersession check, so superseded failures still count
// against it.
if (failedState != null) { failedState.lease.markFailed(); failedState.lease.id.substring(0, 12); }
// A superseded request fails silently and its callback is never called.
if (checkCurrent && requestId != activity.playRequestId) return;
callback.onError(MainActivity.describeError(failure));
}
} finally {
// Cleared even on early returns, so a later task on the same thread starts without this request's
// values.
activity.activeProviderState.remove(); activity.activeRequestId.remove();
}
break;
} default: {
String category = this.category;
String groupId = (String) this.subject;
MainActivity activity = this.activity;
ArrayList<Channel> channels = new ArrayList<>();
String error = "";
try {
channels = activity.loadChannels(category, groupId);
// An empty result is not cached, so the next load queries again.
if (!channels.isEmpty()) activity.cacheChannels(category, groupId, channels);
} catch (Exception exception) { error = exception.getClass().getSimpleName() + ": " + exception.getMessage(); }
// When checkCurrent is false, the loaded channels are cached but never dispatched.
if (this.checkCurrent) {
activity.runOnUiThread(new DispatchTask(activity, channels, this.requestId, (String) this.extra, category, groupId, error));
}
break;
}
}
}
}
