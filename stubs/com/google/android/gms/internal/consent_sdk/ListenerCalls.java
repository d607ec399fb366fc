// Part of the UMP consent stand-ins (com.google.android.gms.internal.consent_sdk): calls the app's
// consent-form dismissed listener (app.ui.PrivacyConsentHandler.onPrivacyResult, whose parameter
// is the app's FormError type app.consent.ConsentResult). The app's handler implements no SDK
// interface, so it is reached through its single public one-argument method.
package com.google.android.gms.internal.consent_sdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ListenerCalls {
    private ListenerCalls() {
    }

    /**
     * Calls the listener's single public one-argument method with the form error (null when the
     * form was dismissed without error). When the parameter type does not accept zzg, an instance
     * of the parameter type is built from (int code, String message), (String message) or ().
     */
    static void dismissed(Object listener, zzg error) {
        if (listener == null) {
            return;
        }
        Method target = null;
        for (Method m : listener.getClass().getMethods()) {
            if (m.getDeclaringClass() != Object.class && m.getParameterTypes().length == 1) {
                if (target != null) {
                    throw new IllegalArgumentException(listener.getClass().getName() + " has several one-argument methods");
                }
                target = m;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException(listener.getClass().getName() + " has no one-argument method");
        }
        Class<?> type = target.getParameterTypes()[0];
        Object arg = error == null || type.isInstance(error) ? error : adapt(type, error);
        invoke(listener, target, arg);
    }

    private static Object adapt(Class<?> type, zzg error) {
        try {
            Constructor<?> c = type.getConstructor(int.class, String.class);
            return c.newInstance(error.b, error.c);
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            return type.getConstructor(String.class).newInstance(error.c);
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot pass a form error as " + type.getName(), e);
        }
    }

    private static void invoke(Object listener, Method method, Object... args) {
        try {
            method.invoke(listener, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}
