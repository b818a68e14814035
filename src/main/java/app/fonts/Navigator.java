/*
 * Declares an empty abstract class with no members.
 */
package app.fonts;

public abstract class Navigator {
}
