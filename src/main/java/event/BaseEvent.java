package event;

/**
 * An event handed to the engine, stamped with its time in ms.
 */
public class BaseEvent implements Cloneable {
    public long time;

    public void setTime(long timeMillis) {
        time = timeMillis;
    }

    @Override
    public BaseEvent clone() {
        try {
            return (BaseEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
