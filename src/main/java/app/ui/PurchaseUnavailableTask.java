/*
 * Runnable that updates the purchase screen held by a PurchaseActivityHolder when billing cannot
 * go ahead. Action 0 relabels both product buttons as currently unavailable. Any other action
 * shows a message that the Google Play connection was lost and asks the user to try again. Both
 * paths refresh the button states and do nothing if the activity was destroyed.
 */
package app.ui;

import pe.allerix.iptv.PurchaseActivityV124;
import r2.PurchaseActivityHolder;

public final class PurchaseUnavailableTask implements Runnable {
    public final int action;
    public final PurchaseActivityHolder holder;

    public PurchaseUnavailableTask(PurchaseActivityHolder purchaseActivityHolder, int n) {
        this.action = n;
        this.holder = purchaseActivityHolder;
    }

    @Override
    public final void run() {
        switch (this.action) {
            default: {
                // Each path checks destroyed first, so the views of a destroyed activity are not
                // updated.
                if (((PurchaseActivityV124)this.holder.activity).destroyed) return;
                ((PurchaseActivityV124)this.holder.activity).updateButtonStates();
                ((PurchaseActivityV124)this.holder.activity).showMessage("Veza s Google Playom je prekinuta. Pokušajte ponovno.");
                return;
            }
            case 0:
        }
        if (((PurchaseActivityV124)this.holder.activity).destroyed) return;
        ((PurchaseActivityV124)this.holder.activity).proButton.setText("PRO godišnja — trenutačno nije dostupna");
        ((PurchaseActivityV124)this.holder.activity).unlimitedButton.setText("UNLIMITED doživotna — trenutačno nije dostupna");
        ((PurchaseActivityV124)this.holder.activity).updateButtonStates();
    }
}
