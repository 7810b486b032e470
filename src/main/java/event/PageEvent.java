package event;

/**
 * A page shown to the user: open (duration -1) on resume, closed with its duration on pause.
 * back is 1 when the page was shown again rather than freshly created.
 */
public class PageEvent extends BaseEvent {
    public String name;
    public String lastName;
    public long duration;
    public int back;

    @Override
    public String toString() {
        return "page{name=" + name + ", time=" + time + ", duration=" + duration
                + ", lastName=" + lastName + ", back=" + back + "}";
    }
}
