package mirror;

import java.lang.reflect.Method;

/**
 * Stand-in for a virtual-app engine's reflection handle on a hidden static method. of() answers
 * null when the platform lacks the member; call() answers null when the call fails.
 */
public class RefStaticMethod<T> {
    private final Method method;

    private RefStaticMethod(Method method) {
        this.method = method;
    }

    public static <T> RefStaticMethod<T> of(String className, String name, Class<?>... params) {
        Method method = RefMethod.find(className, name, params);
        return method == null ? null : new RefStaticMethod<T>(method);
    }

    @SuppressWarnings("unchecked")
    public T call(Object... args) {
        try {
            return (T) method.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
