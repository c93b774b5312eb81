/*
 * Checks that StreamBitmapDecoder sends GIF data to its stream loader and everything else to its
 * buffer loader, and that DrawableImageTarget squares drawables whose shape is close to its
 * view's. The Loader fake records the source and the first byte it reads, so the test sees which
 * loader ran and whether the stream was still at its start. The gif helper builds resources with a
 * chosen frame count, which decides whether a GIF stays animated or becomes the bitmap of its
 * first frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.widget.ImageView;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StreamBitmapDecoder's type routing (Glide 4's header parser) and DrawableImageTarget's squaring. */
@RunWith(RobolectricTestRunner.class)
public class ImageTargetsTest {
    /**
     * "GIF89a" and FF D8 FF E0 are the standard GIF and JPEG file signatures, which the header
     * parser tells apart.
     */
    static final byte[] GIF = "GIF89a-rest".getBytes();
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2};

    /** Records what it is handed (and the first byte) and answers with a fixed resource. */
    static class Loader implements DataLoader {
        final String id;
        Resource answer;
        /**
         * -2 means load was never called; -1 means it was called with no stream.
         */
        int firstByte = -2;
        Object source;

        Loader(String id, Resource answer) {
            this.id = id;
            this.answer = answer;
        }

        @Override
        public Resource load(Object s, int w, int h) throws IOException {
            source = s;
            // The decoder may pass either an ImageSource or a bare InputStream, so both forms are
            // read.
            InputStream in = s instanceof ImageSource ? ((ImageSource) s).getStream() : (InputStream) s;
            firstByte = in != null ? in.read() : -1;
            return answer;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    static Resource gif(int frames, Bitmap first) {
        return () -> new GifData() {
            @Override public int getFrameCount() { return frames; }
            @Override public Bitmap getFirstFrame() { return first; }
        };
    }

    static DecodeResult decode(StreamBitmapDecoder d, byte[] data, Object buffer) throws IOException {
        InputStream in = data != null ? new ByteArrayInputStream(data) : null;
        // Wraps the bytes in an ImageSource with the given buffer and unwraps the returned
        // resource into its DecodeResult.
        return (DecodeResult) d.load(new ImageSource(in, buffer), 10, 10).get();
    }

    @Test
    public void streamDecoderRoutesGifsToTheStreamDecoderOnly() throws IOException {
        Resource bmp = () -> null;
        Bitmap frame = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Loader buffer = new Loader("buffer", bmp);
        Loader stream = new Loader("stream", gif(3, frame));
        StreamBitmapDecoder d = new StreamBitmapDecoder(buffer, stream, new ArrayPool());
        // The id joins the stream loader's id and then the buffer loader's.
        assertEquals("streambuffer", d.getId());

        DecodeResult r = decode(d, GIF, null); // multi-frame gif stays a gif, read from its start
        assertSame(stream.answer, r.gif);
        // 'G' shows that the stream loader read from byte 0, so sniffing the header did not
        // consume the stream.
        assertEquals('G', stream.firstByte);
        assertEquals(-2, buffer.firstByte);

        stream.answer = gif(1, frame); // single frame: a bitmap of the first frame
        assertSame(frame, decode(d, GIF, null).bitmap.get());

        stream.answer = null; // gif decoding failed: the buffer decoder answers
        assertSame(bmp, decode(d, GIF, null).bitmap);

        // Reset so that a later read by the stream loader would show.
        stream.firstByte = -2;
        Object buf = new Object();
        assertSame(bmp, decode(d, JPEG, buf).bitmap); // not a gif
        assertEquals(0xFF, buffer.firstByte);
        // The buffer loader gets the same ImageSource, still carrying the buffer object.
        assertSame(buf, ((ImageSource) buffer.source).getBuffer());
        assertEquals(-2, stream.firstByte);

        buffer.answer = null; // no stream: the buffer path, and no result gives null
        assertNull(d.load(new ImageSource(null, buf), 1, 1));
        assertEquals(-1, buffer.firstByte);
    }

    /**
     * Reports a fixed 50 by 51 size and records its loop count and running state, so the target's
     * calls can be checked.
     */
    static class Anim extends AnimatableDrawable {
        int loops;
        boolean running;

        @Override public boolean isAnimated() { return false; }
        @Override public void setLoopCount(int loopCount) { loops = loopCount; }
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public int getIntrinsicWidth() { return 50; }
        @Override public int getIntrinsicHeight() { return 51; }
        @Override public void draw(Canvas canvas) { }
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter colorFilter) { }
        @Override public int getOpacity() { return 0; }
    }

    @Test
    public void nearSquareDrawablesAreSquaredToTheViewWidth() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // A 100 by 104 view is near enough to the 50 by 51 drawable's square shape that the target
        // wraps it.
        view.layout(0, 0, 100, 104);
        DrawableImageTarget target = new DrawableImageTarget(view);
        Anim anim = new Anim();
        target.onResourceReady(anim, null);
        assertTrue(view.getDrawable() instanceof SquaringDrawable);
        assertSame(view.getDrawable(), target.drawable);
        assertEquals(100, view.getDrawable().getIntrinsicWidth());
        // Without a loop count argument the target sets -1 and starts the animation; onStop stops
        // it.
        assertEquals(-1, anim.loops);
        assertTrue(anim.running);
        target.onStop();
        assertTrue(!anim.running);

        view.layout(0, 0, 100, 120); // not square: shown as is
        Anim other = new Anim();
        // The constructor's loop count, here 2, is passed to setLoopCount.
        new DrawableImageTarget(view, 2).onResourceReady(other, null);
        assertSame(other, view.getDrawable());
        assertEquals(2, other.loops);
    }
}
