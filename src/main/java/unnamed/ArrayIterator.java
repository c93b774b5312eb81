/*
 * Walks a fixed array from index 0 to its end, returning each element in order and refusing
 * removal. The array is held by reference, so later changes to it show through.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Specialized read-only iterator for array.
 */
public final class ArrayIterator implements Iterator {

    public final Object[] array;
    public int index;

    public ArrayIterator(Object[] array) {
        ParameterChecks.checkNotNull(array, "array");
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < array.length;
    }

    @Override
    public Object next() {
        try {
            return array[index++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // The post-increment has already moved index past the end, so it is stepped back;
            // index stays at array.length and every further call fails the same way.
            index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException
                ("Operation is not supported for read-only collection");
    }
}
