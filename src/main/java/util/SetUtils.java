/*
 * Declares an empty abstract class with no members.
 */
package util;

public abstract class SetUtils {
}
