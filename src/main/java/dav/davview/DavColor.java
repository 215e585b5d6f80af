package dav.davview;

import android.graphics.Color;

import dav.utils.LogicUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Random;

/**
 * Utility class that defines many color constants
 */
public class DavColor extends Color {

    /**
     * Each constant is a packed ARGB color written as a signed decimal int; an int with the top
     * bit set is negative, which is why every value here is below zero. getColor and
     * getDeclaredColors find these fields by reflection, so renaming or adding a field changes
     * their results. The grade filter depends on names ending in _50 through _900.
     */
    public static final int RED_50 = -5138;
    public static final int RED_100 = -12846;
    public static final int RED_200 = -1074534;
    public static final int RED_300 = -1739917;
    public static final int RED_400 = -1092784;
    public static final int RED_500 = -769226;
    public static final int RED_600 = -1754827;
    public static final int RED_700 = -2937041;
    public static final int RED_800 = -3790808;
    public static final int RED_900 = -4776932;
    public static final int PINK_50 = -203540;
    public static final int PINK_100 = -476208;
    public static final int PINK_200 = -749647;
    public static final int PINK_300 = -1023342;
    public static final int PINK_400 = -1294214;
    public static final int PINK_500 = -1499549;
    public static final int PINK_600 = -2614432;
    public static final int PINK_700 = -4056997;
    public static final int PINK_800 = -5434281;
    public static final int PINK_900 = -7860657;
    public static final int PURPLE_50 = -793099;
    public static final int PURPLE_100 = -1982745;
    public static final int PURPLE_200 = -3238952;
    public static final int PURPLE_300 = -4560696;
    public static final int PURPLE_400 = -5552196;
    public static final int PURPLE_500 = -6543440;
    public static final int PURPLE_600 = -7461718;
    public static final int PURPLE_700 = -8708190;
    public static final int PURPLE_800 = -9823334;
    public static final int PURPLE_900 = -11922292;
    public static final int DEEP_PURPLE_50 = -1185802;
    public static final int DEEP_PURPLE_100 = -3029783;
    public static final int DEEP_PURPLE_200 = -5005861;
    public static final int DEEP_PURPLE_300 = -6982195;
    public static final int DEEP_PURPLE_400 = -8497214;
    public static final int DEEP_PURPLE_500 = -10011977;
    public static final int DEEP_PURPLE_600 = -10603087;
    public static final int DEEP_PURPLE_700 = -11457112;
    public static final int DEEP_PURPLE_800 = -12245088;
    public static final int DEEP_PURPLE_900 = -13558894;
    public static final int INDIGO_50 = -1512714;
    public static final int INDIGO_100 = -3814679;
    public static final int INDIGO_200 = -6313766;
    public static final int INDIGO_300 = -8812853;
    public static final int INDIGO_400 = -10720320;
    public static final int INDIGO_500 = -12627531;
    public static final int INDIGO_600 = -13022805;
    public static final int INDIGO_700 = -13615201;
    public static final int INDIGO_800 = -14142061;
    public static final int INDIGO_900 = -15064194;
    public static final int BLUE_50 = -1838339;
    public static final int BLUE_100 = -4464901;
    public static final int BLUE_200 = -7288071;
    public static final int BLUE_300 = -10177034;
    public static final int BLUE_400 = -12409355;
    public static final int BLUE_500 = -14575885;
    public static final int BLUE_600 = -14776091;
    public static final int BLUE_700 = -15108398;
    public static final int BLUE_800 = -15374912;
    public static final int BLUE_900 = -15906911;
    public static final int LIGHT_BLUE_50 = -1968642;
    public static final int LIGHT_BLUE_100 = -4987396;
    public static final int LIGHT_BLUE_200 = -8268550;
    public static final int LIGHT_BLUE_300 = -11549705;
    public static final int LIGHT_BLUE_400 = -14043402;
    public static final int LIGHT_BLUE_500 = -16537100;
    public static final int LIGHT_BLUE_600 = -16540699;
    public static final int LIGHT_BLUE_700 = -16611119;
    public static final int LIGHT_BLUE_800 = -16615491;
    public static final int LIGHT_BLUE_900 = -16689253;
    public static final int CYAN_50 = -2033670;
    public static final int CYAN_100 = -5051406;
    public static final int CYAN_200 = -8331542;
    public static final int CYAN_300 = -11677471;
    public static final int CYAN_400 = -14235942;
    public static final int CYAN_500 = -16728876;
    public static final int CYAN_600 = -16732991;
    public static final int CYAN_700 = -16738393;
    public static final int CYAN_800 = -16743537;
    public static final int CYAN_900 = -16752540;
    public static final int TEAL_50 = -2034959;
    public static final int TEAL_100 = -5054501;
    public static final int TEAL_200 = -8336444;
    public static final int TEAL_300 = -11684180;
    public static final int TEAL_400 = -14244198;
    public static final int TEAL_500 = -16738680;
    public static final int TEAL_600 = -16742021;
    public static final int TEAL_700 = -16746133;
    public static final int TEAL_800 = -16750244;
    public static final int TEAL_900 = -16757440;
    public static final int GREEN_50 = -1509911;
    public static final int GREEN_100 = -3610935;
    public static final int GREEN_200 = -5908825;
    public static final int GREEN_300 = -8271996;
    public static final int GREEN_400 = -10044566;
    public static final int GREEN_500 = -11751600;
    public static final int GREEN_600 = -12345273;
    public static final int GREEN_700 = -13070788;
    public static final int GREEN_800 = -13730510;
    public static final int GREEN_900 = -14983648;
    public static final int LIGHT_GREEN_50 = -919319;
    public static final int LIGHT_GREEN_100 = -2298424;
    public static final int LIGHT_GREEN_200 = -3808859;
    public static final int LIGHT_GREEN_300 = -5319295;
    public static final int LIGHT_GREEN_400 = -6501275;
    public static final int LIGHT_GREEN_500 = -7617718;
    public static final int LIGHT_GREEN_600 = -8604862;
    public static final int LIGHT_GREEN_700 = -9920712;
    public static final int LIGHT_GREEN_800 = -11171025;
    public static final int LIGHT_GREEN_900 = -13407970;
    public static final int LIME_50 = -394265;
    public static final int LIME_100 = -985917;
    public static final int LIME_200 = -1642852;
    public static final int LIME_300 = -2300043;
    public static final int LIME_400 = -2825897;
    public static final int LIME_500 = -3285959;
    public static final int LIME_600 = -4142541;
    public static final int LIME_700 = -5262293;
    public static final int LIME_800 = -6382300;
    public static final int LIME_900 = -8227049;
    public static final int YELLOW_50 = -537;
    public static final int YELLOW_100 = -1596;
    public static final int YELLOW_200 = -2659;
    public static final int YELLOW_300 = -3722;
    public static final int YELLOW_400 = -4520;
    public static final int YELLOW_500 = -5317;
    public static final int YELLOW_600 = -141259;
    public static final int YELLOW_700 = -278483;
    public static final int YELLOW_800 = -415707;
    public static final int YELLOW_900 = -688361;
    public static final int AMBER_50 = -1823;
    public static final int AMBER_100 = -4941;
    public static final int AMBER_200 = -8062;
    public static final int AMBER_300 = -10929;
    public static final int AMBER_400 = -13784;
    public static final int AMBER_500 = -16121;
    public static final int AMBER_600 = -19712;
    public static final int AMBER_700 = -24576;
    public static final int AMBER_800 = -28928;
    public static final int AMBER_900 = -37120;
    public static final int ORANGE_50 = -3104;
    public static final int ORANGE_100 = -8014;
    public static final int ORANGE_200 = -13184;
    public static final int ORANGE_300 = -18611;
    public static final int ORANGE_400 = -22746;
    public static final int ORANGE_500 = -26624;
    public static final int ORANGE_600 = -291840;
    public static final int ORANGE_700 = -689152;
    public static final int ORANGE_800 = -1086464;
    public static final int ORANGE_900 = -1683200;
    public static final int DEEP_ORANGE_50 = -267801;
    public static final int DEEP_ORANGE_100 = -13124;
    public static final int DEEP_ORANGE_200 = -21615;
    public static final int DEEP_ORANGE_300 = -30107;
    public static final int DEEP_ORANGE_400 = -36797;
    public static final int DEEP_ORANGE_500 = -43230;
    public static final int DEEP_ORANGE_600 = -765666;
    public static final int DEEP_ORANGE_700 = -1684967;
    public static final int DEEP_ORANGE_800 = -2604267;
    public static final int DEEP_ORANGE_900 = -4246004;
    public static final int BROWN_50 = -1053719;
    public static final int BROWN_100 = -2634552;
    public static final int BROWN_200 = -4412764;
    public static final int BROWN_300 = -6190977;
    public static final int BROWN_400 = -7508381;
    public static final int BROWN_500 = -8825528;
    public static final int BROWN_600 = -9614271;
    public static final int BROWN_700 = -10665929;
    public static final int BROWN_800 = -11652050;
    public static final int BROWN_900 = -12703965;
    public static final int GREY_50 = -328966;
    public static final int GREY_100 = -657931;
    public static final int GREY_200 = -1118482;
    public static final int GREY_300 = -2039584;
    public static final int GREY_400 = -4342339;
    public static final int GREY_500 = -6381922;
    public static final int GREY_600 = -9079435;
    public static final int GREY_700 = -10395295;
    public static final int GREY_800 = -12434878;
    public static final int GREY_900 = -14606047;
    public static final int BLUE_GREY_50 = -1249295;
    public static final int BLUE_GREY_100 = -3155748;
    public static final int BLUE_GREY_200 = -5194043;
    public static final int BLUE_GREY_300 = -7297874;
    public static final int BLUE_GREY_400 = -8875876;
    public static final int BLUE_GREY_500 = -10453621;
    public static final int BLUE_GREY_600 = -11243910;
    public static final int BLUE_GREY_700 = -12232092;
    public static final int BLUE_GREY_800 = -13154481;
    public static final int BLUE_GREY_900 = -14273992;

