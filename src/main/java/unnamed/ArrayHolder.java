/*
 * Abstract holder for a public Chunk array, which the final getter returns by reference.
 */
package unnamed;

public abstract class ArrayHolder {
    public Chunk[] items;

    public final Chunk[] getItems() {
        return this.items;
    }
}
