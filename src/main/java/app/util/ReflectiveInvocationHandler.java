/*
 * Proxy handler that forwards each call to a Delegate instance. The method's declaring class is
 * initialized in the Delegate's loader, and the lookup uses getDeclaredMethod, which finds only
 * methods declared on that class itself, not inherited ones.
 */
package app.util;

import app.core.Delegate;

import java.lang.reflect.InvocationHandler;

public final class ReflectiveInvocationHandler implements InvocationHandler {
    public final Delegate target;

    public ReflectiveInvocationHandler(Delegate target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
        Delegate t = target;
        ClassLoader loader = Delegate.class.getClassLoader();
        try {
            // Resolve the method again through the delegate's class loader and call it there.
            Class<?> clazz = Class.forName(method.getDeclaringClass().getName(), true, loader);
            Class<?>[] paramTypes = method.getParameterTypes();
            java.lang.reflect.Method clsMethod = clazz.getDeclaredMethod(method.getName(), paramTypes);
            return clsMethod.invoke(t, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the target's own exception so callers see it rather than the reflection
            // wrapper.
            throw e.getTargetException();
        } catch (ReflectiveOperationException e) {
            // Lookup or access failures become an unchecked exception that names the method.
            throw new RuntimeException("Reflection failed for method " + method, e);
        }
    }
}
