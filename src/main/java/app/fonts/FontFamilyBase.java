/*
 * Empty abstract subclass of FontProviderBase that declares no members.
 */
package app.fonts;

public abstract class FontFamilyBase extends FontProviderBase {
}
