/*
 * Encodes control commands into byte frames and decodes status frames into FlyState. Stick axes
 * and command flags are packed into an 8-byte or 20-byte frame that starts with 0x66 and ends with
 * 0x99. The axes are scaled through the levels table, and an XOR checksum sits before the trailer.
 * Incoming frames must start with 0x88, end with 0x55 and pass the same checksum before FlyState
 * parses them. The supportsUdPtz value from that parse answers isUdPtzSupported until
 * resetRcControl clears it.
 */
package unnamed;

import java.util.Locale;

public class FlightController extends BaseController {

    /**
     * The table is static, so every instance shares it and each constructor rewrites the same four
     * multipliers. scaleToByte clamps its level into 0–3.
     */
    public static final float[] levels = new float[4];
    /**
     * 飞行状态
     */
    public final FlyState flyState = new FlyState();

    public FlightController() {
        priority = Math.max(3, 1);
        levels[0] = 0.3f;
        levels[1] = 0.6f;
        levels[2] = 1.0f;
        levels[3] = 0.25f;
    }

    @Override
    public void formatPacket(byte[] packet, int controlMode) {
        if (packet == null) return;
        switch (controlMode) {
            // Mode 0 reads indices 0–7 and mode 1 reads 0–19, so shorter packets throw
            // ArrayIndexOutOfBoundsException. Other modes do nothing.
            case 0:
                String.format(Locale.ENGLISH,
                        "(%d) %02x (%02x %02x %02x %02x) %02x %02x %02x     (%.2f %.2f %.2f %.2f | %.2f %.2f %.2f %.2f)",
                        packet.length, packet[0],
                        packet[1], packet[2], packet[3], packet[4],
                        packet[5], packet[6], packet[7],
                        rollX, pitchX, throttleX, yawX,
                        rollY, pitchY, throttleY, yawY);
                break;
            case 1:
                String.format(Locale.ENGLISH,
                        "(%d) %02x %02x (%02x,%02x,%02x,%02x) %02x %02x %02x %02x %02x %02x %02x %02x [%02x %02x %02x %02x] %02x %02x",
                        packet.length,
                        packet[0], packet[1],
                        packet[2], packet[3], packet[4], packet[5],
                        packet[6], packet[7],
                        packet[8], packet[9], packet[10], packet[11],
                        packet[12], packet[13],
                        packet[14], packet[15], packet[16], packet[17],
                        packet[18], packet[19]);
                break;
        }
    }

    @Override
    public boolean isUdPtzSupported() {
        return flyState.supportsUdPtz;
    }

    @Override
    public void setFirstParam(byte[] packet, byte id, int mode) {
        if (packet == null) return;
        switch (mode) {
            // Mode 0 targets the 8-byte frame, where byte 1 holds roll, and mode 1 targets the
            // 20-byte frame. The byte is written before the checksum is recomputed so the checksum
            // covers it. Any other mode leaves the packet untouched.
            case 0:
                packet[1] = id;
                packet[6] = xorChecksum(packet, packet.length, 1, 5);
                break;
            case 1:
                packet[2] = id;
                packet[18] = xorChecksum(packet, packet.length, 2, 17);
                break;
        }
    }

    @Override
    public void setSecondParam(byte[] packet, byte id, int mode) {
        if (packet == null) return;
        switch (mode) {
            case 0:
                // Same scheme one byte further on, at the pitch position: byte 2 in the short
                // frame and byte 3 in the long one.
                packet[2] = id;
                packet[6] = xorChecksum(packet, packet.length, 1, 5);
                break;
            case 1:
                packet[3] = id;
                packet[18] = xorChecksum(packet, packet.length, 2, 17);
                break;
        }
    }

