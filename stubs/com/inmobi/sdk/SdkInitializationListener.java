// Stand-in for InMobi's SdkInitializationListener (com.inmobi.sdk.SdkInitializationListener): told
// when initialisation ends, with null on success or the error.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
