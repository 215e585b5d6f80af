/*
 * Turns an annotated interface into a runtime proxy whose method calls become HTTP requests with
 * JSON replies. init reads the interface's base url and default JSON root, then the handler
 * decides per call whether to return a cached value, POST a JSON body, or send a GET whose path is
 * built from a url or the method name plus the encoded arguments. Each reply is parsed into a
 * JSONObject, and resolveReturn walks a slash-separated root path to pull out the value for the
 * method's return type. A single static cache manager and log flag are shared by every proxy, and
 * calls block, so they belong off the UI thread.
 */
package dav.jes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import dav.jes.annotations.Get;
import dav.jes.annotations.JesRoot;
import dav.jes.annotations.Post;
import dav.jes.annotations.SaveInCache;
import dav.utils.ArrayUtils;
import dav.utils.ReflectUtils;
import dav.utils.StringUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JesApi {

    public static final String DEFAULT_ROOT = "/";
    /**
     * Picks the first element of the "response" array. resolveReturn trims the slashes, so this
     * becomes key "response" with index 0.
     */
    public static final String DEFAULT_RESPONSE = DEFAULT_ROOT + "response[0]/";
    /**
     * Gates every Log.e call in this class and is off by default.
     */
    private static boolean LOG = false;
    private static CacheApiManager cacheApiManager;

    public interface Response<T> {
        void onResponse(@Nullable T response);
    }

    public interface JsonResponse extends Response<JSONObject> {
    }

    @SuppressWarnings("unused")
    public static void setLOG(boolean log) { JesApi.LOG = log; }

    @UiThread
    @SuppressWarnings("unused")
    public static void runOutsideUIThread(Runnable runnable) {
        // Starts a new plain thread on each call, with no pooling. Proxy methods open network
        // connections synchronously, so they need a thread like this rather than the main one.
        new Thread(runnable).start();
    }

    public static <T> T init(@NonNull Class<T> jes, @Nullable Context context) {
        // DEFAULT_ROOT "/" resolves to the first key of the reply object.
        return init(jes, context, DEFAULT_ROOT);
    }

    public static <T> T init(@NonNull Class<T> jes, @Nullable Context context, @Nullable String jsonRoot) {
        // No base url is passed here, so only an interface-level annotation or a method's own url
        // can supply one.
        return init(jes, null, context, jsonRoot);
    }

    @Deprecated
    public static <T> T init(@NonNull Class<T> jes, @Nullable String baseUrl, @Nullable final Context context, String defJsonRoot) {
        // The permission check runs only when a context is given. A missing INTERNET grant fails
        // here, before any proxy exists.
        if (context != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("can't connect to internet make sure you have permission android.permission.INTERNET");
        }

        {
            dav.jes.annotations.JesApi jesApiAnnotation = jes.getAnnotation(dav.jes.annotations.JesApi.class);
            if (jesApiAnnotation != null) {
                // The system property "<interface>.baseUrl", when set, stands for the annotation's url.
                String url = System.getProperty(jes.getName() + ".baseUrl", jesApiAnnotation.baseUrl());
                if (!TextUtils.isEmpty(url)) {
                    baseUrl = url;
                }
            }
        }
        {
            JesRoot jsonRootAnnotation = jes.getAnnotation(JesRoot.class);
            // An interface-level JesRoot replaces the caller's root, and a method-level one, read
            // on each call, replaces both.
            if (jsonRootAnnotation != null) {
                defJsonRoot = jsonRootAnnotation.root();
            }
        }

        // Copied into finals so the anonymous handler can capture them.
        final String finalBaseUrl = baseUrl;
        final String finalDefJsonRoot = defJsonRoot;

        return (T) Proxy.newProxyInstance(jes.getClassLoader(),
              new Class[]{jes},
              new InvocationHandler() {
                  @Override
                  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                      // Any exception from here on is logged when LOG is set and turned into a
                      // null result, so callers see failures only as null.
                      try {
                          SaveInCache saveInCache = method.getAnnotation(SaveInCache.class);
                          Post post = method.getAnnotation(Post.class);
                          Get get = method.getAnnotation(Get.class);
                          JesRoot jsonRootAnnotation = method.getAnnotation(JesRoot.class);

                          String jsonRoot;
                          if (jsonRootAnnotation != null) {
                              jsonRoot = jsonRootAnnotation.root();
                          } else {
                              jsonRoot = finalDefJsonRoot;
                          }

                          // A non-null cache entry for this method and these args is returned
                          // without any request.
                          if (saveInCache != null) {
                              if (context != null) {
                                  if (cacheApiManager == null) {
                                      cacheApiManager = new CacheApiManager(context);
                                  }
                                  Object cached = cacheApiManager.get(method, args);
                                  if (cached != null) {
                                      return cached;
                                  }
                              } else {
                                  if (LOG) {
                                      Log.e("JesAPI", "Can't save call in cache: context is null!!!");
                                  }
                              }
                          }

                          // POST uses the annotation's url, or else the base url, and sends only
                          // args[0], which is taken as a JSONObject or a JesObject. The method
                          // name is appended to that url without a separator.
                          if (post != null) {
                              String api;
                              if (!TextUtils.isEmpty((api = post.url())) || !TextUtils.isEmpty(finalBaseUrl)) {
                                  if (TextUtils.isEmpty(api)) {
                                      api = finalBaseUrl;
                                  }
                                  if (JSONObject.class.isAssignableFrom(args[0].getClass())) {
                                      return post(api, (JSONObject) args[0], method.getReturnType(), method.getName(), jsonRoot);
                                  } else if (JesObject.class.isAssignableFrom(args[0].getClass())) {
                                      return post(api, ((JesObject) args[0]).toJson(), method.getReturnType(), method.getName(), jsonRoot);
                                  }
                              } else {
                                  throw new IllegalArgumentException("No api url is specified!");
                              }
                          }

                          Object object;
                          if (get != null) {
                              String api = null;
                              // A non-blank Get url is used as it stands, after the "*" expansion
                              // below, and the method name is not appended. The args still become
                              // path segments.
                              if (!TextUtils.isEmpty(api = get.url().trim())) {
                                  // A leading "*" makes the url relative to the base url
                                  if (!TextUtils.isEmpty(finalBaseUrl) && api.startsWith("*")) {
                                      api = api.substring(1);
                                      if (api.startsWith("/")) {
                                          api = api.substring(1);
                                      }
                                      if (finalBaseUrl.endsWith("/")) {
                                          api = finalBaseUrl + api;
                                      } else {
                                          api = finalBaseUrl + "/" + api;
                                      }
                                  }
                                  object = get(api, null, method.getReturnType(), jsonRoot, args);
                                  // Only JesObject results are written to the cache, stored as
                                  // their JSON text. Results of other return types are fetched
                                  // again on the next call.
                                  if (cacheApiManager != null && object instanceof JesObject) {
                                      cacheApiManager.set(method, ((JesObject) object).toJson().toString(), args);
                                  }
                                  return object;
                              }
                          } else if (TextUtils.isEmpty(finalBaseUrl)) {
                              throw new IllegalArgumentException("No api url is specified!");
                          }
                          // Reached both without @Get and with a blank Get url.
                          object = get(finalBaseUrl, method, method.getReturnType(), jsonRoot, args);
                          if (cacheApiManager != null && object instanceof JesObject) {
                              cacheApiManager.set(method, ((JesObject) object).toJson().toString(), args);
                          }
                          return object;
                      } catch (Exception e) {
                          if (LOG) {
                              Log.e("JesAPI", e.toString());
                          }
                      }
                      return null;
                  }
              });
    }

    /**
     * Walks a root path like "a/b[2]/c" through the reply. Each segment but the last steps into an
     * object, or into an array element when it carries [n]. The last segment names the key,
     * optionally indexed, whose value ReflectUtils.switchReturnType converts to type. An empty or
     * null root skips the walk and maps the whole object by type instead. An empty reply object is
     * returned unchanged.
     */
    static Object resolveReturn(JSONObject jsonObject, Class<?> type, String jsonRoot) throws Exception {
        Object object = jsonObject;
        Iterator<String> keys = jsonObject.keys();
        if (keys.hasNext()) {
            if (LOG) {
                Log.e("JesAPI", "Resolving object for root=" + jsonRoot + "; type=" + type.getName() + "; json=" + jsonObject.toString());
            }
            String key = null;
            int index = -1;
            if (!TextUtils.isEmpty(jsonRoot)) {
                // For example, DEFAULT_RESPONSE "/response[0]/" becomes "response[0]", skips the
                // loop, and leaves key "response" with index 0. DEFAULT_ROOT "/" becomes "", so
                // the key is the first one the iterator yields.
                jsonRoot = jsonRoot.trim();
                if (jsonRoot.startsWith("/")) {
                    jsonRoot = jsonRoot.substring(1);
                }
                if (jsonRoot.endsWith("/")) {
                    jsonRoot = jsonRoot.substring(0, jsonRoot.length() - 1);
                }
                // Walk down the root path (e.g. "response[0]/items") until only the last key is left
                while (jsonRoot.contains("/")) {
                    try {
                        String[] split = jsonRoot.split("/", 2);
                        if (split[0].contains("[")) {
                            int arrayIndex = Integer.parseInt(StringUtils.trimWithin(split[0], "[", "]"));
                            split[0] = split[0].substring(0, split[0].indexOf("["));
                            // object and jsonObject move down together, so later segments and the
                            // final key are read from the nested object.
                            object = jsonObject = jsonObject.getJSONArray(split[0]).getJSONObject(arrayIndex);
                        } else {
                            object = jsonObject = jsonObject.getJSONObject(split[0]);
                        }
                        if (jsonObject == null) {
                            return null;
                        }
                        jsonRoot = split[1];
                    } catch (Exception e) {
                        // A missing key, a wrong type or a bad index in an intermediate segment
                        // surfaces here, carrying the unresolved rest of the path.
                        throw new RuntimeException("can't resolve root " + jsonRoot);
                    }
                }
                if (jsonRoot.contains("[")) {
                    // A trailing [n] on the last segment selects element n of the array stored
                    // under the key. An index of -1 means the key holds the value directly.
                    index = Integer.parseInt(StringUtils.trimWithin(jsonRoot, "[", "]"));
                    jsonRoot = jsonRoot.substring(0, jsonRoot.indexOf("["));
                }
                if (TextUtils.isEmpty(jsonRoot)) {
                    jsonRoot = key = keys.next();
                } else {
                    key = jsonRoot;
                }
                if (key == null) {
                    return object;
                }
                // org.json's isNull is true for both a JSON null and an absent key, so either case
                // yields null rather than an exception.
                if (jsonObject.isNull(key)) {
                    return null;
                }
                final int finalIndex = index;
                final String finalKey = key;
                Object value = ReflectUtils.switchReturnType(jsonObject, type, new ReflectUtils.PrimitiveTypeCases<JSONObject>() {
                    @Override
                    public String isString(JSONObject var) throws Exception {
                        return finalIndex == -1 ? var.getString(finalKey) : var.getJSONArray(finalKey).getString(finalIndex);
                    }

                    @Override
                    public boolean isBoolean(JSONObject var) throws Exception {
                        try {
                            return finalIndex == -1 ? var.getBoolean(finalKey) : var.getJSONArray(finalKey).getBoolean(finalIndex);
                        } catch (Exception e) {
                            // Falls back to a numeric flag, so 1 becomes true and 0 becomes false.
                            // A non-numeric value then throws from isInt.
                            return isInt(var) > 0;
                        }
                    }

                    @Override
                    public int isInt(JSONObject var) throws Exception {
                        return finalIndex == -1 ? var.getInt(finalKey) : var.getJSONArray(finalKey).getInt(finalIndex);
                    }

                    @Override
                    public double isDouble(JSONObject var) throws Exception {
                        return finalIndex == -1 ? var.getDouble(finalKey) : var.getJSONArray(finalKey).getDouble(finalIndex);
                    }

                    @Override
                    public long isLong(JSONObject var) throws Exception {
                        return finalIndex == -1 ? var.getLong(finalKey) : var.getJSONArray(finalKey).getLong(finalIndex);
                    }

                    @Override
                    public float isFloat(JSONObject var) throws Exception {
                        return (float) isDouble(var);
                    }

                    @Override
                    public short isShort(JSONObject var) throws Exception {
                        // Read as an int and then narrowed, so out-of-range values wrap. For
                        // example, 70000 as a short becomes 4464, and 300 as a byte becomes 44.
                        return (short) isInt(var);
                    }

                    @Override
                    public byte isByte(JSONObject var) throws Exception {
                        return (byte) isInt(var);
                    }

                    @Override
                    public char isChar(JSONObject var) throws Exception {
                        return isString(var).charAt(0);
                    }

                    @Override
                    public void isVoid(JSONObject var) throws Exception {

                    }

                    @Override
                    public Object isClass(JSONObject var, Class<?> clazz) throws Exception {
                        // Object matches the first test, so it receives the JSONObject at the key,
                        // or at the index of the array there. Array types take the whole array.
                        if (clazz.isAssignableFrom(JSONObject.class)) {
                            return finalIndex == -1 ? var.getJSONObject(finalKey) : var.getJSONArray(finalKey).getJSONObject(finalIndex);
                        } else if (clazz.isAssignableFrom(JSONArray.class)) {
                            return var.getJSONArray(finalKey);
                        } else if (clazz.isArray()) {
                            return Jes.fromJson(var, finalKey, clazz.getComponentType());
                        } else {
                            return Jes.fromJson(finalIndex == -1 ? var.getJSONObject(finalKey) : var.getJSONArray(finalKey).getJSONObject(finalIndex), clazz);
                        }
                    }

                    @Override
                    public Object errorOccurred(JSONObject var, Exception e) {
                        // Rethrows unchecked, so conversion errors leave resolveReturn and reach
                        // its callers: get wraps them again, while post and the proxy handler turn
                        // them into null.
                        throw new RuntimeException(e);
                    }

                });
                if (value == null) {
                    return null;
                }
                if (!type.isPrimitive() && !type.isAssignableFrom(value.getClass())) {
                    value = type.cast(value);
                }
                return value;
            }
            // Reached only for an empty or null root. JSONObject or Object takes the whole reply,
            // JSONArray and array types read the value at the first key, and any other type is
            // built from the whole object by Jes.fromJson.
            if (type.isAssignableFrom(JSONObject.class)) {
                object = jsonObject;
            } else if (type.isAssignableFrom(JSONArray.class)) {
                object = jsonObject.getJSONArray(keys.next());
            } else if (type.isArray()) {
                object = Jes.fromJson(jsonObject, keys.next(), type.getComponentType());
            } else {
                object = Jes.fromJson(jsonObject, type);
            }
        }
        return object;
    }

    public static <T> T get(@NonNull String baseUrl, @Nullable Method method, @NonNull Class<T> returnType, @Nullable String jsonRoot, @Nullable Object... args) {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        if (method != null) {
            if (!baseUrl.endsWith("/")) {
                builder.append("/");
            }
            builder.append(method.getName());
        }
        if (!ArrayUtils.isEmpty(args)) {
            for (Object o : args) {
                if (o != null) {
                    try {
                        // Arguments are turned into strings with String.valueOf, and any argument
                        // that fails to encode is silently dropped from the path.
                        o = URLEncoder.encode(String.valueOf(o), "UTF-8");
                        builder.append("/").append(o);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (LOG) {
            Log.e("JesAPI", "Calling " + builder);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(builder.toString()).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200) {
                // IOUtils.toString without a charset decodes with the platform default encoding.
                String body = IOUtils.toString(connection.getInputStream());
                if (!TextUtils.isEmpty(body)) {
                    return (T) resolveReturn(new JSONObject(body), returnType, jsonRoot);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The connection is released on every path, including when an exception is thrown.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    public static InputStream post(String url, JSONObject json, String method) {
        InputStream response = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + method).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // The body is written before getResponseCode because reading the status sends the
            // request and switches the connection to reading the reply.
            connection.getOutputStream().write(json.toString().getBytes("UTF-8"));
            if (connection.getResponseCode() == 200) {
                response = connection.getInputStream();
            }
        } catch (Exception ignored) {
        }
        return response;
    }

    public static InputStream post(String url, JesObject json, String method) {
        return post(url, json.toJson(), method);
    }

    /**
     * Every failure is swallowed and yields null, including the null stream returned for a non-200
     * reply.
     */
    public static <T> T post(String url, JSONObject json, Class<T> returnType, String method, String jsonRoot) {
        T result = null;
        try {
            JSONObject response = new JSONObject(IOUtils.toString(post(url, json, method)));
            result = (T) resolveReturn(response, returnType, jsonRoot);
        } catch (Exception ignored) {
        }
        return result;
    }
}
