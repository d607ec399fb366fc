// Stand-in for Google datatransport's Priority (com.google.android.datatransport.Priority), shrunk
// to X1.c_2 (app.player.events.DispatchAdapter walks its values()).
package X1;

public enum c_2 {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
