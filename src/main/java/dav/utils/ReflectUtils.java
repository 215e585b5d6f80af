package dav.utils;

import android.util.Log;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility for working with the Reflection API
 *
 */
public class ReflectUtils {

    /**
     * The class whose declared members every lookup searches. Members declared only on its
     * superclasses are not found through it.
     */
    public final Class<?> baseClass;

    public final Object baseObj;

    public ReflectUtils(Object baseObj, Class<?> baseClass) {
        this.baseClass = baseClass;
        this.baseObj = baseObj;
    }

    /**
     * A name that can't be loaded throws ClassNotFoundException, so no instance is ever built with
     * a null baseClass.
     */
    public ReflectUtils(Object baseObj, String baseClassName)
            throws ClassNotFoundException {
        this(baseObj, Class.forName(baseClassName));
    }

    /**
     * baseObj must be non-null, because its runtime class becomes baseClass.
     */
    public ReflectUtils(Object baseObj) {
        this(baseObj, baseObj.getClass());
    }

    /**
     * Add the class for inert creation.
     */
    private static abstract class UnsafeAllocator {
        /**
         * Tries three allocation strategies in order and returns the first whose lookups succeed,
         * swallowing each failure. The last resort always throws on use, so create never returns
         * null.
         */
        static UnsafeAllocator create() {
            // try to use sun's Unsafe API
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field f = unsafeClass.getDeclaredField("theUnsafe");
                f.setAccessible(true);
                // theUnsafe is a static field, so the receiver passed to get is null.
                final Object unsafe = f.get(null);
                final Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
                return new UnsafeAllocator() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> T newInstance(Class<T> c) throws Exception {
                        return (T) allocateInstance.invoke(unsafe, c);
                    }
                };
            } catch (Exception ignored) {
            }

