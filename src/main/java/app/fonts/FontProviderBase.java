/*
 * Empty abstract subclass of Navigator that declares no members.
 */
package app.fonts;

public abstract class FontProviderBase extends Navigator {
}
