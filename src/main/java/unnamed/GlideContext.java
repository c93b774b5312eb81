/*
 * Declares an empty class; LoaderFactory.build takes one as a parameter.
 */
package unnamed;

public class GlideContext {
}
