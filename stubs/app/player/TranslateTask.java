// Stand-in for Media3's AudioBecomingNoisyManager.EventListener, referenced (same package) as
// app.player.TranslateTask.
package app.player;

public interface TranslateTask {
    void onAudioBecomingNoisy();
}
