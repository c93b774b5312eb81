/*
 * Each field is volatile, so a write on one thread is seen by a later read on another. Several
 * fields are still not updated as one unit. Subclasses supply the packet building, formatting and
 * scaling.
 */
package unnamed;

/**
 * Control inputs that a controller turns into packets. The UI writes them and the control thread
 * reads them. Sticks and trims are 0..1 and rest at 0.5.
 */
public abstract class BaseController {
    public volatile int priority = 0;

    /**
     * Each stick has an X and a Y fraction, and all eight start centred at 0.5.
     */
    public volatile float rollX = 0.5f;
    public volatile float rollY = 0.5f;
    public volatile float pitchX = 0.5f;
    public volatile float pitchY = 0.5f;
    public volatile float throttleX = 0.5f;
    public volatile float throttleY = 0.5f;
    public volatile float yawX = 0.5f;
    public volatile float yawY = 0.5f;

    public volatile int levelIndex = 0;
    public volatile int speedMode = 0;

    public volatile boolean takeOff = false;
    public volatile boolean landing = false;
    public volatile boolean emergency = false;
    public volatile boolean returnHome = false;
    public volatile boolean photoRequest = false;
    public volatile boolean lightOn = false;
    public volatile boolean videoRequest = false;
    public volatile boolean calibrate = false;
    public volatile boolean udPtzMode = false;
    public volatile boolean rcMode = false;

    public abstract void formatPacket(byte[] packet, int controlMode);

    public abstract boolean isUdPtzSupported();

    public abstract void setFirstParam(byte[] packet, byte id, int mode);

    public abstract void setSecondParam(byte[] packet, byte id, int mode);

    public abstract byte[] buildShortPacket();

    public abstract byte[] buildLongPacket();

    public abstract byte scaleToByte(float x, float y, int level, boolean centered);

    public abstract void resetRcControl();
}