    /**
     * Transforms a color integer to the #RRGGBB (6-digits) or #AARRGGBB (8-digits) color form
     * @param color the color to be converted
     * @return a hex-string representation of the color
     */
    public static String colorToHexString(int color){
        // Alpha is masked off by default.
        return colorToHexString(color, false);
    }

    /**
     * Transforms a color integer to the #RRGGBB (6-digits) or #AARRGGBB (8-digits) color form
     * @param color the color to be converted
     * @param handleAlpha whether to handle alpha if the color received is also has alpha
     * @return a hex-string representation of the color
     */
    public static String colorToHexString(int color, boolean handleAlpha){
        // -1 keeps all 32 bits, while 0xFFFFFF keeps only red, green and blue. A color with alpha
        // is padded to eight digits, one without to six. For 0xFF336699, false gives "#336699" and
        // true gives "#FF336699".
        return String.format(handleAlpha && alpha(color) != 0 ? "#%08X" : "#%06X", (handleAlpha ? -1 : 0xFFFFFF) & color);
    }

    /**
     * Gets a declared color according to its field name
     * @param name the name of the color field
     * @return the DavColor of the given name, or 0 if there is none
     */
    public static int getColor(String name){
        int color = 0;
        try {
            // getField also finds public fields inherited from Color, such as BLACK, and the name
            // is case sensitive. An unknown name, a non-int field or any other failure lands in
            // the empty catch, so 0 is returned. 0 is also a valid color (fully transparent
            // black), so a miss cannot be told apart from that color.
            color = DavColor.class.getField(name).getInt(null);
        }catch (Exception e){}
        return color;
    }

