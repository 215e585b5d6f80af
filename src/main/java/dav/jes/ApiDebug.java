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
import java.util.List;

/**
 * Stands in for an API interface: every call returns randomly filled data of the method's return
 * type, ignoring the arguments.
 */
@SuppressWarnings("unchecked")
public class ApiDebug {
    public static <T> T init(@NonNull Class<T> jes) {
        // Proxy accepts only interfaces, so jes must be one.
        return (T) Proxy.newProxyInstance(jes.getClassLoader(), new Class<?>[]{jes}, new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] args) throws Throwable {
                return resolveRandom(method.getReturnType());
            }
        });
    }

    private static Object resolveRandom(Class<?> type) throws Exception {
        Object obj;
        // Arrays get a length from getRandomInt(0, 7) and recursively filled elements. The
        // Object[] cast holds only for reference component types; an int[] throws
        // ClassCastException.
        if (type.isArray()) {
            Class<?> componentType = type.getComponentType();
            Object[] objs = (Object[]) Array.newInstance(componentType
                    , RandomUtils.getRandomInt(0, 7));
            for (int i = 0; i < objs.length; i++) {
                objs[i] = resolveRandom(componentType);
            }
            obj = objs;
        } else {
            final ReflectUtils rInstance = new ReflectUtils(null, type).instantiate();
            List<String> fields = rInstance.getFields();
            for (String field_name : fields) {
                final Field field = rInstance.getField(field_name);
                final String fieldName = field_name;
                // Only public or static fields are filled; others keep whatever instantiate left
                // in them.
                if (Modifier.isPublic(field.getModifiers())
                        || Modifier.isStatic(field.getModifiers())) {
                    // Each field is filled on its own thread that is never joined, so the object
                    // can be returned before its fields hold random values.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            rInstance.set(fieldName, ReflectUtils.switchReturnType((Object) null, field.getType(), new ReflectUtils.PrimitiveTypeCases<Object>() {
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
                                    // Fields of class types recurse, so recursion ends only where
                                    // a type has no further such fields.
                                    return resolveRandom(type);
                                }

                                @Override
                                public Object errorOccurred(Object object, Exception error) {
                                    return null;
                                }
                            }));
                        }
                    }).start();
                }
            }
            obj = rInstance.baseObj;
        }

        return obj;
    }
}