            // try to use the hidden ObjectInputStream API
            try {
                final Method newInstance = ObjectInputStream.class.getDeclaredMethod(
                        "newInstance", Class.class, Class.class);
                newInstance.setAccessible(true);
                return new UnsafeAllocator() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> T newInstance(Class<T> c) throws Exception {
                        // Passing Object.class as the second class keeps every constructor
                        // declared by c from running.
                        return (T) newInstance.invoke(null, c, Object.class);
                    }
                };
            } catch (Exception ignored) {
            }

            // try to use ObjectStreamClass#newInstance
            try {
                Method getConstructorId = ObjectStreamClass.class.getDeclaredMethod(
                        "getConstructorId", Class.class);
                getConstructorId.setAccessible(true);
                // The constructor id of Object is looked up once here and reused for every
                // allocation made by this allocator.
                final int constructorId = (Integer) getConstructorId.invoke(null, Object.class);

                final Method newInstance = ObjectStreamClass.class.getDeclaredMethod(
                        "newInstance", Class.class, int.class);
                newInstance.setAccessible(true);
                return new UnsafeAllocator() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public <T> T newInstance(Class<T> c) throws Exception {
                        return (T) newInstance.invoke(null, c, constructorId);
                    }
                };
            } catch (Exception ignored) {
            }

            return new UnsafeAllocator() {
                @Override
                public <T> T newInstance(Class<T> c) {
                    throw new UnsupportedOperationException("Cannot allocate " + c);
                }
            };
        }

        public abstract <T> T newInstance(Class<T> c) throws Exception;
    }

    /**
     * Returns a new instance of <T> without calling @constructor of @clazz.
     * <p/>
     * Field initializers are also ignored.
     * <p/>
     * If the class object can't be init or can't init any instance it will return
     * null.
     *
     * @param clazz class to instantiate object from it.
     * @param <T>         can be anything.
     * @return if cannot instantiate object returns null.
     */
    public static <T> T unsafe(Class<T> clazz) {
        T o = null;
        try {
            // create() runs on each call, so the reflective lookups repeat every time. Any
            // failure, including the fallback's UnsupportedOperationException, yields null.
            o = UnsafeAllocator.create().newInstance(clazz);
        } catch (Exception e) {
        }
        return o;
    }

    /**
     * This method can set or clear the java "final" flag on
     * a field at run time.
     *
     * @param field   the target field for set it as a final / non-final.
     * @param enable determines which one of final assign (true) for final and
     *                remove (false) it from final.
     * @return return if the @field is final.
     */
    public static boolean setFinal(Field field, boolean enable) {
        // The value returned is the final state before any change, not after it.
        boolean isFinal = Modifier.isFinal(field.getModifiers());
        if (isFinal != enable) {
            try {
                // If the runtime has no modifiers field on Field, the exception is swallowed and
                // the flag stays as it was.
                Field modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);
                int modifiers = field.getModifiers();
                // With modifiers 0x11 (public final), clearing gives 0x11 & ~0x10 = 0x01 and
                // setting gives 0x11 | 0x10 = 0x11.
                modifiersField.setInt(field, enable ? modifiers | Modifier.FINAL : modifiers & ~Modifier.FINAL);
            } catch (Exception e) {
                // ignore
            }
        }
        return isFinal;
    }

    /**
     * transfer reference to a instance of @from to another instance of @to
     * through all of declared field of @from
     *
     * @param from object fields values to be migrate
     * @param to object fields will migrate to
     * @param <Q> can be anything
     */
    public static <Q, T extends Q> void migrateFields(T from, Q to) {
        // A null on either side makes this a no-op.
        if (from == null || to == null) {
            return;
        }
        // Only fields declared by the runtime class of from are copied, by reference. A field that
        // can't be read or written is skipped alone, and the others are still copied.
        Field[] fields = from.getClass().getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    Object valueFrom = field.get(from);
                    field.set(to, valueFrom);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * clone object all of the declared field.
     * if the class can't be instantiated through its constructor
     * the object is allocated without calling any constructor.
     *
     * @param object to be clone.
     * @return the cloned object or null if there has been any error.
     */
    public static <T> T clone(T object) {
        T res = null;
        try {
            // Tries the no-arg constructor first. Any failure falls through to allocation without
            // a constructor.
            res = (T) object.getClass().newInstance();
        } catch (Exception ignored) {
        }
        try {
            // A null object makes getClass throw here, so the result is null. If unsafe returns
            // null, migrateFields does nothing and null is returned.
            if (res == null)
                res = (T) ReflectUtils.unsafe(object.getClass());
            migrateFields(object, res);
        } catch (Exception e) {
            // we got error when try to allocate un-safely the object - nothing we can do about it.
            res = null;
        }
        return res;
    }

    /**
     * return instance of a sub-class or null.
     *
     * @param parent   class to get the inner class.
     * @param innerName name of inner class.
     * @return return sub class or null if there is any error.
     */
    public static Class<?> getNestedClass(Class<?> parent, String innerName) {
        Class<?> res = null;

        try {
            // At runtime a nested class is named Outer$Inner. Class.forName resolves it with the
            // class loader of ReflectUtils.
            res = Class.forName(parent.getName() + "$" + innerName);
        } catch (ClassNotFoundException e1) {
            // there is no sub-class in this root class.
        }

        return res;
    }

    /**
     * call the case of @cases matching the class of @generic.
     *
     * @param generic the value handed to the case
     * @param cases   the cases to choose from
     * @return the value returned by the chosen case
     */
    public static <T> Object switchReturnType(T generic, PrimitiveTypeCases<T> cases) {
        // generic must be non-null. Its runtime class is always a reference type, so the primitive
        // cases below are never selected from here, and boxed values reach isClass.
        return switchReturnType(generic, generic.getClass(), cases);
    }

    /**
     * call the case of @cases matching @type.
     *
     * @param generic the value handed to the case
     * @param type    the type that selects the case
     * @param cases   the cases to choose from
     * @return the value returned by the chosen case, null for void
     */
    public static <T> Object switchReturnType(T generic, Class<?> type, PrimitiveTypeCases<T> cases) {
        try {
            // String is checked first. isAssignableFrom also holds for supertypes such as Object
            // or CharSequence, so those types land in the String case too.
            if (type.isAssignableFrom(String.class)) {
                return cases.isString(generic);
            } else if (type.isAssignableFrom(boolean.class)) {
                return cases.isBoolean(generic);
            } else if (type.isAssignableFrom(int.class)) {
                return cases.isInt(generic);
            } else if (type.isAssignableFrom(double.class)) {
                return cases.isDouble(generic);
            } else if (type.isAssignableFrom(long.class)) {
                return cases.isLong(generic);
            } else if (type.isAssignableFrom(float.class)) {
                return cases.isFloat(generic);
            } else if (type.isAssignableFrom(short.class)) {
                return cases.isShort(generic);
            } else if (type.isAssignableFrom(byte.class)) {
                return cases.isByte(generic);
            } else if (type.isAssignableFrom(char.class)) {
                return cases.isChar(generic);
            } else if (type.isAssignableFrom(void.class)) {
                // The void case always returns null, whatever isVoid does.
                cases.isVoid(generic);
                return null;
            } else {
                return cases.isClass(generic, type);
            }
        } catch (Exception e) {
            // An exception thrown by any case, isClass included, is passed to errorOccurred, and
            // its result is returned.
            return cases.errorOccurred(generic, e);
        }
    }

    /**
     * invoke the declared method of @object if it exists.
     *
     * @param object the instance to invoke on
     * @param method name of the method
     * @param params parameters of the method
     * @return true if the method was found and invoked.
     */
    public static <T> boolean invokeIfImplemented(T object, String method, Object... params) {
        try {
            ReflectUtils reflectUtils = new ReflectUtils(object);
            // The method is matched by the runtime classes of params against methods declared by
            // the object's own class. An argument must therefore match the declared parameter type
            // exactly, with primitives seen as their boxes. A null element or a missing method
            // gives false.
            Method found = reflectUtils.getMethod(method, params);
            if (found != null) {
                // An exception thrown by the invoked method is swallowed too, and the call reports
                // false.
                found.invoke(object, params);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Callbacks chosen by the type handled in switchReturnType.
     *
     * @param <T> the type of the value handed to the callbacks.
     */
    public interface PrimitiveTypeCases<T> {
        /**
         * do when the type is boolean.
         *
         * @param t boolean instance
         * @return the expected return value on a boolean type.
         * @throws Exception can be thrown.
         */
        boolean isBoolean(T t) throws Exception;

        /**
         * do when the type is int.
         *
         * @param t int instance
         * @return the expected return value on a int type.
         * @throws Exception can be thrown.
         */
        int isInt(T t) throws Exception;

        /**
         * do when the type is String.
         *
         * @param t String instance
         * @return the expected return value on a String type.
         * @throws Exception can be thrown.
         */
        String isString(T t) throws Exception;

        /**
         * do when the type is double.
         *
         * @param t double instance
         * @return the expected return value on a double type.
         * @throws Exception can be thrown.
         */
        double isDouble(T t) throws Exception;

        /**
         * do when the type is long.
         *
         * @param t long instance
         * @return the expected return value on a long type.
         * @throws Exception can be thrown.
         */
        long isLong(T t) throws Exception;

        /**
         * do when the type is float.
         *
         * @param t float instance
         * @return the expected return value on a float type.
         * @throws Exception can be thrown.
         */
        float isFloat(T t) throws Exception;

        /**
         * do when the type is short.
         *
         * @param t short instance
         * @return the expected return value on a short type.
         * @throws Exception can be thrown.
         */
        short isShort(T t) throws Exception;

        /**
         * do when the type is byte.
         *
         * @param t byte instance
         * @return the expected return value on a byte type.
         * @throws Exception can be thrown.
         */
        byte isByte(T t) throws Exception;

        /**
         * do when the type is char.
         *
         * @param t char instance
         * @return the expected return value on a char type.
         * @throws Exception can be thrown.
         */
        char isChar(T t) throws Exception;

        /**
         * do there and code isn't returning anything.
         * On the context its the void type.
         *
         * @param t instance of @T value
         * @throws Exception can be thrown.
         */
        void isVoid(T t) throws Exception;

        /**
         * do when the type is none of the types above.
         *
         * @param t   instance of @T value
         * @param clazz the type handled
         * @return the expected return value on class type.
         * @throws Exception can be thrown.
         */
        Object isClass(T t, Class<?> clazz) throws Exception;

        /**
         * If the process doesn't return any value and
         * there is any error occurred you can implements procedure here.
         *
         * @param t can be instance of @T value
         * @param e instance of occurred error
         * @return the expected return value on if there has been any error occurred.
         */
        Object errorOccurred(T t, Exception e);
    }

    /**
     * this class contains a instance of special class
     * where edit() method need to be implemented.
     *
     * @param <Q> can be any type
     */
    public static abstract class EditElement<Q> {

        /**
         * contains a instance of special class.
         */
        private final Q obj;

        public EditElement(Q obj) {
            this.obj = obj;
        }

        public EditElement(Instantiable<Q> instantiable) {
            // instantiate() is called once, at construction.
            this.obj = instantiable.instantiate();
        }

        public interface Instantiable<T> {
            /**
             * the instance of the object created will be the
             * main element of this class.
             *
             * @return new instance of the wanted element
             */
            T instantiate();
        }

        /**
         * this class need to be implement after crate the instance in @obj.
         *
         * @param obj the instance of @obj that just(self) created
         */
        public abstract void edit(Q obj);

        /**
         * return the base element after finish execute edit method.
         *
         * @return the instance @obj after edit.
         */
        public Q returnObject() {
            // edit runs on every call, so repeated calls edit the same instance again.
            edit(obj);
            return obj;
        }
    }

    /**
     * Links an interface to a target class: calls on the interface are forwarded
     * by reflection to the declared methods of the target instance with the same
     * name and parameter types.
     * A nested class named ClassReference in the interface gets the values of the
     * target's declared fields with matching names.
     *
     * @see InternalInstanceLink
     */
    public static abstract class InternalMethodImpl {

        public interface InternalInstanceLink<T> {

            /**
             * get the class of the object target.
             *
             * @return the instance
             */
            Class<T> getOriginalClass();

            /**
             * get the instance of the object target.
             *
             * @return the returned value
             */
            T getOriginalInstance();

            /**
             * get the instance of the class that references to @clazz
             *
             * @param clazz wanted class instance
             * @param <C>   of desired type
             * @return the instance of the desired class or null if not exists or there is
             * any error occurred (look log for more info).
             */
            <C> C getClassReference(Class<C> clazz);
        }

        /**
         * create a proxy of @internalInterface whose calls are forwarded to @targetInstance.
         */
        public static <Q, T extends InternalInstanceLink<Q>> T linkInterface(
                final Class<T> internalInterface, final Class<Q> clazz, final Object targetInstance) {
            // Forwarded calls resolve only against methods declared directly by clazz, invoked on
            // targetInstance.
            final ReflectUtils targetReflect = new ReflectUtils(targetInstance, clazz);

            // The nested ClassReference type needs a no-arg constructor that newInstance can call,
            // or no reference object is built.
            Class<?> classReferenceClass = getNestedClass(internalInterface, "ClassReference");

            Object classReference = null;

            if (classReferenceClass != null) {
                try {
                    classReference = classReferenceClass.newInstance();
                } catch (Exception e) {
                }
                if (classReference != null) {
                    try {
                        ReflectUtils reference = new ReflectUtils(classReference, classReferenceClass);
                        Field[] classFields = classReferenceClass.getDeclaredFields();
                        for (Field classField : classFields) {
                            // TODO: need to get field from super classes
                            try {
                                // Fields are matched by name among the declared fields of clazz.
                                // An unmatched or unreadable field is skipped alone and keeps its
                                // default.
                                Field targetField = clazz.getDeclaredField(classField.getName());
                                if (targetField == null)
                                    continue;
                                targetField.setAccessible(true);
                                // setField makes the reference field accessible and non-final
                                // before writing.
                                reference.setField(classField.getName(), targetField.get(targetInstance));
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            // The reference holds values copied once at link time. Later changes to the target's
            // fields don't show through it.
            final Object finalClassReference = classReference;

            return (T) Proxy.newProxyInstance(internalInterface.getClassLoader(),
                    new Class[]{internalInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args)
                                throws Throwable {
                            Object returnObject = null;
                            try {
                                // These three methods are answered by the proxy itself, matched by
                                // name and parameter count. getClassReference returns the same
                                // prebuilt object whatever class is asked for, or null when none
                                // was built.
                                if (method.getName().equals("getOriginalClass") && (ArrayUtils.isEmpty(method.getParameterTypes()))) {
                                    returnObject = clazz;
                                } else if (method.getName().equals("getOriginalInstance") && (ArrayUtils.isEmpty(method.getParameterTypes()))) {
                                    returnObject = targetInstance;
                                } else if (method.getName().equals("getClassReference") && (!ArrayUtils.isEmpty(method.getParameterTypes())) && method.getParameterTypes().length == 1) {
                                    returnObject = finalClassReference;
                                } else {
                                    // Every other call, including equals, hashCode and toString,
                                    // is forwarded by name and exact parameter types.
                                    returnObject = targetReflect.invokeMethod(method.getName(),
                                            method.getParameterTypes(), args);
                                }
                            } catch (Throwable e) {
                                ActivityUtils.log(e);
                                // Failures return a message string instead of throwing. For a
                                // method whose return type can't hold a String, the proxy then
                                // throws ClassCastException.
                                returnObject = "Method " + ReflectUtils.toString(method)
                                        + " is not implemented in " + clazz.getName();
                            }
                            return returnObject;
                        }
                    });
        }

        public static <Q, T extends InternalInstanceLink<Q>> T linkInterface(final Class<T> internalInterface, final Class<Q> clazz, Constructor<Q> constructor, Object... params)
                throws IllegalAccessException, InvocationTargetException, InstantiationException {

            // instantiate obj
            Q targetInstance = null;
            if (constructor != null) {
                // Constructor exceptions propagate to the caller. newInstance never returns null,
                // so the fallback below runs only when constructor is null.
                targetInstance = constructor.newInstance(params);
            }

            if (targetInstance == null) {
                try {
                    // If this fails too, the link is made with a null target.
                    targetInstance = clazz.newInstance();
                } catch (Exception ignored) {
                }
            }

            return linkInterface(internalInterface, clazz, targetInstance);
        }

        public static <Q, T extends InternalInstanceLink<Q>> T linkInterface(final Class<T> internalInterface, final Class<Q> clazz)
                throws IllegalAccessException, InvocationTargetException, InstantiationException {
            return linkInterface(internalInterface, clazz, null, new Object[0]);
        }

        /**
         * linkInterface the object internal class (declared method in) a InternalMethodsImpl interface.
         *
         * @param internalInterface to link her base another inner hidden class.
         * @param targetInstance    object instance to add listener for his base behind the hand.
         * @return the opened instance to access the target object fields and methods via interface.
         */
        public static <Q, T extends InternalInstanceLink<Q>> T linkInterface(final Class<T> internalInterface, final Object targetInstance) {
            // targetInstance must be non-null. Its runtime class is used, so members declared on
            // its superclasses are not reachable.
            return linkInterface(internalInterface, (Class<Q>) targetInstance.getClass(), targetInstance);
        }
    }

    /**
     * get a readable signature of the method.
     *
     * @param method the instance to interpret
     * @return string of the detected method
     */
    public static String toString(Method method) {
        // Uses simple names, e.g. "void set(String, int)".
        String paramsString = "";
        Class<?>[] methodParams = method.getParameterTypes();

        if (!ArrayUtils.isEmpty(methodParams)) {
            paramsString += methodParams[0].getSimpleName();
            for (int i = 1; i < methodParams.length; i++) {
                paramsString += ", " + methodParams[i].getSimpleName();
            }
        }

        return method.getReturnType().getSimpleName() + " " + method.getName() + "(" +
                paramsString + ")";
    }

    /**
     * Uses full binary names and commas without spaces, e.g. "java.lang.String.indexOf(int,int)".
     * Array types appear in their runtime form, such as "[I".
     */
    public static String getMethodId(Method method) {
        StringBuilder sig = new StringBuilder();
        sig.append(method.getDeclaringClass().getName()).append(".");
        sig.append(method.getName()).append("(");
        Class<?>[] params = method.getParameterTypes();
        for (int j = 0; j < params.length; j++) {
            sig.append(params[j].getName());
            if (j < (params.length - 1)) {
                sig.append(",");
            }
        }
        sig.append(")");
        return sig.toString();
    }

    /**
     * get inner class object instance.
     *
     * @param name inner class name searched
     * @return the inner class instance declared with @baseClass as a parameter.
     */
    public Object getInnerClassInstance(String name) {
        Object res = null;
        Class<?> innerClass = getNestedClass(baseClass, name);
        if (innerClass != null) {
            try {
                // Only an inner class whose declared constructor takes exactly the outer class
                // finds a constructor here. baseObj is passed as the enclosing instance. Any other
                // constructor shape gives null.
                Constructor<?> ctor = innerClass.getDeclaredConstructor(baseClass);
                ctor.setAccessible(true);
                res = ctor.newInstance(baseObj);
            } catch (Exception e) {
                // we get exception cannot find inner class.
            }
        }
        return res;
    }

    /**
     * get reflective method instance with the right parameters
     * the method found look inside the baseClass (declared class).
     *
     * @param name          of the method
     * @param paramsClasses classes of the parameters
     * @return the returned reflected instance
     * @throws NoSuchMethodException
     */
    public Method getMethod(String name, Class<?>... paramsClasses)
            throws NoSuchMethodException {
        // Declared methods only, not inherited ones. Accessibility is forced so private methods
        // can be called.
        Method method = baseClass.getDeclaredMethod(name, paramsClasses);
        method.setAccessible(true);
        return method;
    }

    /**
     * invoke method from the base class declared.
     *
     * @param method the instance of the reflected method
     * @param params parameters (if not exist use null)
     * @return the returned invoked value (or null if void)
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    @SuppressWarnings("unchecked")
    public <T> T invokeMethod(Class<T> returnClass, Method method, Object... params)
            throws InvocationTargetException, IllegalAccessException {
        // returnClass is never checked. A wrong type fails only at the caller's assignment.
        return (T) method.invoke(baseObj, params);
    }

    /**
     * invoke method from the base class declared.
     *
     * @param name          the instance of the reflected method
     * @param paramsClasses classes of parameters if so
     * @param params        parameters (if not exist use null)
     * @return the returned invoked value (or null if void)
     * @throws Exception could be NoSuchMethodException, InvocationTargetException, IllegalAccessException
     */
    public <T> T invokeMethod(Class<T> returnClass, String name, Class<?>[] paramsClasses,
                              Object... params) throws Exception {
        return invokeMethod(returnClass, getMethod(name, paramsClasses), params);
    }

    /**
     * invoke the method without parameters declared in the base class.
     *
     * @param name the instance of the reflected method
     * @return the returned invoked value (or null if void)
     * @throws Exception could be NoSuchMethodException, InvocationTargetException, IllegalAccessException
     */
    public <T> T invokeMethod(Class<T> returnClass, String name) throws Exception {
        // A zero-length array selects the method with no parameters.
        return invokeMethod(returnClass, getMethod(name, new Class<?>[0]));
    }

    /**
     * invoke method from the base class declared.
     *
     * @param name          the instance of the reflected method
     * @param paramsClasses classes of parameters if so
     * @param params        parameters (if not exist use null)
     * @return the returned invoked value (or null if void)
     * @throws Exception could be NoSuchMethodException, InvocationTargetException, IllegalAccessException
     */
    public Object invokeMethod(String name, Class<?>[] paramsClasses, Object... params)
            throws Exception {
        return invokeMethod(Object.class, name, paramsClasses, params);
    }

    /**
     * get reflective method instance with the right parameters
     *
     * @param name   of the method
     * @param params parameters of the method
     * @return the returned reflected instance
     * @throws NoSuchMethodException
     */
    public Method getMethod(String name, Object... params)
            throws NoSuchMethodException {
        // A null array means a no-parameter lookup.
        if (params == null) {
            return getMethod(name, new Class<?>[0]);
        }
        Class<?>[] paramClasses = new Class[params.length];
        for (int i = 0; i < params.length; i++) {
            // Runtime classes must equal the declared parameter types exactly, and primitives are
            // seen as their boxes. A null element throws NullPointerException.
            paramClasses[i] = params[i].getClass();
        }
        return getMethod(name, paramClasses);
    }

    /**
     * invoke method from the base class declared.
     *
     * @param name   the instance of the reflected method
     * @param params parameters
     * @return the returned invoked value (or null if void)
     * @throws Exception could be NoSuchMethodException, InvocationTargetException, IllegalAccessException
     */
    public Object invokeMethod(String name, Object... params)
            throws Exception {
        return invokeMethod(Object.class, getMethod(name, params), params);
    }

    /**
     * invoke method from the base class declared.
     *
     * @param method the instance of the reflected method
     * @param params parameters (if not exist use null)
     * @return the returned invoked value (or null if void)
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public Object invokeMethod(Method method, Object... params)
            throws InvocationTargetException, IllegalAccessException {
        return invokeMethod(Object.class, method, params);
    }

    /**
     * get reflected field
     *
     * @param name the field name
     * @return the instance
     */
    public Field getField(String name) {
        Field field;
        try {
            field = baseClass.getDeclaredField(name);
            field.setAccessible(true);
            // Every lookup also clears the final flag, so set and setField can write final fields
            // where the runtime allows it. A missing field gives null.
            setFinal(field, false);
        } catch (Exception e) {
            field = null;
        }
        return field;
    }

    /**
     * set field of object declared
     *
     * @param name name of field
     * @param value inserted object value
     * @return return if succeeded.
     */
    public boolean setField(String name, Object value) {
        boolean res = false;
        try {
            Field field = getField(name);
            // A missing field makes this throw NullPointerException, which is caught and reported
            // as false.
            field.set(baseObj, value);
            res = true;
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * get stored field from the object declared.
     *
     * @param name name of the field
     * @param type the type of the value
     * @return the instance
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> type, String name) {
        Object res = null;
        try {
            // A missing field or any failure gives null. type only drives the unchecked cast.
            res = getField(name).get(baseObj);
        } catch (Exception ignored) {
        }
        return (T) res;
    }

    /**
     * set a specific item in an array held by a field declared
     * as a array type object.
     *
     * @param name     name of the field
     * @param position the position of the item to set
     * @return this object
     */
    public ReflectUtils setArray(String name, int position, Object insertObj) {
        return setArray(getField(name), position, insertObj);
    }

    /**
     * set a specific item in an array held by a field declared
     * as a array type object.
     *
     * @param field    the field
     * @param position the position of the item to set
     * @return this object
     */
    public ReflectUtils setArray(Field field, int position, Object insertObj) {
        try {
            // Array.set unboxes values into primitive arrays. A bad index, a bad type or a missing
            // field is silently ignored.
            Array.set(field.get(baseObj), position, insertObj);
        } catch (Exception ignored) {
        }
        return this;
    }

    /**
     * get field of object declared
     *
     * @param name name of field
     * @return the instance
     */
    public Object get(String name) {
        return get(Object.class, name);
    }

    /**
     * set field of object declared
     *
     * @param name name of field
     * @param value inserted object value
     * @return this object.
     */
    public ReflectUtils set(String name, Object value) {
        try {
            // Failures are silently ignored, and this is returned for chaining either way.
            getField(name).set(baseObj, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    /**
     * instantiate objects with the declared class selected.
     *
     * @param constructor instance to create
     * @return the returned instance
     */
    public ReflectUtils instantiate(Constructor<?> constructor, Object... params) {
        try {
            if (constructor == null) {
                // A null constructor uses the no-arg constructor. Failures are logged and give
                // null.
                return new ReflectUtils(baseClass.newInstance(), baseClass);
            } else {
                // Accessibility is forced so private constructors can be used.
                constructor.setAccessible(true);
                return new ReflectUtils(constructor.newInstance(params), baseClass);
            }
        } catch (Exception e) {
            Log.e("ReflectUtils", e.toString());
            return null;
        }
    }

    /**
     * instantiate objects with the declared class selected.
     *
     * @param parametersType parameters types of constructor
     * @return the returned instance
     */
    public ReflectUtils instantiate(final Class<?>[] parametersType, Object... params) {
        try {
            if (ArrayUtils.isEmpty(parametersType)) {
                // Empty or null parameter types take the no-arg path, and params are ignored.
                return instantiate((Constructor<?>) null, new Object[0]);
            } else {
                Constructor<?> constructor = baseClass.getDeclaredConstructor(parametersType);
                return instantiate(constructor, params);
            }
        } catch (Exception e) {
            Log.e("ReflectUtils", e.toString());
            return null;
        }
    }

    /**
     * instantiate objects with the declared class selected.
     *
     * @param params parameters of constructor
     * @return the returned instance
     */
    public ReflectUtils instantiate(Object... params) {
        if (ArrayUtils.isEmpty(params)) {
            return instantiate((Constructor<?>) null, new Object[0]);
        } else {
            Class<?>[] methodParams = new Class[params.length];
            for (int i = 0; i < params.length; i++) {
                // Runtime classes must equal the constructor's declared types exactly. A null
                // element throws NullPointerException here, outside any catch.
                methodParams[i] = params[i].getClass();
            }
            return instantiate(methodParams, params);
        }
    }

    /**
     * get names all of the fields within instance.
     *
     * @return the instance for all of the fields within object.
     */
    public List<String> getFields() {
        // Unlike the other lookups, getFields lists public fields, including inherited ones, and
        // skips non-public declared fields.
        Field[] fields = baseClass.getFields();
        List<String> res = new ArrayList<String>();
        for (Field field : fields) {
            res.add(field.getName());
        }
        return res;
    }
}