    /**
     * Indexes all declared colors that come with DAV.
     * <br>Using reflection. Do not execute often as it is not a lightweight task
     * @return array of all predefined colors
     */
    public static int[] getDeclaredColors(){
        final ArrayList<Integer> colors = new ArrayList<>();
        try{
            // getFields returns public fields only, including those inherited from Color, so
            // Color's own int constants are part of the result. Reflection does not specify the
            // order, so callers must not rely on index positions.
            Field[] fields = DavColor.class.getFields();
            for(Field f : fields){
                try{
                    // getInt(null) works only for static int fields. A field that fails throws
                    // inside this inner try and is skipped, so one bad field does not drop the
                    // rest.
                    if(LogicUtils.checkFlag(f.getModifiers(), Modifier.PUBLIC)
                            && LogicUtils.checkFlag(f.getModifiers(), Modifier.STATIC)
                            && LogicUtils.checkFlag(f.getModifiers(), Modifier.FINAL))
                    {
                        colors.add(f.getInt(null));
                    }
                }catch (Exception e){}
            }
        }catch (IllegalArgumentException e){}
        // Unboxes into a primitive array; an empty list gives a zero-length array.
        final int[] res = new int[colors.size()];
        for(int i =0;i<colors.size();i++){
            res[i] = colors.get(i);
        }
        return res;
    }

    /**
     * Indexes all declared colors that come with DAV whose field name ends with a given grade.
     * <br>Using reflection. Do not execute often as it is not a lightweight task
     * @param grade 50/100/200/.../900
     * @return array of all predefined colors
     */
    public static int[] getDeclaredColors(int grade){
        // The filter is a plain suffix match on the field name. For 500 it matches RED_500 but not
        // RED_50, and Color's inherited names never end in a digit. getRandomColor routes a grade
        // of 0 or less to the unfiltered overload instead.
        final String grades = String.valueOf(grade);
        final ArrayList<Integer> colors = new ArrayList<>();
        try{
            Field[] fields = DavColor.class.getFields();
            for(Field f : fields){
                try{
                    if((f.getName().endsWith(grades))
                            && LogicUtils.checkFlag(f.getModifiers(), Modifier.PUBLIC)
                            && LogicUtils.checkFlag(f.getModifiers(), Modifier.STATIC)
                            && LogicUtils.checkFlag(f.getModifiers(), Modifier.FINAL))
                    {
                        colors.add(f.getInt(null));
                    }
                }catch (Exception e){}
            }
        }catch (IllegalArgumentException e){}
        final int[] res = new int[colors.size()];
        for(int i =0;i<colors.size();i++){
            res[i] = colors.get(i);
        }
        return res;
    }

