// Stand-in for Media3's SequenceableLoader (androidx.media3.exoplayer.source.SequenceableLoader), imported here
// as source.EpgLoader; same type as app.source.EpgLoader.
package source;

public interface EpgLoader extends app.source.EpgLoader {
}
