/*
 * Empty abstract subclass of FontFamilyBase that declares no members.
 */
package app.fonts;

public abstract class FontProviderCore extends FontFamilyBase {
}
