/*
 * Holds a fixed, read-only catalogue of 124 named client profiles. The catalogue is built once
 * when the class is first initialised and is only read after that. The static block creates the
 * ChannelEntry objects in a set order, and its last step wraps them so the shared list can't be
 * changed afterwards. findProfile scans that list for an exact name match, and stalkerProfileIds
 * filters it by the sourceId value "STALKER_SESSION". Both methods walk profiles from the start,
 * so entry order decides which entry a search finds first and the order of the returned ids. This
 * one list is the only state the class shares.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Declared abstract and given only static members, so it can't be created with new. It serves
 * purely as a holder for the shared catalogue and its two lookups.
 */
public abstract class StreamProfiles {
  /**
   * Raw List of ChannelEntry objects, assigned exactly once at the end of the static block and
   * non-null once class initialisation completes. It is an unmodifiable view, so any add, remove
   * or set from a caller throws UnsupportedOperationException. Because the declared type is raw,
   * each reader must cast it to List<ChannelEntry> before iterating, as both methods here do.
   */
  public static final List profiles;

  /**
   * Returns the first entry whose name equals the argument exactly, or null when none does, so
   * callers must handle a null result. The match is case-sensitive with no trimming:
   * "ANDROID_ANDROID_TV" finds its entry, while "android_android_tv" or " ANDROID_ANDROID_TV"
   * yields null. A null or empty argument also yields null. The scan is linear, so a miss costs
   * one comparison per profile, 124 in all.
   */
  public static ChannelEntry findProfile(String paramString) {
    // The unchecked cast is needed because profiles is declared raw. The static block adds only
    // ChannelEntry objects, so iterating never hits a ClassCastException.
    for (ChannelEntry channelEntry : (List<ChannelEntry>) profiles) {
      // equals is called on the stored name rather than on the argument, and every name in the
      // static block is a non-null literal, so a null argument never throws and simply never
      // matches. Returning on the first hit means that if two entries ever shared a name, only the
      // earlier one could be reached.
      if (channelEntry.name.equals(paramString))
        return channelEntry; 
    } 
    // Reached only after every entry has been compared without a match.
    return null;
  }
  
  /**
   * Builds a fresh list of the names of every entry whose sourceId is exactly "STALKER_SESSION",
   * in catalogue order. With the entries in the static block, this gives 35 ids: the 31 set-top
   * box entries added first, then the four entries whose names end in _STALKER. Each call repeats
   * the full scan and allocates a new list, so nothing is cached between calls.
   */
  public static List stalkerProfileIds() {
    // A new local list per call, so the results of separate calls never share storage.
    ArrayList<String> arrayList = new ArrayList<>();
    // Iteration follows the add order in the static block, which fixes the order of the returned
    // ids.
    for (ChannelEntry channelEntry : (List<ChannelEntry>) profiles) {
      // Exact, case-sensitive comparison against the literal. Entries using "XTREAM_API" or
      // "HTTP_MEDIA" are skipped even when they describe the same device as a matching entry, as
      // with the _XTREAM and _M3U siblings of each _STALKER entry.
      if (channelEntry.sourceId.equals("STALKER_SESSION"))
        arrayList.add(channelEntry.name); 
    } 
    // Wrapping before returning stops callers from adding or removing ids. No other reference to
    // the local list is kept, so the returned contents can't change afterwards.
    return Collections.unmodifiableList(arrayList);
  }
  
