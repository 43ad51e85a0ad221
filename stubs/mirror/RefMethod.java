package mirror;

import java.lang.reflect.Method;

/**
 * Stand-in for a virtual-app engine's reflection handle on a hidden instance method. of() answers
 * null when the platform lacks the member; call() answers null when the call fails.
 */
public class RefMethod<T> {
    private final Method method;

    private RefMethod(Method method) {
        this.method = method;
    }

    public static <T> RefMethod<T> of(String className, String name, Class<?>... params) {
        Method method = find(className, name, params);
        return method == null ? null : new RefMethod<T>(method);
    }

    static Method find(String className, String name, Class<?>... params) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(name, params);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public T call(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
