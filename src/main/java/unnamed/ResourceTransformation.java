/*
 * Contract whose only member is a string id.
 */
package unnamed;

public interface ResourceTransformation {
    String getId();
}
