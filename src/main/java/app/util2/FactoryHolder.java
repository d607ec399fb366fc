/*
 * Holds a single shared CsiUrlBuilder_Factory instance in a static field.
 */
package app.util2;

import com.google.android.gms.ads.nonagon.util.logging.csi.CsiUrlBuilder_Factory;

public abstract class FactoryHolder {
    public static final CsiUrlBuilder_Factory factory = new CsiUrlBuilder_Factory();
}
