/*
 * Fixed-size circular byte queue. write appends at writePos, read copies everything from readPos
 * to writePos without consuming it, and skip consumes by advancing readPos. Both positions wrap
 * modulo buffer.length, and full tells a full buffer from an empty one when the two positions are
 * equal.
 */
package unnamed;

public class ByteRingBuffer {

    public boolean full = false;

    public int readPos = 0;

    public int writePos = 0;

    public byte[] buffer = null;

    /**
     * 构造函数
     *
     * @param length 缓冲区长度
     */
    public ByteRingBuffer(int length) {
        buffer = new byte[length];
    }

    /**
     * 读取缓冲区中已接收的数据（不移动读位置）
     */
    synchronized public byte[] read() {
        int length = size();
        if (length == 0) return null;
        byte[] content = new byte[length];
        if (readPos < writePos) {
            System.arraycopy(buffer, readPos, content, 0, length);
        } else {
            // Data wraps when readPos is not below writePos: the tail from readPos to the end is
            // copied first, then the head from 0. Example: length 8, readPos 6, size 5 gives
            // remain 2, so bytes 6–7 are copied, then 0–2.
            int remain = buffer.length - readPos;
            if (remain < length) {
                if (remain > 0) {
                    System.arraycopy(buffer, readPos, content, 0, remain);
                }
                System.arraycopy(buffer, 0, content, remain, length - remain);
            } else {
                System.arraycopy(buffer, readPos, content, 0, length);
            }
        }
        return content;
    }

    public int freeSpace() {
        return writePos < readPos
                ? (readPos - writePos)
                : (writePos == readPos
                ? (full ? 0 : buffer.length)
                : (readPos + (buffer.length - writePos)));
    }

    /**
     * 向缓冲区写入数据
     */
    synchronized public int write(byte[] content, int length) {
        // -1 rejects null content or a length that is non-positive or longer than content; -2
        // means too little free space. Nothing is written in either case.
        if (content == null || length <= 0 || content.length < length)
            return -1;
        else if (freeSpace() < length)
            return -2;
        if (writePos < readPos) {
            System.arraycopy(content, 0, buffer, writePos, length);
            writePos += length;
        } else {
            // Example: length 8, readPos 2, writePos 6, writing 4 bytes. remain is 2, so bytes go
            // to 6–7 and 0–1, writePos becomes 2 and equals readPos, which sets full.
            int remain = buffer.length - writePos;
            if (remain < length) {
                if (remain > 0)
                    System.arraycopy(content, 0, buffer, writePos, remain);
                System.arraycopy(content, remain, buffer, 0, length - remain);
                writePos = length - remain;
            } else {
                System.arraycopy(content, 0, buffer, writePos, length);
                writePos += length;
            }
        }
        // Brings writePos back to 0 when a write ends exactly at the buffer end.
        writePos %= buffer.length;
        full = (writePos == readPos);
        return length;
    }

    /**
     * 从buffer中丢弃dropCount个字节数
     */
    synchronized public void skip(int dropCount) {
        if (dropCount <= 0) return;
        int length = Math.min(size(), dropCount);
        if (length == 0) return;
        if (readPos < writePos) {
            readPos += length;
        } else {
            int remain = buffer.length - readPos;
            if (remain < length) {
                readPos = length - remain;
            } else {
                readPos += length;
            }
        }
        // A skip ending exactly at the buffer end leaves readPos equal to the length until this
        // wraps it to 0. Any skip leaves the buffer not full.
        readPos %= buffer.length;
        full = false;
    }

    public synchronized void clear() {
        readPos = writePos = 0;
        full = false;
    }

    public int size() {
        return writePos < readPos
                ? (buffer.length - readPos + writePos)
                : (writePos == readPos
                ? (full ? buffer.length : 0)
                : (writePos - readPos));
    }

}
