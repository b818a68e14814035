/*
 * Immutable pair of a char array and a boolean flag; the array is stored as given.
 */
package app.fonts;

import internal.FunctionBase;

public final class CharsWithFlag extends FunctionBase {
    public final char[] chars;
    public final boolean flag;

    public CharsWithFlag(char[] chars, boolean flag) {
        this.chars = chars;
        this.flag = flag;
    }
}