  static {
    // Every entry is first collected in this local mutable list, and the shared field is assigned
    // only once the list is complete. As a result, no reader ever sees a half-built catalogue
    // after class initialisation finishes.
    ArrayList<ChannelEntry> arrayList = new ArrayList();
    // Opens the run of 31 set-top box entries that use sourceId "STALKER_SESSION". Each one
    // follows the same pattern. The name and the fourth argument are the same model code, and the
    // third argument is one user-agent-style string with only that code swapped. The fifth
    // argument reads "Model: <code>; Link: Ethernet", and the flag is true. These are the only
    // entries with a non-empty fifth argument. A new model added in this pattern appears in
    // stalkerProfileIds with no other change.
    arrayList.add(new ChannelEntry("MAG200", "MAG200 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3", "MAG200", "Model: MAG200; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG250", "MAG250 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG250 stbapp ver: 2 rev: 250 Safari/533.3", "MAG250", "Model: MAG250; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG254", "MAG254 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG254 stbapp ver: 2 rev: 250 Safari/533.3", "MAG254", "Model: MAG254; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG256", "MAG256 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG256 stbapp ver: 2 rev: 250 Safari/533.3", "MAG256", "Model: MAG256; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG257", "MAG257 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG257 stbapp ver: 2 rev: 250 Safari/533.3", "MAG257", "Model: MAG257; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG270", "MAG270 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG270 stbapp ver: 2 rev: 250 Safari/533.3", "MAG270", "Model: MAG270; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG275", "MAG275 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG275 stbapp ver: 2 rev: 250 Safari/533.3", "MAG275", "Model: MAG275; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG322", "MAG322 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG322 stbapp ver: 2 rev: 250 Safari/533.3", "MAG322", "Model: MAG322; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG323", "MAG323 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG323 stbapp ver: 2 rev: 250 Safari/533.3", "MAG323", "Model: MAG323; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG324", "MAG324 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG324 stbapp ver: 2 rev: 250 Safari/533.3", "MAG324", "Model: MAG324; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG325", "MAG325 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG325 stbapp ver: 2 rev: 250 Safari/533.3", "MAG325", "Model: MAG325; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG349", "MAG349 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG349 stbapp ver: 2 rev: 250 Safari/533.3", "MAG349", "Model: MAG349; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG350", "MAG350 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG350 stbapp ver: 2 rev: 250 Safari/533.3", "MAG350", "Model: MAG350; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG351", "MAG351 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG351 stbapp ver: 2 rev: 250 Safari/533.3", "MAG351", "Model: MAG351; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG352", "MAG352 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG352 stbapp ver: 2 rev: 250 Safari/533.3", "MAG352", "Model: MAG352; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG420", "MAG420 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG420 stbapp ver: 2 rev: 250 Safari/533.3", "MAG420", "Model: MAG420; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG424", "MAG424 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG424 stbapp ver: 2 rev: 250 Safari/533.3", "MAG424", "Model: MAG424; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG424W3", "MAG424W3 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG424W3 stbapp ver: 2 rev: 250 Safari/533.3", "MAG424W3", "Model: MAG424W3; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG425A", "MAG425A • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG425A stbapp ver: 2 rev: 250 Safari/533.3", "MAG425A", "Model: MAG425A; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG500A", "MAG500A • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG500A stbapp ver: 2 rev: 250 Safari/533.3", "MAG500A", "Model: MAG500A; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG520", "MAG520 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG520 stbapp ver: 2 rev: 250 Safari/533.3", "MAG520", "Model: MAG520; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG520W3", "MAG520W3 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG520W3 stbapp ver: 2 rev: 250 Safari/533.3", "MAG520W3", "Model: MAG520W3; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG522", "MAG522 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG522 stbapp ver: 2 rev: 250 Safari/533.3", "MAG522", "Model: MAG522; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG522W1", "MAG522W1 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG522W1 stbapp ver: 2 rev: 250 Safari/533.3", "MAG522W1", "Model: MAG522W1; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG524", "MAG524 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG524 stbapp ver: 2 rev: 250 Safari/533.3", "MAG524", "Model: MAG524; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG524W3", "MAG524W3 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG524W3 stbapp ver: 2 rev: 250 Safari/533.3", "MAG524W3", "Model: MAG524W3; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG540", "MAG540 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG540 stbapp ver: 2 rev: 250 Safari/533.3", "MAG540", "Model: MAG540; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG540W3", "MAG540W3 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG540W3 stbapp ver: 2 rev: 250 Safari/533.3", "MAG540W3", "Model: MAG540W3; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG544", "MAG544 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG544 stbapp ver: 2 rev: 250 Safari/533.3", "MAG544", "Model: MAG544; Link: Ethernet", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("MAG544W3", "MAG544W3 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG544W3 stbapp ver: 2 rev: 250 Safari/533.3", "MAG544W3", "Model: MAG544W3; Link: Ethernet", "STALKER_SESSION", true));
    // Closes the set-top box run. Every entry from the first one down to here is returned by
    // stalkerProfileIds, in this order, ahead of the four _STALKER entries further down.
    arrayList.add(new ChannelEntry("MAG550", "MAG550 • Stalker / Ministra", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG550 stbapp ver: 2 rev: 250 Safari/533.3", "MAG550", "Model: MAG550; Link: Ethernet", "STALKER_SESSION", true));
    // Starts the twenty entries with the ANDROID_ prefix, each using "HTTP_MEDIA", an empty fifth
    // argument and a true flag. The third argument keeps one fixed template and swaps only the
    // device label, which is repeated as the fourth argument. For example, ANDROID_ANDROID_TV
    // carries "Android TV" in both places.
    arrayList.add(new ChannelEntry("ANDROID_ANDROID_TV", "Android TV • Android template", "Mozilla/5.0 (Linux; Android 12; Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Android TV", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_GOOGLE_TV", "Google TV • Android template", "Mozilla/5.0 (Linux; Android 12; Google TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Google TV", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_BRAVIA4K", "BRAVIA4K • Android template", "Mozilla/5.0 (Linux; Android 12; BRAVIA4K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "BRAVIA4K", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_SHIELD_ANDROID_TV", "SHIELD Android TV • Android template", "Mozilla/5.0 (Linux; Android 12; SHIELD Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "SHIELD Android TV", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_MIBOX4", "MiBOX4 • Android template", "Mozilla/5.0 (Linux; Android 12; MiBOX4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "MiBOX4", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_CHROMECAST", "Chromecast • Android template", "Mozilla/5.0 (Linux; Android 12; Chromecast) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Chromecast", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_NEXUS_PLAYER", "Nexus Player • Android template", "Mozilla/5.0 (Linux; Android 12; Nexus Player) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Nexus Player", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_ONN_4K_STREAMING_BOX", "onn 4K Streaming Box • Android template", "Mozilla/5.0 (Linux; Android 12; onn 4K Streaming Box) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "onn 4K Streaming Box", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_PHILIPS_ANDROID_TV", "Philips Android TV • Android template", "Mozilla/5.0 (Linux; Android 12; Philips Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Philips Android TV", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_TCL_ANDROID_TV", "TCL Android TV • Android template", "Mozilla/5.0 (Linux; Android 12; TCL Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "TCL Android TV", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_HISENSE_ANDROID_TV", "Hisense Android TV • Android template", "Mozilla/5.0 (Linux; Android 12; Hisense Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Hisense Android TV", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_NOKIA_STREAMING_BOX", "Nokia Streaming Box • Android template", "Mozilla/5.0 (Linux; Android 12; Nokia Streaming Box) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Nokia Streaming Box", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_FORMULER", "Formuler • Android template", "Mozilla/5.0 (Linux; Android 12; Formuler) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_BUZZTV", "BuzzTV • Android template", "Mozilla/5.0 (Linux; Android 12; BuzzTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "BuzzTV", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_MINIX", "MINIX • Android template", "Mozilla/5.0 (Linux; Android 12; MINIX) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "MINIX", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_UGOOS", "Ugoos • Android template", "Mozilla/5.0 (Linux; Android 12; Ugoos) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Ugoos", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_MECOOL", "Mecool • Android template", "Mozilla/5.0 (Linux; Android 12; Mecool) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Mecool", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_ROCKTEK", "RockTek • Android template", "Mozilla/5.0 (Linux; Android 12; RockTek) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "RockTek", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_DUNE_HD", "Dune HD • Android template", "Mozilla/5.0 (Linux; Android 12; Dune HD) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Dune HD", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("ANDROID_HOMATICS", "Homatics • Android template", "Mozilla/5.0 (Linux; Android 12; Homatics) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Homatics", "", "HTTP_MEDIA", true));
    // Starts the twelve FIRE_ entries. Unlike the ANDROID_ group, the Android version inside the
    // user-agent-style string differs between entries. The code after the prefix is repeated as
    // the fourth argument, and all of them use "HTTP_MEDIA" with a true flag.
    arrayList.add(new ChannelEntry("FIRE_AFTB", "AFTB • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 4.2.2; AFTB) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTB", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTM", "AFTM • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 5.1.1; AFTM) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTM", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTT", "AFTT • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 5.1.1; AFTT) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTT", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTS", "AFTS • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 5.1.1; AFTS) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTS", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTMM", "AFTMM • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 7.1.2; AFTMM) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTMM", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTSS", "AFTSS • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 9; AFTSS) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTSS", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTSSS", "AFTSSS • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 9; AFTSSS) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTSSS", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTKA", "AFTKA • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 9; AFTKA) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTKA", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTKRT", "AFTKRT • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 11; AFTKRT) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTKRT", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTKRTS", "AFTKRTS • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 11; AFTKRTS) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTKRTS", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FIRE_AFTGAZL", "AFTGAZL • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 11; AFTGAZL) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTGAZL", "", "HTTP_MEDIA", true));
    // Its Android version is lower than the entries just above it, so this group isn't sorted by
    // version. Order here comes from insertion alone.
    arrayList.add(new ChannelEntry("FIRE_AFTMA", "AFTMA • Amazon Fire TV template", "Mozilla/5.0 (Linux; Android 9; AFTMA) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "AFTMA", "", "HTTP_MEDIA", true));
    // Starts a run of seven entries sharing one name prefix, followed by eight sharing another.
    // These are the first entries whose flag is false. Within each run the fourth argument is one
    // shared label, so it can't tell entries apart. Only the name, display text and
    // user-agent-style string differ, and the version in the name matches the one in the display
    // text.
    arrayList.add(new ChannelEntry("TIZEN_10.0", "Samsung TV • Tizen 10.0", "Mozilla/5.0 (SMART-TV; LINUX; Tizen 10.0) AppleWebKit/537.36 (KHTML, like Gecko) 130.0.6723.116/10.0 TV Safari/537.36", "Samsung Tizen", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("TIZEN_9.0", "Samsung TV • Tizen 9.0", "Mozilla/5.0 (SMART-TV; LINUX; Tizen 9.0) AppleWebKit/537.36 (KHTML, like Gecko) 120.0.6099.5/9.0 TV Safari/537.36", "Samsung Tizen", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("TIZEN_8.0", "Samsung TV • Tizen 8.0", "Mozilla/5.0 (SMART-TV; LINUX; Tizen 8.0) AppleWebKit/537.36 (KHTML, like Gecko) 108.0.5359.1/8.0 TV Safari/537.36", "Samsung Tizen", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("TIZEN_7.0", "Samsung TV • Tizen 7.0", "Mozilla/5.0 (SMART-TV; LINUX; Tizen 7.0) AppleWebKit/537.36 (KHTML, like Gecko) 94.0.4606.31/7.0 TV Safari/537.36", "Samsung Tizen", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("TIZEN_6.5", "Samsung TV • Tizen 6.5", "Mozilla/5.0 (SMART-TV; LINUX; Tizen 6.5) AppleWebKit/537.36 (KHTML, like Gecko) 85.0.4183.93/6.5 TV Safari/537.36", "Samsung Tizen", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("TIZEN_6.0", "Samsung TV • Tizen 6.0", "Mozilla/5.0 (SMART-TV; LINUX; Tizen 6.0) AppleWebKit/537.36 (KHTML, like Gecko) 76.0.3809.146/6.0 TV Safari/537.36", "Samsung Tizen", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("TIZEN_5.5", "Samsung TV • Tizen 5.5", "Mozilla/5.0 (SMART-TV; LINUX; Tizen 5.5) AppleWebKit/537.36 (KHTML, like Gecko) 69.0.3497.106.1/5.5 TV Safari/537.36", "Samsung Tizen", "", "HTTP_MEDIA", false));
    // In the second smart-TV run, every entry gives the same fourth argument and a false flag. The
    // numbers at the end of the names descend from 26 to 4, and the same number appears in the
    // display text.
    arrayList.add(new ChannelEntry("WEBOS_26", "LG TV • webOS 26", "Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.6834.207 Safari/537.36 WebAppManager", "LG webOS", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("WEBOS_25", "LG TV • webOS 25", "Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.270 Safari/537.36 WebAppManager", "LG webOS", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("WEBOS_24", "LG TV • webOS 24", "Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.5359.211 Safari/537.36 WebAppManager", "LG webOS", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("WEBOS_23", "LG TV • webOS 23", "Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/94.0.4606.128 Safari/537.36 WebAppManager", "LG webOS", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("WEBOS_22", "LG TV • webOS 22", "Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36 WebAppManager", "LG webOS", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("WEBOS_6", "LG TV • webOS 6", "Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.79 Safari/537.36 WebAppManager", "LG webOS", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("WEBOS_5", "LG TV • webOS 5", "Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Safari/537.36 WebAppManager", "LG webOS", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("WEBOS_4", "LG TV • webOS 4", "Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.34 Safari/537.36 WebAppManager", "LG webOS", "", "HTTP_MEDIA", false));
    // Seven player-style entries with sourceId "HTTP_MEDIA", empty fourth and fifth arguments and
    // a false flag. Their user-agent-style strings are short name/version tokens rather than
    // browser strings. The display text is the name followed by a shared suffix.
    arrayList.add(new ChannelEntry("VLC", "VLC • HTTP media", "VLC/3.0.20 LibVLC/3.0.20", "", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("LAVF", "LAVF • HTTP media", "Lavf/60.16.100", "", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("KODI", "KODI • HTTP media", "Kodi/21.0", "", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("EXOPLAYER", "EXOPLAYER • HTTP media", "ExoPlayerLib/2.19.1", "", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("TIVIMATE", "TIVIMATE • HTTP media", "TiviMate/5.0.4 (Linux; Android 12)", "", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("SMARTERS", "SMARTERS • HTTP media", "IPTV Smarters/3.1.4 (Linux;Android 10) ExoPlayerLib/2.11.4", "", "", "HTTP_MEDIA", false));
    arrayList.add(new ChannelEntry("OKHTTP", "OKHTTP • HTTP media", "okhttp/4.9.3", "", "", "HTTP_MEDIA", false));
    // Starts the 25 LEGACY_ entries, all with "HTTP_MEDIA", a true flag and empty fourth and fifth
    // arguments. Several describe the same model as an earlier set-top box entry. Because their
    // sourceId isn't "STALKER_SESSION", stalkerProfileIds leaves them out, and their distinct
    // names keep findProfile from confusing them with the earlier entries.
    arrayList.add(new ChannelEntry("LEGACY_MAG200", "MAG200 • existing profile", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2721 Mobile Safari/533.3", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_MAG254", "MAG254 • existing profile", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/537.36 (KHTML, like Gecko) MAG254 stbapp ver: 8 rev: 254 Safari/537.36", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_MAG322", "MAG322 • existing profile", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG322 stbapp/5.2.0 Mobile Safari/533.3", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_MAG424W3", "MAG424W3 • existing profile", "Mozilla/5.0 (Linux; Android 9; MAG424W3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_MAG425A", "MAG425A • existing profile", "Mozilla/5.0 (Linux; Android 12; MAG425A) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Safari/537.36", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_MAG540", "MAG540 • existing profile", "Mozilla/5.0 (Linux; Android 12; MAG540) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.6129.112 Safari/537.36", "", "", "HTTP_MEDIA", true));
    // Some legacy strings, starting here, use a runtime-and-build form rather than a browser form.
    // In every legacy entry, the display text repeats the name without its LEGACY_ prefix.
    arrayList.add(new ChannelEntry("LEGACY_ANDROID_TV_11", "ANDROID_TV_11 • existing profile", "Dalvik/2.1.0 (Linux; U; Android 11; Smart TV Build/RP1A.200720.011)", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_GOOGLE_TV_12", "GOOGLE_TV_12 • existing profile", "Dalvik/2.1.0 (Linux; U; Android 12; Google TV 4K Build/SP2A.220505.002)", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_BRAVIA_10", "BRAVIA_10 • existing profile", "Dalvik/2.1.0 (Linux; U; Android 10; BRAVIA4K Build/QP1A.190711.020)", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_SAMSUNG_ANDROID_12", "SAMSUNG_ANDROID_12 • existing profile", "Dalvik/2.1.0 (Linux; U; Android 12; SM-G998B Build/SP1A.210812.016)", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_SAMSUNG_ANDROID_8", "SAMSUNG_ANDROID_8 • existing profile", "Dalvik/2.1.0 (Linux; U; Android 8.1.0; SM-N960N Build/M1AJQ)", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_TIVIMATE_4", "TIVIMATE_4 • existing profile", "TiviMate/4.2.0 (Linux; Android 11; SM-G975F)", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_IPTV_PRO", "IPTV_PRO • existing profile", "Mozilla/5.0 (Linux; Android 16; samsung SM-S921B Build/BP2A.250605.031.A3) IPTV Pro/9.1.14", "", "", "HTTP_MEDIA", true));
    // This older player token sits under a LEGACY_ name. It is a separate entry from the
    // unprefixed one added earlier with a false flag, and findProfile returns whichever of the two
    // names is asked for.
    arrayList.add(new ChannelEntry("LEGACY_VLC_3016", "VLC_3016 • existing profile", "VLC/3.0.16 LibVLC/3.0.16", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_LAVF_5783100", "LAVF_5783100 • existing profile", "Lavf/57.83.100", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_WEBOS", "WEBOS • existing profile", "Mozilla/5.0 (Web0S; Linux/SmartTV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.79 Safari/537.36", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_CHROME_ANDROID_TV", "CHROME_ANDROID_TV • existing profile", "Mozilla/5.0 (Linux; Android TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.0.0 Safari/537.36", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_CHROME_WINDOWS", "CHROME_WINDOWS • existing profile", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/151.0.0.0 Safari/537.36", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_FIREFOX_WINDOWS", "FIREFOX_WINDOWS • existing profile", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:101.0) Gecko/20100101 Firefox/101.0", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_ANDROID_TV_12", "ANDROID_TV_12 • existing profile", "Dalvik/2.1.0 (Linux; U; Android 12; Smart TV Build/SP2A.220505.002)", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_SMART_TV_CHROME_12", "SMART_TV_CHROME_12 • existing profile", "Mozilla/5.0 (Linux; Android 12; Smart TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_CHROME_LINUX", "CHROME_LINUX • existing profile", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/151.0.0.0 Safari/537.36", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_CHROME_MAC", "CHROME_MAC • existing profile", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/151.0.0.0 Safari/537.36", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_FIREFOX_WINDOWS_142", "FIREFOX_WINDOWS_142 • existing profile", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:142.0) Gecko/20100101 Firefox/142.0", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("LEGACY_FIREFOX_MAC_142", "FIREFOX_MAC_142 • existing profile", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.15; rv:142.0) Gecko/20100101 Firefox/142.0", "", "", "HTTP_MEDIA", true));
    // Starts twelve compatibility entries, arranged as four device models with three entries each
    // in the fixed order _STALKER, _XTREAM, _M3U. Within a triple, the third and fourth arguments
    // are identical, and the display text differs only by its protocol word. The sourceId values
    // differ: "STALKER_SESSION", "XTREAM_API" and "HTTP_MEDIA".
    arrayList.add(new ChannelEntry("FORMULER_MOL1_STALKER", "Formuler MYTVOnline 1 STALKER (compatibility template)", "Mozilla/5.0 (Linux; Android 7; Formuler Z7+) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z7+", "", "STALKER_SESSION", true));
    // One of only four entries using "XTREAM_API". No method here filters by that value, so these
    // entries are reached only through findProfile or by reading profiles directly.
    arrayList.add(new ChannelEntry("FORMULER_MOL1_XTREAM", "Formuler MYTVOnline 1 XTREAM (compatibility template)", "Mozilla/5.0 (Linux; Android 7; Formuler Z7+) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z7+", "", "XTREAM_API", true));
    // The _M3U member of each triple maps to "HTTP_MEDIA" rather than to a value of its own, so it
    // joins the general HTTP entries.
    arrayList.add(new ChannelEntry("FORMULER_MOL1_M3U", "Formuler MYTVOnline 1 M3U (compatibility template)", "Mozilla/5.0 (Linux; Android 7; Formuler Z7+) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z7+", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FORMULER_MOL2_STALKER", "Formuler MYTVOnline 2 STALKER (compatibility template)", "Mozilla/5.0 (Linux; Android 7; Formuler Z8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z8", "", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("FORMULER_MOL2_XTREAM", "Formuler MYTVOnline 2 XTREAM (compatibility template)", "Mozilla/5.0 (Linux; Android 7; Formuler Z8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z8", "", "XTREAM_API", true));
    arrayList.add(new ChannelEntry("FORMULER_MOL2_M3U", "Formuler MYTVOnline 2 M3U (compatibility template)", "Mozilla/5.0 (Linux; Android 7; Formuler Z8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z8", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("FORMULER_MOL3_STALKER", "Formuler MYTVOnline 3 STALKER (compatibility template)", "Mozilla/5.0 (Linux; Android 11; Formuler Z11 Pro Max) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z11 Pro Max", "", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("FORMULER_MOL3_XTREAM", "Formuler MYTVOnline 3 XTREAM (compatibility template)", "Mozilla/5.0 (Linux; Android 11; Formuler Z11 Pro Max) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z11 Pro Max", "", "XTREAM_API", true));
    arrayList.add(new ChannelEntry("FORMULER_MOL3_M3U", "Formuler MYTVOnline 3 M3U (compatibility template)", "Mozilla/5.0 (Linux; Android 11; Formuler Z11 Pro Max) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z11 Pro Max", "", "HTTP_MEDIA", true));
    // The last triple supplies the fourth and final _STALKER id, which therefore comes last in the
    // list stalkerProfileIds returns.
    arrayList.add(new ChannelEntry("FORMULER_MOL4_STALKER", "Formuler MYTVOnline 4 STALKER (compatibility template)", "Mozilla/5.0 (Linux; Android 12; Formuler Z12 Ultra) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z12 Ultra", "", "STALKER_SESSION", true));
    arrayList.add(new ChannelEntry("FORMULER_MOL4_XTREAM", "Formuler MYTVOnline 4 XTREAM (compatibility template)", "Mozilla/5.0 (Linux; Android 12; Formuler Z12 Ultra) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z12 Ultra", "", "XTREAM_API", true));
    arrayList.add(new ChannelEntry("FORMULER_MOL4_M3U", "Formuler MYTVOnline 4 M3U (compatibility template)", "Mozilla/5.0 (Linux; Android 12; Formuler Z12 Ultra) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36", "Formuler Z12 Ultra", "", "HTTP_MEDIA", true));
    // The last two entries use "HTTP_MEDIA" with a true flag and empty fourth and fifth arguments.
    // Their display text doesn't follow the name-plus-suffix pattern, so it can't be derived from
    // the name.
    arrayList.add(new ChannelEntry("ALLERIX_HTTP", "Gold Groups HTTP / Media3", "AlleRixPE/5.1.4 (Android; Media3/1.6.1)", "", "", "HTTP_MEDIA", true));
    arrayList.add(new ChannelEntry("MPLAYER_HTTP", "MPlayer HTTP compatibility headers", "MPlayer", "", "", "HTTP_MEDIA", true));
    // Publishes the catalogue with its 124 entries in add order. The wrapper reads through to
    // arrayList rather than copying it. arrayList stays fixed because no reference to it survives
    // this block. New entries belong above this line, since profiles itself rejects every change.
    profiles = Collections.unmodifiableList(arrayList);
  }
}
