package app.util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Result — sealed-style type for success/failure handling.
 */
public abstract class Result<T> {
    /**
     * Subclasses go through the marker constructor, as Success and Failure do.
     */
    private Result() { }

    public Result(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Represents a successful operation with data.
     */
    public static final class Success<T> extends Result<T> {
        private final T data;

        public Success(T data) {
            super(null);
            // Null data throws here, so getData never returns null.
            Intrinsics.checkParameterIsNotNull(data, "data");
            this.data = data;
        }

        public final T getData() {
            return data;
        }
    }

    /**
     * Represents a failed operation with an exception and message.
     */
    public static final class Failure<T> extends Result<T> {
        private final Exception exception;
        private final String message;

        public Failure(Exception exception, String message) {
            super(null);
            Intrinsics.checkParameterIsNotNull(exception, "exception");
            Intrinsics.checkParameterIsNotNull(message, "message");
            this.exception = exception;
            this.message = message;
        }

        /**
         * Default-argument constructor — when bit 2 of the mask is set, the message
         * is taken from the exception.
         */
        public Failure(Exception exception, String message, int mask, DefaultConstructorMarker marker) {
            // Bit value 2 marks the message argument as omitted. If the exception has no message,
            // getLocalizedMessage returns null and the non-null check in the main constructor
            // throws.
            this(exception, (mask & 2) != 0 ? exception.getLocalizedMessage() : message);
        }

        public final Exception getException() {
            return exception;
        }

        public final String getMessage() {
            return message;
        }
    }
}
