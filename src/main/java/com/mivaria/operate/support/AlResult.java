/*
 * Immutable outcome of an operate call: a code, a success flag, a message that is never null, and
 * optional typed data. The constructors either take each part, derive success from the code, or
 * copy another result's outcome while dropping its data, so that the result can change type.
 */
package com.mivaria.operate.support;

public class AlResult<T> {

    public static final int OK = 0;

    public static final int BAD = -1;

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    public AlResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        // A null message is stored as empty, so message() never returns null.
        this.message = message == null ? "" : message;
        this.data = data;
    }

    public AlResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    /** Success follows the code: only OK succeeds. */
    public AlResult(int code, T data) {
        // For example, code 0 gives success true, and code -1 gives false.
        this(code, code == OK, "", data);
    }

    /** Keeps the outcome of another result, without its data. */
    public AlResult(AlResult<?> other) {
        this(other.code, other.success, other.message, null);
    }

    public boolean success() {
        return success;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }

    @Override
    public String toString() {
        return "AlResult{code=" + code + ", success=" + success + ", message='" + message + "', data=" + data + '}';
    }
}
