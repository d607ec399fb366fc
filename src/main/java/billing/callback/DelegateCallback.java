/*
 * Forwards a result Bundle delivered through L2 to one of two listener types, chosen by the
 * constructor used: billing choice info (kind 0) or billing config (kind 1). Each branch handles
 * three cases. A null bundle is logged and answered with q_2.h. Otherwise r_2.a derives a
 * BillingResult from the bundle, and only response code 0 triggers parsing the "RESPONSE_DATA"
 * bytes into the payload. Parse failures are logged and answered with q_2.h and a null payload,
 * and non-zero codes pass the derived result with a null payload.
 */
package billing.callback;

import android.os.Bundle;

import com.android.billingclient.api.BillingChoiceInfo;
import com.android.billingclient.api.BillingChoiceInfoResponseListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.r_2;
import com.android.billingclient.api.zzdc;
import com.google.android.gms.internal.play_billing.zzab;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzea;
import com.google.android.gms.internal.play_billing.zzed;
import com.google.android.gms.internal.play_billing.zzjs;

import java.util.Objects;

import logging.BillingLogger;
import app.ui.Preconditions;

public final class DelegateCallback extends zzab {

    /**
     * Typed as Object because it holds either listener type; L2 casts it according to kind.
     */
    public final Object listener;
    public final BillingLogger logger;
    /**
     * Passed unchanged with every log and r_2.a call, so all records for one callback carry the
     * same id.
     */
    public final int requestId;
    /** 0 for a billing choice info listener, 1 for a billing config listener. */
    public final int kind;

    public DelegateCallback(BillingChoiceInfoResponseListener listener, BillingLogger logger, int requestId) {
        super();
        // Kind 0 routes L2 to the choice-info branch.
        kind = 0;

        this.listener = listener;
        this.logger = logger;
        this.requestId = requestId;
    }

    public DelegateCallback(BillingConfigResponseListener listener, BillingLogger logger, int requestId) {
        super();
        // Kind 1 routes L2 to the config branch.
        kind = 1;

        // requireNonNull throws NullPointerException here for a null config listener, so that
        // failure surfaces at construction.
        this.listener = Objects.requireNonNull(listener);
        this.logger = logger;
        this.requestId = requestId;
    }

