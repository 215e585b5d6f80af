/*
 * Boolean and bitwise operators as enum constants, each folding any number of arguments from left
 * to right. NOR, NAND and XNOR apply NOT to the result of OR, AND and XOR. checkFlag tests a bit
 * mask against a value.
 */
package dav.utils;

import android.support.annotation.NonNull;

public class LogicUtils {

    /**
     * For empty input, boolean OR and XOR give false and AND gives true, while every int form
     * gives 0, AND included. The negated operators invert these values, so NAND of no ints is -1.
     */
    public static enum Operators {
        OR {
            public boolean eval(@NonNull boolean... args) {
                boolean result = false;
                for (boolean arg : args)
                    if (arg) {
                        result = true;
                        break;
                    }
                return result;
            }
            public int eval(@NonNull int... args) {
                int res = 0;
                if (args.length != 0) {
                    res = args[0];
                    for (int i = 1; i < args.length; i++)
                        res |= args[i];
                }
                return res;
            }
        },
        AND {
            public boolean eval(@NonNull boolean... args) {
                for (boolean arg : args)
                    if (!arg) return false;
                return true;
            }
            public int eval(@NonNull int... args) {
                int res = 0;
                if (args.length != 0) {
                    res = args[0];
                    for (int i = 1; i < args.length; i++)
                        res &= args[i];
                }
                return res;
            }
        },
        /**
         * Chained XOR is true when an odd number of arguments are true, so true, true, true gives
         * true. For ints, 5 and 3 give 6.
         */
        XOR {
            public boolean eval(@NonNull boolean... args) {
                boolean res = false;
                if (args.length != 0) {
                    res = args[0];
                    for (int i = 1; i < args.length; i++)
                        res ^= args[i];
                }
                return res;
            }
            public int eval(@NonNull int... args) {
                int res = 0;
                if (args.length != 0) {
                    res = args[0];
                    for (int i = 1; i < args.length; i++)
                        res ^= args[i];
                }
                return res;
            }
        },
        NOR {
            public boolean eval(@NonNull boolean... args) {
                return NOT.eval(OR.eval(args));
            }
            public int eval(@NonNull int... args) {
                return NOT.eval(OR.eval(args));
            }
        },
        NAND {
            public boolean eval(@NonNull boolean... args) {
                return NOT.eval(AND.eval(args));
            }
            public int eval(@NonNull int... args) {
                return NOT.eval(AND.eval(args));
            }
        },
        XNOR {
            public boolean eval(@NonNull boolean... args) {
                return NOT.eval(XOR.eval(args));
            }
            public int eval(@NonNull int... args) {
                return NOT.eval(XOR.eval(args));
            }
        },
        /**
         * Only the first argument is used. Any extra arguments are ignored, and an empty list
         * throws ArrayIndexOutOfBoundsException.
         */
        NOT {
            public boolean eval(@NonNull boolean... args) {
                return !args[0];
            }
            public int eval(@NonNull int... args) {
                return ~args[0];
            }
        };

        public abstract boolean eval(@NonNull boolean... args);

        public abstract int eval(@NonNull int... args);
    }

    /**
     * True when every bit set in checker is also set in key. With key 0b0110, checker 0b0010 gives
     * true and 0b0011 gives false. A checker of 0 always gives true.
     */
    public static boolean checkFlag(int key, int checker) {
        return (checker & key) == checker;
    }
}
