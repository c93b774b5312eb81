package com.aldeza.lyhfpv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes JPEG frames as a Motion-JPEG AVI: one video stream, frames in the "movi" list and an
 * "idx1" index. The 224-byte header is written again on close, when the frame count and the
 * frame rate from the recorded time are known. Failures are caught and printed.
 */
public class AviWriter {
    public static final int HEADER_SIZE = 224;
    public final RandomAccessFile file;
    public final ByteArrayOutputStream index = new ByteArrayOutputStream();
    public final long startMs = System.currentTimeMillis();
    public final int width, height;
    public int frames = 0;
    public int maxFrameSize = 0;
    public boolean closed = false;

    public AviWriter(String path, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        file.write(header(0));
    }

    public synchronized void addFrame(byte[] jpeg) {
        if (closed || jpeg == null) return;
        try {
            // Index offsets count from the "movi" fourcc at byte 220.
            index.write(le("00dc", 0x10, (int) file.getFilePointer() - 220, jpeg.length));
            file.write(le("00dc", jpeg.length));
            file.write(jpeg);
            if ((jpeg.length & 1) != 0) file.write(0);
            frames++;
            maxFrameSize = Math.max(maxFrameSize, jpeg.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        if (closed) return;
        closed = true;
        try {
            int moviEnd = (int) file.getFilePointer();
            file.write(le("idx1", index.size()));
            file.write(index.toByteArray());
            int usPerFrame = frames > 0 ? (int) Math.max(1, (System.currentTimeMillis() - startMs) * 1000 / frames) : 33333;
            file.seek(0);
            file.write(header(usPerFrame));
            file.seek(4);
            file.write(le((int) file.length() - 8));
            file.seek(216);
            file.write(le(moviEnd - 220));
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final byte[] header(int usPerFrame) {
        return le("RIFF", 0, "AVI ", "LIST", 192, "hdrl",
                "avih", 56, usPerFrame, 0, 0, 0x10, frames, 0, 1, maxFrameSize, width, height, 0, 0, 0, 0,
                "LIST", 116, "strl",
                "strh", 56, "vids", "MJPG", 0, 0, 0, usPerFrame, 1000000, 0, frames, maxFrameSize, -1, 0,
                0, (height << 16) | width,
                "strf", 40, 40, width, height, (24 << 16) | 1, "MJPG", width * height * 3, 0, 0, 0, 0,
                "LIST", 4, "movi");
    }

    /**
     * Little-endian 32-bit words: an Integer as its value, a String as its four ASCII bytes.
     */
    public static byte[] le(Object... words) {
        ByteBuffer buf = ByteBuffer.allocate(words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (Object w : words) {
            if (w instanceof String) buf.put(((String) w).getBytes());
            else buf.putInt((Integer) w);
        }
        return buf.array();
    }
}