    /**
     * This method will index all declared colors and return them in a hex format
     * @return array of all predefined colors
     */
    public static String[] getDeclaredColorsString(){
        // Each color goes through colorToHexString without alpha, so every entry is six-digit
        // #RRGGBB. Two colors that differ only in alpha give equal strings.
        final ArrayList<String> colors = new ArrayList<>();
        for (int i : getDeclaredColors())
            colors.add(colorToHexString(i));
        final String[] res = new String[colors.size()];
        colors.toArray(res);
        return res;
    }

    /**
     * Gets the contrast color (black or white) according to a given color <br>
     *     Note: the method uses the weighted color (Y) algorithm
     * @param color the color to get the contrast for
     * @return the color contrast or opposed color
     */
    public static int getContrastColor(int color) {
        // The weights add up to 1000, so y stays within 0..255. The division is on ints, so the
        // fraction is dropped before the result is stored as a double. For example, pure red gives
        // 299*255/1000 = 76, which is below 128, so WHITE is returned; white gives 255, so BLACK
        // is returned. Alpha is ignored.
        double y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return y >= 128 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Gets the contrast color of the two contrast colors according to a given color<br>
     *     Note: the method uses the weighted color (Y) algorithm
     * @param color the color to get the contrast for
     * @param first the darker or first option
     * @param second the lighter or second option
     * @return the color contrast or opposed color
     */
    public static int getContrastColor(int color, int first, int second) {
        // Uses the same luminance as the single-argument overload. first is returned for light
        // colors (y >= 128) and second for dark ones.
        double y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return y >= 128 ? first : second;
    }

    /**
     * Gets the compliment (complement) color of a given color. <br>
     *     This is done by visually negating/reverse the color
     * @param color The color to get complement-color for
     * @return the complements color
     */
    public static int getComplimentColor(int color) {
        // get existing colors
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        // invert the colors
        red = (~red) & 0xff;
        blue = (~blue) & 0xff;
        green = (~green) & 0xff;

        // Alpha is kept as is; only the three color channels are inverted.
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Generates a random color of the given grade<br>
     * This method uses the declared colors in this class.
     * @param grade 50/100/200/.../900, or 0 or less for any declared color
     * @see {@link DavColor#getDeclaredColors(int)}
     */
    public static int getRandomColor(int grade){
        // Reflection runs on every call. If the grade matches no field name, the array is empty
        // and nextInt(0) throws IllegalArgumentException.
        int[] declaredColors = grade <= 0 ? getDeclaredColors() : getDeclaredColors(grade);
        return declaredColors[(new Random()).nextInt(declaredColors.length)];
    }

    /**
     * Sets the alpha of a color
     * @param color The color to set the alpha to
     * @param alpha the alpha 0..255
     * @return the new-color including the alpha
     */
    public static int setAlpha(int color, int alpha){
        // The channels are read and rebuilt, so only the alpha byte is replaced.
        return argb(alpha, red(color), green(color), blue(color));
    }

    /**
     * Lights (or darkens) a given color acording to a light factor
     * @param color The color to light/darken
     * @param factor the factor to multiply the color by, over/under 1 will light/darken the color
     * @return the light-darkened color
     */
    public static int light(int color,float factor){
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value (brightness) component is scaled; hue and saturation stay the same. For
        // example, V 0.5 with factor 1.2 becomes 0.6, and a factor of 0 gives black.
        hsv[2] *= factor;
        // The single-argument HSVToColor builds a fully opaque color, so any alpha in the input is
        // lost.
        return Color.HSVToColor(hsv);
    }

    /**
     * Removes the Alpha from a color
     * @param color the color
     * @return the same color, fully opaque
     */
    public static int removeAlpha(int color){
        // 0xFF000000 is a negative int literal. ORing it in sets the alpha byte to 0xFF and leaves
        // red, green and blue untouched.
        int mask = 0xFF000000;
        /* setting the alpha to fully opaque */
        color |= mask;
        return color;
    }

}
