package dav.utils;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    /**
     * Hashes a string into one way using MD5.
     *
     * @param content to be used in MD5.
     * @return a one way key to verify.
     */
    public static String encryptMD5(String content) {
        String sig = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. Any failure, including a null content,
            // gives null.
            digest.update(content.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : digest.digest()) {
                hexString.append(Integer.toHexString(0x100 | (0xFF & aMessageDigest)).substring(1));
            }
            sig = hexString.toString();
        } catch (Exception e) {
        }
        return sig;
    }

    /**
     * Convert bytes array to a string.
     *
     * @param data the byte array
     * @return the Base64 representation of the array
     */
    public static String bytesToString(byte[] data) {
        // Base64.DEFAULT wraps lines at 76 characters and ends the output with a newline.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * filter text from non alphabet or digit values.
     *
     * @param string to filter
     * @return the filter string
     */
    public static String filterText(String string, @Nullable char[] whiteList) {
        String res = "";
        List<Character> ignoreList = new ArrayList<>();
        if (whiteList != null) {
            for (char el : whiteList) {
                ignoreList.add(el);
            }
        }
        for (char ch : string.toCharArray()) {
            // isLetterOrDigit is Unicode-aware. For "a-b c!" with '-' whitelisted, the result is
            // "a-bc".
            if (Character.isLetterOrDigit(ch) || ignoreList.contains(ch)) {
                res += ch;
            }
        }
        return res;
    }

    /**
     * get string contains header contains on declared header region
     * within the text mentioned.
     *
     * @param string    to lookup and filter.
     * @param starter   header tag that define where to start the region.
     * @param endMarker header tag that define where to end the region.
     * @return the region found, or @string if it can't be cut.
     */
    public static String trimWithin(String string, String starter, String endMarker) {
        try {
            // start is just past the whole starter, and a missing starter gives start 0. For
            // "<b>bold</b>" with "<b>" and "</b>", start is 3, end is 7, and the result is "bold".
            int start = string.indexOf(starter);
            start = start < 0 ? 0 : start + starter.length();
            int end = string.indexOf(endMarker, start);
            // A missing endMarker gives end -1, so substring throws and the input is returned
            // unchanged.
            return string.substring(start, end);
        } catch (Exception e) {
        }
        return string;
    }

    /**
     * the function search for specific character.
     * search by the process of @match, that mean that the idea is locate the specific position.
     * for example, if we use that char '\' and match=3 it'll return the char number 3 (before index).
     *
     * @param inString string search in
     * @param searchChar           char to look for
     * @param match                   number of match need to find it.
     * @return return the position of the @characterMatchNumber
     */
    public static int indexOf(String inString, char searchChar, int match) {
        // Returns the index just past the match-th occurrence. Negative counts act as 0, which
        // gives 0. For "a/b/c", '/' and 2, the result is 4. With 5, it is still 4, the position
        // after the last '/' found.
        match = (match < 0) ? 0 : match;
        int lastIndex = 0;
        for (int index = 0; index < match; index++) {
            int next = inString.indexOf(searchChar, lastIndex) + 1;
            if (next == 0) {
                break;
            }
            lastIndex = next;
        }
        return lastIndex;
    }

}
