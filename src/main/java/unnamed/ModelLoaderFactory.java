/*
 * Contract whose only member is a string id; ResultCache implements it.
 */
package unnamed;

public interface ModelLoaderFactory {
    String getId();
}
