// Stand-in for Media3's DefaultAudioSink (androidx.media3.exoplayer.audio.DefaultAudioSink), imported here as
// app.tasks.TranslateTask: the audio sink the renderers factory hands its audio renderers. Nothing is played.
package app.tasks;

public class TranslateTask {
    public TranslateTask() {
    }
}
