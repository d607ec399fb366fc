// Stand-in for Media3's AuxEffectInfo (androidx.media3.common.AuxEffectInfo), imported here as app.format.AuxEffect.
package app.format;

public class AuxEffect {
    public final int effectId;
    public final float sendLevel;

    public AuxEffect(int effectId, float sendLevel) {
        this.effectId = effectId;
        this.sendLevel = sendLevel;
    }
}
