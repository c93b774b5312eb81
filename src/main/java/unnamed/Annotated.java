/*
 * Declares one accessor that returns an implementer's annotations as an untyped List.
 */
package unnamed;

import java.util.List;

public interface Annotated {
    List getAnnotations();
}
