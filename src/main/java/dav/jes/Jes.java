/*
 * Maps objects to and from org.json by reflecting over the fields the runtime class declares
 * itself. toJson writes arrays as JSONArray, enums by name, classes declared inside the same class
 * recursively, and anything else as is. fromJson reverses this, creating nested objects through a
 * no-argument constructor or, for inner classes, a constructor taking the enclosing instance.
 * Plain values are read through getField and ReflectUtils.switchReturnType. An exception is caught
 * per field, so one bad field only leaves that field out or unchanged. The toString and get
 * helpers work on JesObject.
 */
package dav.jes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dav.utils.ReflectUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Jes {

    /**
     * Abstract with a private constructor, so the class can be neither instantiated nor extended
     * from outside and is used only through its static methods.
     */
    private Jes() {

    }

    public static boolean isStringNull(String string) {
        // The text null, in any letter case, counts as null: "NULL" gives true.
        return string == null || "null".equalsIgnoreCase(string);
    }

    @Nullable
    private static Object getField(@NonNull JSONObject src, final @NonNull String name, @NonNull Class<?> type) {
        return ReflectUtils.switchReturnType(src, type, new ReflectUtils.PrimitiveTypeCases<JSONObject>() {
            @Override
            public String isString(JSONObject object) throws Exception {
                return object.getString(name);
            }

            @Override
            public boolean isBoolean(JSONObject object) throws Exception {
                return object.getBoolean(name);
            }

            @Override
            public int isInt(JSONObject object) throws Exception {
                return object.getInt(name);
            }

            @Override
            public double isDouble(JSONObject object) throws Exception {
                return object.getDouble(name);
            }

            @Override
            public long isLong(JSONObject object) throws Exception {
                return object.getLong(name);
            }

            @Override
            public float isFloat(JSONObject object) throws Exception {
                return (float) isDouble(object);
            }

            @Override
            public short isShort(JSONObject object) throws Exception {
                // Narrowed from int, so large values wrap: 70000 becomes 4464.
                return (short) isInt(object);
            }

            @Override
            public byte isByte(JSONObject object) throws Exception {
                // Narrowed from int: 300 becomes 44.
                return (byte) isInt(object);
            }

            @Override
            public char isChar(JSONObject object) throws Exception {
                // Takes the first character; an empty string throws.
                return isString(object).charAt(0);
            }

            @Override
            public void isVoid(JSONObject object) throws Exception {

            }

            @Override
            public Object isClass(JSONObject object, Class<?> type) throws Exception {
                // Returns the raw JSON value without converting it; if it does not fit the field,
                // field.set throws and fromJson skips that field.
                return object.get(name);
            }

            @Override
            public Object errorOccurred(JSONObject object, Exception error) {
                return null;
            }
        });
    }

    @NonNull
    public static String toString(@NonNull JesObject object) {
        JSONObject jsonObject = object.toJson();
        String string;
        try {
            // Indents by four spaces and falls back to compact output if that fails.
            string = jsonObject.toString(4);
        } catch (JSONException e) {
            string = jsonObject.toString();
        }

        return string;
    }

    @NonNull
    public static String toString(@NonNull JesObject[] objects) {
        JSONArray jsonArray = toJson(objects);
        String string;
        try {
            string = jsonArray.toString(4);
        } catch (JSONException e) {
            string = jsonArray.toString();
        }

        return string;
    }

    @NonNull
    public static <T> JSONObject toJson(@Nullable T instance) {
        return toJson(instance, false);
    }


    @NonNull
    public static <T> JSONObject toJson(@Nullable T instance, boolean onlyPublicFields) {
        JSONObject o = new JSONObject();
        if (instance != null) {
            Class<T> type = (Class<T>) instance.getClass();
            Field[] fields = type.getDeclaredFields();
            if (fields != null)
                for (Field field : fields) {
                    if (onlyPublicFields) {
                        // Only a field that is neither public nor static is skipped, so private
                        // static fields are still written; serialVersionUID is always left out.
                        if ((!Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers()))
                                || field.getName().equals("serialVersionUID")) {
                            continue;
                        }
                    }

                    Class<?> f_type = field.getType();

                    try {
                        // Lets private fields be read.
                        field.setAccessible(true);
                        // A field whose read or put throws is left out. org.json's put with a null
                        // value removes the key, so null fields are absent from the result too.
                        if (f_type.isArray()) {
                            Class<?> a_type = f_type.getComponentType();
                            JSONArray a = new JSONArray();
                            // Read through Array, so primitive arrays such as int[] are written too.
                            Object values = field.get(instance);
                            // A null array makes Array.getLength throw, and the field is then
                            // omitted.
                            for (int i = 0; i < Array.getLength(values); i++) {
                                Object element = Array.get(values, i);
                                try {
                                    // Only element types declared inside this same class are
                                    // converted recursively; other elements are stored as they
                                    // are.
                                    if (type.equals(a_type.getEnclosingClass()))
                                        a.put(toJson(element, onlyPublicFields));
                                    else
                                        a.put(element);
                                } catch (Exception e) {
                                    // A failing element still takes up its slot, so indexes match
                                    // the source array.
                                    a.put(null);
                                }
                            }
                            o.put(field.getName(), a);
                        } else if (f_type.isEnum())
                            o.put(field.getName(), ((Enum<?>) field.get(instance)).name());
                        else if (type.equals(f_type.getEnclosingClass()))
                            o.put(field.getName(), toJson(field.get(instance), onlyPublicFields));
                        else
                            o.put(field.getName(), field.get(instance));
                    } catch (Exception e) {
                    }
                }
        }
        return o;
    }

    @NonNull
    public static JSONObject toJson(@NonNull JesObject[] jes, @NonNull String name) {
        JSONObject object = new JSONObject();
        try {
            // Elements whose toJson throws are skipped, so three objects with one failing give a
            // two-entry array.
            JSONArray jsonArray = toJson(jes);
            object.put(name, jsonArray);
        } catch (Exception e) {
        }
        return object;
    }

    @NonNull
    public static JSONArray toJson(@NonNull JesObject[] jes) {
        JSONArray jsonArray = new JSONArray();
        for (JesObject je : jes) {
            try {
                jsonArray.put(je.toJson());
            } catch (Exception e) {
            }
        }
        return jsonArray;
    }

    @Nullable
    public static <T> T[] fromJson(@NonNull JSONObject array, @NonNull String name, @NonNull Class<T> type) {
        T[] obj = null;
        try {
            // A missing key or a value that is not an array gives null.
            obj = fromJson(array.getJSONArray(name), type);
        } catch (JSONException e) {
        }
        return obj;
    }

    @Nullable
    public static <T> T[] fromJson(@NonNull JSONArray jsonArray, @NonNull Class<T> componentType) {
        T[] objs = null;
        try {
            objs = (T[]) Array.newInstance(componentType, jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Elements that are not JSON objects become null at their index, so the result
                    // keeps the JSON array's length.
                    JSONObject o = jsonArray.getJSONObject(i);
                    Array.set(objs, i, fromJson(o, componentType));
                } catch (Exception e) {
                    Array.set(objs, i, null);
                }
            }
        } catch (Exception e) {
            objs = null;
        }
        return objs;
    }


    @Nullable
    public static <T> T fromJson(@NonNull String json, @NonNull Class<T> type) {
        T obj = null;
        try {
            // Text that does not parse as JSON gives null.
            obj = fromJson(new JSONObject(json), type);
        } catch (Exception e) {
        }
        return obj;
    }

    @Nullable
    public static <T> T fromJson(@NonNull JSONObject object, @NonNull Class<T> type) {
        T obj = null;
        try {
            // Needs an accessible no-argument constructor; without one, null is returned.
            obj = fromJson(object, type.newInstance());
        } catch (Exception e) {
        }
        return obj;
    }

    @NonNull
    public static <T> T fromJson(@NonNull JSONObject json, @NonNull T instance) {
        Class<T> type = (Class<T>) instance.getClass();
        // getDeclaredFields excludes inherited fields, so superclass fields are never filled;
        // toJson likewise never writes them.
        Field[] fields = type.getDeclaredFields();
        if (fields != null)
            for (Field field : fields) {
                Class<?> f_type = field.getType();
                try {
                    field.setAccessible(true);
                    // Lifts final before the write; the returned flag decides whether final is set
                    // back afterwards.
                    boolean wasFinal = ReflectUtils.setFinal(field, false);
                    if (f_type.isArray()) {
                        // A missing key throws here, and the field keeps its current value.
                        JSONArray a = json.getJSONArray(field.getName());
                        Class<?> a_type = f_type.getComponentType();
                        // Held as Object, so primitive arrays such as int[] are filled too.
                        Object array = Array.newInstance(a_type, a.length());
                        for (int i = 0; i < a.length(); i++) {
                            try {
                                JSONObject o = a.optJSONObject(i);
                                // Strings, numbers and other plain elements are read as a field of
                                // the component type would be.
                                if (o == null)
                                    Array.set(array, i, getField(new JSONObject().put("e", a.get(i)), "e", a_type));
                                // static nested classes are created directly, inner classes need the enclosing instance
                                else if (Modifier.isStatic(a_type.getModifiers()))
                                    Array.set(array, i, fromJson(o, a_type.newInstance()));
                                else
                                    Array.set(array, i, fromJson(o, a_type.getConstructor(type).newInstance(instance)));
                            } catch (Exception e) {
                                // A failing element becomes null, so the array keeps the JSON
                                // length.
                                Array.set(array, i, null);
                            }
                        }
                        field.set(instance, array);
                    } else if (f_type.isEnum()) {
                        // The JSON string must exactly match a constant name; otherwise valueOf
                        // throws and the field is left unchanged.
                        field.set(instance, Enum.valueOf((Class<Enum>) field.getType(), json.getString(field.getName())));
                    } else if (type.equals(f_type.getEnclosingClass())) {
                        JSONObject objField = json.getJSONObject(field.getName());
                        if (objField != null)
                            if (Modifier.isStatic(f_type.getModifiers()))
                                field.set(instance, fromJson(objField, f_type.newInstance()));
                            else
                                field.set(instance, fromJson(objField, f_type.getConstructor(type).newInstance(instance)));
                    } else {
                        // When getField gives null for a primitive field, field.set throws and the
                        // field keeps its default.
                        field.set(instance, getField(json, field.getName(), f_type));
                    }

                    if (wasFinal) ReflectUtils.setFinal(field, true);
                } catch (Exception e) {
                }
            }
        // The same instance that was passed in is returned, now filled.
        return instance;
    }

    @Nullable
    public static Object get(@NonNull JesObject object, @NonNull String name, @Nullable Object defaultValue) {
        Object val = get(object, name);
        // The default applies when the field is missing, unreadable or null.
        return val == null ? defaultValue : val;
    }

    @Nullable
    public static Object get(@NonNull JesObject object, @NonNull String name) {
        Object o = null;
        try {
            // Only fields declared by the object's own class are found; inherited ones give null.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            o = field.get(object);
        } catch (Exception e) {
        }
        return o;
    }
}
