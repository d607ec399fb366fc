// Stand-in for a Media3 lambda, imported here as app.dispatch.DispatchTask(owner, kind). Kind 2 is the noisy-audio
// receiver's posted task: when the owner's manager (field owner2) still has its receiver registered, the owner's
// listener (field callback, an app.player.TranslateTask) hears onAudioBecomingNoisy. The owner's public fields are
// read by name so this class does not depend on the receiver class. Other kinds do nothing.
package app.dispatch;

public class DispatchTask implements Runnable {
    public final Object owner;
    public final int kind;

    public DispatchTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 2 || owner == null) {
            return;
        }
        Object manager = field("owner2");
        Object callback = field("callback");
        if (manager instanceof segment.TsSegmentWriter && ((segment.TsSegmentWriter) manager).receiverRegistered
                && callback instanceof app.player.TranslateTask) {
            ((app.player.TranslateTask) callback).onAudioBecomingNoisy();
        }
    }

    private Object field(String name) {
        try {
            return owner.getClass().getField(name).get(owner);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
