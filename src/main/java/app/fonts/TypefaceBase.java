/*
 * Empty abstract subclass of SetUtils that declares no members.
 */
package app.fonts;

import util.SetUtils;

public abstract class TypefaceBase extends SetUtils {
}
