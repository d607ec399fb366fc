// Stand-in for a Media3 option value referenced here as Z0.E_2 (app.player.events.DispatchAdapter kind 10
// builds one with 21 and hands it to app.audio.mpeg.OptionsDataSource); it keeps its value.
package Z0;

public class E_2 {
    public final int value;

    public E_2(int value) {
        this.value = value;
    }
}
