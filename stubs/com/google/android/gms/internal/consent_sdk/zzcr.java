// Stand-in for UMP's internal consent-form request record (com.google.android.gms.internal.consent_sdk.zzcr):
// i holds the queue of the times (ms) at which a consent form was asked for.
package com.google.android.gms.internal.consent_sdk;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public final class zzcr {
    public final AtomicReference<Queue<Long>> i = new AtomicReference<>(new ConcurrentLinkedQueue<>());
}
