/*
 * Caches method results as files in a jes folder under the app cache directory, named
 * methodHash_argsId_time, where time is the lifetime in milliseconds. The set methods write these
 * files, taking the lifetime from the method's SaveInCache annotation or from a parameter. The get
 * methods find a file by name prefix and return null when it is missing, expired or unreadable;
 * otherwise they hand its JSON to JesApi.resolveReturn. Expired files are deleted when the manager
 * is constructed.
 */
package dav.jes;

import android.content.Context;

import dav.jes.annotations.SaveInCache;
import dav.utils.ArrayUtils;
import dav.utils.FileUtils;
import dav.utils.ReflectUtils;
import dav.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class CacheApiManager {

    private final String homeDir;

    public CacheApiManager(Context context) {
        this.homeDir = context.getCacheDir().getAbsolutePath() + File.separator + "jes";

        this.removeOldFiles();
    }

    private void removeOldFiles() {
        File[] files = new File(homeDir).listFiles();
        if (!ArrayUtils.isEmpty(files))
            for (File file : files) {
                String name = file.getName();
                String[] split = name.split("_");
                Long time = Long.valueOf(split[2]);
                // The third underscore-separated part is the lifetime. A lifetime of zero or less
                // expires at once; with 60000 and a file last modified 90 s ago, 90000 > 60000, so
                // the file is deleted.
                if (time <= 0 || (System.currentTimeMillis() - file.lastModified()) > time)
                    file.delete();
            }
    }

    private String getArgsId(Object[] args) {
        // A null or empty argument list always maps to the same id, NA.
        if (ArrayUtils.isEmpty(args))
            return "NA";
        // Each argument's toString is prefixed with its length, so ("ab", "c") and ("a", "bc")
        // get different ids.
        String argsID = "";
        for (Object arg : args)
            argsID += String.valueOf(arg).length() + ":" + arg;
        return StringUtils.encryptMD5(argsID);
    }

    public Object get(Method method, Object[] args) {
        try {
            String name = StringUtils.encryptMD5(ReflectUtils.getMethodId(method)) + "_" + this.getArgsId(args);
            // Only the first match is used; when there is none, files[0] throws, and the catch
            // turns that into null.
            File[] files = FileUtils.getMatchingFiles(homeDir, name + "_.*");
            String filename = files[0].getName();
            long time = Long.valueOf(filename.split("_")[2]);
            if (time <= 0 || (System.currentTimeMillis() - files[0].lastModified()) > time)
                return null;
            return JesApi.resolveReturn(new JSONObject(FileUtils.read(files[0])), method.getReturnType(), null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key is the MD5 of the given string, so it finds only entries written by set(long,
     * String, ...) with the same method string and arguments.
     */
    public <T> T get(String method, Class<T> type, Object[] args) {
        try {
            String name = StringUtils.encryptMD5(method) + "_" + this.getArgsId(args);
            File[] files = FileUtils.getMatchingFiles(homeDir, name + "_.*");
            String filename = files[0].getName();
            long time = Long.valueOf(filename.split("_")[2]);
            if (time <= 0 || (System.currentTimeMillis() - files[0].lastModified()) > time)
                return null;
            return (T) JesApi.resolveReturn(new JSONObject(FileUtils.read(files[0])), type, null);
        } catch (Exception e) {
            return null;
        }
    }

    public void set(Method method, String value, Object[] args) {
        SaveInCache annotation = method.getAnnotation(SaveInCache.class);
        // Methods without SaveInCache are never written, so get always returns null for them.
        if (annotation != null) {
            String name = StringUtils.encryptMD5(ReflectUtils.getMethodId(method)) + "_" + this.getArgsId(args) +
                    "_" + annotation.time();
            File file = new File(homeDir, name);
            FileUtils.saveToFile(value, file);
        }
    }

    public void set(long time, String method, String value, Object[] args) {
        String name = StringUtils.encryptMD5(method) + "_" + this.getArgsId(args) +
                "_" + time;
        File file = new File(homeDir, name);
        FileUtils.saveToFile(value, file);
    }
}
