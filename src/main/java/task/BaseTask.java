package task;

import util.Logger;

/**
 * A piece of work the engine runs repeatedly: again after getIntervalMillis() when it worked,
 * after getIntervals() when it failed (if retryable), never again once done.
 */
public abstract class BaseTask {
    protected final Engine engine;
    protected boolean done;
    private final long lastSuccess;
    private int failures;

    public BaseTask(Engine engine) {
        this(engine, 0);
    }

    /** lastSuccess: when the work last succeeded (ms), 0 if never. */
    public BaseTask(Engine engine, long lastSuccess) {
        this.engine = engine;
        this.lastSuccess = lastSuccess;
    }

    public abstract String getName();

    public abstract long[] getIntervals();

    public abstract boolean isRetryable();

    public abstract boolean doWork();

    public abstract long getIntervalMillis();

    /** Delay before the first run: what is left of the interval since the last success. */
    long firstDelay() {
        return lastSuccess == 0 ? 0 : Math.max(0, lastSuccess + getIntervalMillis() - System.currentTimeMillis());
    }

    /** Runs the work once; returns the delay before the next run, or -1 when done. */
    long run() {
        boolean ok;
        try {
            ok = doWork();
        } catch (RuntimeException e) {
            Logger.log(getName() + " failed", e);
            ok = false;
        }
        if (done) {
            return -1;
        }
        if (ok) {
            failures = 0;
        } else if (isRetryable()) {
            long[] intervals = getIntervals();
            return intervals[Math.min(failures++, intervals.length - 1)];
        }
        return getIntervalMillis();
    }
}
