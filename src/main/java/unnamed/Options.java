/*
 * Declares an empty class; StreamLoader and ResourceLoader take one.
 */
package unnamed;

public class Options {
}
