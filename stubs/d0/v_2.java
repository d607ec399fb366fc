// Stand-in for Media3's SubtitleParser.Factory (androidx.media3.extractor.text.SubtitleParser.Factory), referenced
// here as d0.v_2: the option passed to a MediaSource.Factory (k0.B_2.c) and kept by k0.q_2 as c; b = supportsFormat,
// e = create.
package d0;

public interface v_2 {
    boolean b(L.q_2 format);

    subtitle.CueParser e(L.q_2 format);
}
