package dav.jes;

import android.support.annotation.NonNull;

import dav.utils.RandomUtils;
import dav.utils.ReflectUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for an API interface: every call returns randomly filled data of the method's return
 * type, ignoring the arguments.
 */
@SuppressWarnings("unchecked")
public class ApiDebug {
    /**
     * Types whose random instance is being built by this call, shared with the threads that fill
     * its fields, so that a field of such a type ends the recursion with null instead of building
     * the type again.
     */
    private static final ThreadLocal<Set<Class<?>>> RESOLVING = new InheritableThreadLocal<Set<Class<?>>>() {
        @Override
        protected Set<Class<?>> initialValue() {
            return new HashSet<>();
        }
    };

    /**
     * Random values by type, for fields and array elements.
     */
    private static final ReflectUtils.PrimitiveTypeCases<Object> RANDOM_VALUES = new ReflectUtils.PrimitiveTypeCases<Object>() {
        @Override
        public String isString(Object object) throws Exception {
            return RandomUtils.getRandomString(RandomUtils.getRandomInt(4, 30));
        }

        @Override
        public boolean isBoolean(Object object) throws Exception {
            return RandomUtils.getRandomBoolean();
        }

        @Override
        public int isInt(Object object) throws Exception {
            return RandomUtils.getRandomInt(4, 420);
        }

        @Override
        public double isDouble(Object object) throws Exception {
            return RandomUtils.getRandomDouble(4, 420);
        }

        @Override
        public long isLong(Object object) throws Exception {
            return RandomUtils.getRandomLong(4, 420);
        }

        @Override
        public float isFloat(Object object) throws Exception {
            // Narrower types come from the wider generators by a cast,
            // e.g. isInt giving 300 makes isByte 44 and isChar the
            // character with code 300.
            return (float) isDouble(object);
        }

        @Override
        public short isShort(Object object) throws Exception {
            return (short) isInt(object);
        }

        @Override
        public byte isByte(Object object) throws Exception {
            return (byte) isInt(object);
        }

        @Override
        public char isChar(Object object) throws Exception {
            return (char) isInt(object);
        }

        @Override
        public void isVoid(Object object) throws Exception {
        }

        @Override
        public Object isClass(Object object, Class<?> type) throws Exception {
            // Fields of class types recurse; a type already being built
            // ends the recursion with null.
            return resolveRandom(type);
        }

        @Override
        public Object errorOccurred(Object object, Exception error) {
            return null;
        }
    };

    public static <T> T init(@NonNull Class<T> jes) {
        // Proxy accepts only interfaces, so jes must be one.
        return (T) Proxy.newProxyInstance(jes.getClassLoader(), new Class<?>[]{jes}, new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] args) throws Throwable {
                RESOLVING.get().clear();
                return resolveRandom(method.getReturnType());
            }
        });
    }

    private static Object resolveRandom(Class<?> type) throws Exception {
        Object obj;
        // Arrays get a length from getRandomInt(0, 7) and recursively filled elements; those of
        // a primitive array such as int[] are random values of that type.
        if (type.isArray()) {
            Class<?> componentType = type.getComponentType();
            Object array = Array.newInstance(componentType
                    , RandomUtils.getRandomInt(0, 7));
            for (int i = 0; i < Array.getLength(array); i++) {
                Array.set(array, i, componentType.isPrimitive() ? ReflectUtils.switchReturnType(null, componentType, RANDOM_VALUES) : resolveRandom(componentType));
            }
            obj = array;
        } else if (!RESOLVING.get().add(type)) {
            obj = null;
        } else {
            final ReflectUtils rInstance = new ReflectUtils(null, type).instantiate();
            List<String> fields = rInstance.getFields();
            for (final String fieldName : fields) {
                final Field field = rInstance.getField(fieldName);
                // Only public or static fields are filled; others keep whatever instantiate left
                // in them.
                if (Modifier.isPublic(field.getModifiers())
                        || Modifier.isStatic(field.getModifiers())) {
                    // Each field is filled on its own thread, joined before the next, so the
                    // object is returned with its fields set.
                    Thread filler = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            rInstance.set(fieldName, ReflectUtils.switchReturnType(null, field.getType(), RANDOM_VALUES));
                        }
                    });
                    filler.start();
                    filler.join();
                }
            }
            obj = rInstance.baseObj;
            RESOLVING.get().remove(type);
        }

        return obj;
    }
}