    /**
     * XOR of data[start..end], inclusive. Returns 0 if data is null, length is not positive, start
     * or end falls outside 0..length-1, or end precedes start. Example: 0x10, 0x20 and 0x03 give
     * 0x33.
     */
    public byte xorChecksum(byte[] data,
                            int length, int start, int end) {
        byte checksum = 0;
        if (data != null && length > 0) {
            if (start >= 0 && start < length) {
                if (end >= start && end < length) {
                    for (int i = start; i <= end; i++) {
                        checksum ^= data[i];
                    }
                }
            }
        }
        return checksum;
    }

    @Override
    public byte[] buildShortPacket() {
        byte[] buffer = new byte[8];
        buffer[0] = (byte) 0x66;
        buffer[1] = scaleToByte(rollX, rollY, levelIndex, true);
        buffer[2] = scaleToByte(pitchX, pitchY, levelIndex, true);
        // Throttle always uses levels[2], the full scale, and is centered on 127.5 only while
        // videoRequest is set.
        buffer[3] = scaleToByte(throttleX, throttleY, 2, videoRequest);
        buffer[4] = scaleToByte(yawX, yawY, levelIndex, true);
        // Flag bits from low to high are take-off, landing, emergency, return home, photo, light,
        // video and calibrate; take-off plus photo gives 0x11.
        byte flag = 0x00;
        flag |= (takeOff ? 0x01 : 0);
        flag |= (landing ? 0x02 : 0);
        flag |= (emergency ? 0x04 : 0);
        flag |= (returnHome ? 0x08 : 0);
        flag |= (photoRequest ? 0x10 : 0);
        flag |= (lightOn ? 0x20 : 0);
        flag |= (videoRequest ? 0x40 : 0);
        flag |= (calibrate ? 0x80 : 0);
        buffer[5] = flag;
        buffer[6] = xorChecksum(buffer, buffer.length, 1, 5);
        buffer[7] = (byte) 0x99;
        return buffer;
    }

    @Override
    public byte[] buildLongPacket() {
        byte[] buffer = new byte[20];
        buffer[0] = (byte) 0x66;
        buffer[1] = (byte) 0x14;

        buffer[2] = scaleToByte(rollX, rollY, levelIndex, true);
        buffer[3] = scaleToByte(pitchX, pitchY, levelIndex, true);
        buffer[4] = scaleToByte(throttleX, throttleY, 2, videoRequest);
        buffer[5] = scaleToByte(yawX, yawY, levelIndex, true);

        byte flag6 = 0x00;
        // Take-off and landing share bit 0 here. speedMode's low two bits fill bits 6–7, so
        // speedMode 2 adds 0x80.
        flag6 |= (takeOff | landing) ? 0x01 : 0;
        flag6 |= (emergency ? 0x02 : 0);
        flag6 |= (calibrate ? 0x04 : 0);
        flag6 |= (returnHome ? 0x08 : 0);
        flag6 |= ((speedMode & 0x03) << 6);
        buffer[6] = flag6;

        byte flag7 = 0x00;
        flag7 |= (photoRequest ? 0x01 : 0);
        flag7 |= (videoRequest ? 0x02 : 0);
        flag7 |= (udPtzMode ? 0x04 : 0);
        flag7 |= (rcMode ? 0x80 : 0);
        buffer[7] = flag7;

        for (int i = 8; i < 18; i++) buffer[i] = 0x00;

        buffer[18] = xorChecksum(buffer, buffer.length, 2, 17);
        buffer[19] = (byte) 0x99;

        return buffer;
    }

    @Override
    public byte scaleToByte(float x, float y, int level, boolean centered) {
        if (level < 0) level = 0;
        if (level > levels.length - 1) level = levels.length - 1;
        double value;
        // Centered example: x 1.0, y 0.5 at level 0 gives 0.5 × 76.5 + 127.5 = 165.75, which
        // rounds to 166. Uncentered, x 0.5 at level 2 gives 127.5.
        if (centered) {
            float scale = levels[level] * 255.0f;
            value = (x - 0.5f) * scale + 127.5f + (y - 0.5f) * 63.0f;
        } else {
            float scale = levels[level] * 255.0f;
            value = x * scale + (y - 0.5f) * 63.0f;
        }
        // Results within 1 of 127.5 snap to 127.5, which Math.round turns into 128. Values over
        // 127 become negative Java bytes but keep their bit pattern, so 200 becomes 0xC8.
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        else if (Math.abs(value - 127.5f) < 1) value = 127.5f;
        return (byte) Math.round(value);
    }

