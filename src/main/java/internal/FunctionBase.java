/*
 * Declares an empty abstract class with no members.
 */
package internal;

public abstract class FunctionBase {
}
