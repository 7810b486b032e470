package task;

/**
 * Delays in ms before retrying a failed task: after the 1st, 2nd, ... failure; the last repeats.
 */
public class TaskIntervals {
    public static final long[] activatorIntervals = {5000, 15000, 60000, 300000};
    public static final long[] configIntervals = {10000, 30000, 120000, 600000};
}