    /**
     * 校验状态数据包的帧头、帧尾和校验和
     */
    public final boolean isValidPacket(byte[] detail) {
        // The checksum covers byte 1 through the third-to-last byte and sits in the second-to-last
        // byte. For example, the 4-byte frame 88 05 05 55 passes.
        if (detail == null || detail.length < 4) return false;
        if (detail[0] != (byte) 0x88) return false;
        if (detail[detail.length - 1] != (byte) 0x55) return false;
        byte checksum = xorChecksum(detail, detail.length, 1, detail.length - 3);
        return checksum == detail[detail.length - 2];
    }

    /**
     * 处理收到的状态数据包
     */
    public int handlePacket(byte[] data) {
        // Returns -1 for a bad frame, -2 when byte 1 is not 0, and 0 otherwise. No listener is
        // passed, and a valid frame shorter than 7 bytes still returns 0 without changing state.
        if (isValidPacket(data)) {
            if (data[1] != 0) return -2;
            flyState.parseState(this, data, null);
            return 0;
        }
        return -1;
    }

    /**
     * 清除云台支持标志
     */
    @Override
    public void resetRcControl() {
        flyState.clearRcControl();
    }


    /**
     * 飞行状态
     */
    public static class FlyState {
        public int flyStatus = 0;
        public int battery = 0;
        public int speed = 0;
        public boolean rcControl = false;
        public boolean supportsUdPtz = false;
        public boolean headless = false;
        public boolean photo = false;
        public boolean video = false;
        public boolean onLight = false;
        public long timestamp = 0;

        /**
         * Byte 2 is the status and byte 3 the battery, both unsigned. In byte 4, bits 0–1 give
         * speed, followed by rcControl, supportsUdPtz, headless, photo, video and light. For
         * example, 0x0D sets speed 1, rcControl and supportsUdPtz. Fields and timestamp change
         * only when byte 1 is 0.
         */
        public void parseState(FlightController sender, byte[] details, StateListener listener) {
            if (details == null || details.length < 7) return;
            if (details[1] == (byte) 0x00) {
                timestamp = System.currentTimeMillis();
                flyStatus = (details[2] & 0XFF);
                battery = (details[3] & 0xFF);
                byte summary = details[4];
                speed = (summary & 0x03);
                rcControl = ((summary & 0x04) == 0x04);
                supportsUdPtz = ((summary & 0x08) == 0x08);
                headless = ((summary & 0x10) == 0x10);
                photo = ((summary & 0x20) == 0x20);
                video = ((summary & 0x40) == 0x40);
                onLight = ((summary & 0x80) == 0x80);
                if (listener != null) listener.onStateChanged(sender, this);
                String tag = "回调: " + toString();
            }
        }

        public void clearRcControl() {
            // Only supportsUdPtz is cleared, so rcControl keeps its value. The next parsed status
            // frame sets supportsUdPtz again from bit 3.
            supportsUdPtz = false;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH,
                    "FlyState:%-3d Battery:%-3d Speed:%d, bRcCtrl:%d, bSupUdPtz:%d, bHeadless:%d, bPhoto:%d, bVideo:%d, bOnLight:%d ",
                    flyStatus, battery, speed, rcControl ? 1 : 0, supportsUdPtz ? 1 : 0,
                    headless ? 1 : 0, photo ? 1 : 0, video ? 1 : 0, onLight ? 1 : 0);
        }
    }

    /**
     * 状态监听器
     */
    public interface StateListener {
        /**
         * 当状态发生改变的回调
         *
         * @param controller 当前的控制器
         * @param state      当前的状态值
         */
        void onStateChanged(FlightController controller, FlyState state);
    }
}
