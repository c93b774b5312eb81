/*
 * Pins down the behaviour of standalone helpers: progression arithmetic, an array iterator and
 * array conversion, a byte ring buffer, an object pool, cache keys and cached lookups, and a file
 * loader that closes its stream. Each test builds its object directly and checks edge cases: empty
 * input, overflow, a zero step, equal but distinct objects, and failing reads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the comments of the library pieces nothing uses yet state. */
@RunWith(RobolectricTestRunner.class)
public class OrphanRulesTest {

    @Test
    public void progressionLastElement() {
        // The result is never negative: -7 mod 3 is 2, where Java's % gives -1.
        assertEquals(2, IntProgressionKt.mod(-7, 3));
        // Steps 1, 4, 7 stop before 9, so the last is 7; downward, 9, 6, 3 gives 3, and 4, 1, -2,
        // -5 reaches -5 exactly.
        assertEquals(7, IntProgressionKt.progressionLastElement(1, 9, 3));
        assertEquals(3, IntProgressionKt.progressionLastElement(9, 1, -3));
        assertEquals(-5, IntProgressionKt.progressionLastElement(4, -5, -3));
        assertEquals(1, IntProgressionKt.progressionLastElement(5, 1, 2)); // no step taken: end
        // A zero step is rejected rather than looping.
        assertThrows(IllegalArgumentException.class, () -> IntProgressionKt.progressionLastElement(1, 9, 0));
    }

    @Test
    public void arrayIteratorAndObjectArrays() {
        String[] strings = {"a", "b"};
        ArrayIterator it = new ArrayIterator(strings);
        assertEquals("a", it.next());
        strings[1] = "c"; // held by reference
        assertEquals("c", it.next());
        // Past the end next throws and leaves index at the length, 2.
        assertThrows(NoSuchElementException.class, it::next);
        assertEquals(2, it.index);
        assertTrue(!it.hasNext());
        assertThrows(UnsupportedOperationException.class, it::remove);
        assertThrows(NullPointerException.class, () -> new ArrayIterator(null));

        // With true, a String[] is still copied into an array of class Object[]; an Object[] is
        // returned as is, and with false it is copied.
        Object[] copy = ObjectArraysKt.asObjectArray(strings, true);
        assertEquals(Object[].class, copy.getClass());
        assertArrayEquals(strings, copy);
        Object[] objects = {1, "x"};
        assertSame(objects, ObjectArraysKt.asObjectArray(objects, true));
        assertNotSame(objects, ObjectArraysKt.asObjectArray(objects, false));
        // The singleton list refuses add.
        assertThrows(UnsupportedOperationException.class, () -> ObjectArraysKt.singletonList(1).add(2));
    }

    @Test
    public void ringBufferWrapsAndRefusesWhatDoesNotFit() {
        // Capacity is 8 bytes.
        ByteRingBuffer rb = new ByteRingBuffer(8);
        assertEquals(6, rb.write(new byte[] {0, 1, 2, 3, 4, 5}, 6));
        // Skipping 5 of the 6 bytes leaves only byte 5 stored.
        rb.skip(5);
        assertEquals(5, rb.write(new byte[] {6, 7, 8, 9, 10}, 5)); // wraps: 6, 7 at the end, 8..10 at 0
        // read returns everything stored, but size stays 6 afterwards, so read does not remove
        // data.
        assertArrayEquals(new byte[] {5, 6, 7, 8, 9, 10}, rb.read());
        // Three bytes do not fit in the 2 free, so nothing is written and -2 is returned.
        assertEquals(-2, rb.write(new byte[3], 3));
        assertEquals(6, rb.size());
        assertEquals(2, rb.write(new byte[] {11, 12}, 2));
        assertTrue(rb.full);
        assertEquals(8, rb.size());
        assertEquals(0, rb.freeSpace());
        // Gives -1 here, where the buffer is full and the length 2 is larger than the 1-byte
        // array.
        assertEquals(-1, rb.write(new byte[1], 2));
        rb.skip(100); // capped at what is stored
        assertEquals(0, rb.size());
        // An empty buffer reads as null.
        assertNull(rb.read());
    }

    @Test
    public void objectPoolKeepsAtMostTwenty() {
        ObjectPool pool = new ObjectPool() {
            @Override
            public PooledObject create() {
                return new PooledObject() { };
            }
        };
        PooledObject first = pool.acquire();
        pool.release(first);
        // A released object is handed back by the next acquire.
        assertSame(first, pool.acquire());
        for (int i = 0; i < 25; i++) {
            // Releasing 25 created objects into an empty pool keeps only 20.
            pool.release(pool.create());
        }
        assertEquals(20, pool.pool.size());
    }

    @Test
    public void keysAndCachesCompareByValue() throws IOException {
        Encoder e1 = () -> "enc";
        Encoder e2 = () -> "enc";
        CacheKey sig = md -> { };
        // Keys built from different Encoder objects that return the same string are equal and hash
        // alike; swapping width and height, or a null encoder, makes them differ.
        EngineKey a = new EngineKey("m", sig, 100, 50, null, null, null, null, null, e1);
        EngineKey b = new EngineKey("m", sig, 100, 50, null, null, null, null, null, e2);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new EngineKey("m", sig, 50, 100, null, null, null, null, null, e1));
        assertNotEquals(a, new EngineKey("m", sig, 100, 50, null, null, null, null, null, null));

        TypeProviderCache providers = new TypeProviderCache();
        DataProviders stored = () -> null;
        providers.put(String.class, Integer.class, stored);
        assertSame(stored, providers.getFactory(String.class, Integer.class));
        // Lookup uses the ordered class pair, so the reversed pair finds nothing and gets the
        // shared default.
        assertSame(FactoryDefaults.getDefault(), providers.getFactory(Integer.class, String.class));

        ModelLoader loader = new CachedModelLoader.CachedModelLoaderFactory().build(null, null);
        Model model = new SameModel();
        loader.buildLoadData(model, 10, 10);
        // An equal model in a later call gets back the first model's instance, even with another
        // size.
        assertSame(model, ((ModelFetcher) loader.buildLoadData(new SameModel(), 20, 30)).model);
    }

    static class SameModel extends Model {
        @Override public boolean equals(Object o) { return o instanceof SameModel; }
        @Override public int hashCode() { return 1; }
    }

    @Test
    public void fileDataLoaderClosesStreamEvenWhenLoadingFails() throws Exception {
        // A one-element array, so the anonymous stream can set the flag.
        boolean[] closed = {false};
        FileDataLoader.StreamOpener opener = new FileDataLoader.StreamOpener() {
            @Override
            public InputStream openStream(File file) {
                return new InputStream() {
                    @Override public int read() throws IOException { throw new IOException("bad"); }
                    @Override public void close() { closed[0] = true; }
                };
            }
        };
        FileDataLoader loader = new FileDataLoader(new ImageTargetsTest.Loader("s", null), opener);
        // The inner loader's read throws, and the stream must be closed anyway.
        assertThrows(IOException.class, () -> loader.load(new File("x"), 1, 1));
        assertTrue(closed[0]);
    }
}