    @Override
    public void L2(Bundle bundle) {
        // Any kind other than 0 falls to the default branch, so only 0 selects choice-info
        // handling.
        switch (kind) {
            case 0:
                var choiceListener = (BillingChoiceInfoResponseListener) this.listener;
                var choiceRequestId = this.requestId;
                var choiceLogger = this.logger;

                // With no bundle there is nothing to parse, so the error is logged with the
                // request id and the listener still receives q_2.h and null info.
                if (bundle == null) {
                    Preconditions.logError(
                            zzjs.NULL_BUNDLE_FROM_DELEGATE_TO_BACKEND_SERVICE_CALL,
                            q_2.h,
                            choiceLogger,
                            40,
                            choiceRequestId);

                    choiceListener.onBillingChoiceInfoResponse(
                            q_2.h,
                            null);
                } else {
                    // Derives the BillingResult from the bundle, passing this branch's tag string,
                    // the value 40, the logger and the request id.
                    var choiceResult = r_2.a(
                            bundle,
                            "GetBillingChoiceInfoDelegateToBackendCallback",
                            40,
                            choiceLogger,
                            choiceRequestId);

                    // Only code 0 leads to reading the payload; any other code is handed back as
                    // is with null info.
                    if (choiceResult.getResponseCode() == 0) {
                        BillingChoiceInfo info;
                        try {
                            byte[] responseData;
                            var rawData = bundle.getByteArray("RESPONSE_DATA");
                            // A missing byte array is turned into an exception so the catch below
                            // treats it exactly like undecodable data.
                            if (rawData == null) {
                                var missingData = new IllegalArgumentException("Response data is null");
                                throw missingData;
                            }

                            responseData = rawData;
                            // zzea.u decodes the bytes, and its v() and w() values become the two
                            // BillingChoiceInfo fields.
                            var response = zzea
                                    .u(responseData);

                            info = new BillingChoiceInfo(
                                    response.v(),
                                    response.w());
                        } catch (Exception e) {
                            zzc.i("GetBillingChoiceInfoDelegateToBackendCallback");

                            // zzdc.zza(e) supplies the extra message logged with the decoding
                            // error.
                            Preconditions.logErrorWithMessage(
                                    zzjs.ERROR_DECODING_DELEGATE_TO_BACKEND_RESPONSE_DATA,
                                    q_2.h,
                                    choiceLogger,
                                    40,
                                    choiceRequestId,
                                    zzdc.zza(e));

                            choiceListener.onBillingChoiceInfoResponse(
                                    q_2.h,
                                    null);
                            // Returning here keeps the listener from also receiving the success
                            // call below, so it is notified once.
                            return;
                        }

                        // On success the listener gets the result derived from the bundle, not
                        // q_2.h.
                        choiceListener.onBillingChoiceInfoResponse(
                                choiceResult,
                                info);
                    }

                    else {
                        choiceListener.onBillingChoiceInfoResponse(
                                choiceResult,
                                null);
                    }
                }

                break;
            default:
                var configRequestId = this.requestId;
                var configLogger = this.logger;

                // Same null-bundle handling as above, but logged with 29 and reported through
                // notifyConfigResponse.
                if (bundle == null) {
                    Preconditions.logError(
                            zzjs.NULL_BUNDLE_FROM_DELEGATE_TO_BACKEND_SERVICE_CALL,
                            q_2.h,
                            configLogger,
                            29,
                            configRequestId);

                    notifyConfigResponse(
                            q_2.h);

                    // The return ends L2 so no parsing is attempted on the missing bundle.
                    return;
                }

                // Same derivation as the choice branch, with this branch's tag and 29 instead of
                // 40.
                var configResult = r_2.a(
                        bundle,
                        "GetBillingConfigDelegateToBackendCallback",
                        29,
                        configLogger,
                        configRequestId);

                if (configResult.getResponseCode() == 0) {
                    BillingConfig config;
                    try {
                        byte[] responseData;
                        var rawData = bundle.getByteArray("RESPONSE_DATA");
                        if (rawData == null) {
                            var missingData = new IllegalArgumentException("Response data is null");
                            throw missingData;
                        }

                        responseData = rawData;
                        var response = zzed
                                .u(responseData);
                        // Only v() of the decoded zzed feeds the config; BillingConfig's second
                        // argument is always 0.
                        var configId = response.v();

                        config = new BillingConfig(
                                configId,
                                0);
                    } catch (Exception e) {
                        zzc.i("GetBillingConfigDelegateToBackendCallback");

                        Preconditions.logErrorWithMessage(
                                zzjs.ERROR_DECODING_DELEGATE_TO_BACKEND_RESPONSE_DATA,
                                q_2.h,
                                configLogger,
                                29,
                                configRequestId,
                                zzdc.zza(e));

                        notifyConfigResponse(
                                q_2.h);
                        // The return skips the success call below, so the listener receives only
                        // the q_2.h error.
                        return;
                    }

                    ((BillingConfigResponseListener) this.listener).onBillingConfigResponse(
                            configResult,
                            config);
                } else {
                    // Non-zero codes go through notifyConfigResponse and get a null config; the
                    // success call just above calls the listener directly, without that null
                    // check.
                    notifyConfigResponse(configResult);
                }
                break;
        }
    }

    /**
     * Delivers billingResult with a null config, but when the listener is null it logs
     * NULL_LISTENER_IN_DELEGATE_TO_BACKEND_CALLBACK with that result, 29 and the request id
     * instead of calling anything.
     */
    public void notifyConfigResponse(BillingResult billingResult) {
        BillingConfigResponseListener configListener = (BillingConfigResponseListener) this.listener;
        if (configListener == null) {
            Preconditions.logError(
                    zzjs.NULL_LISTENER_IN_DELEGATE_TO_BACKEND_CALLBACK,
                    billingResult,
                    this.logger,
                    29,
                    this.requestId);
        } else {
            configListener.onBillingConfigResponse(
                    billingResult,
                    null);
        }
    }

}
