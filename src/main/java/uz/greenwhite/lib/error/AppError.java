/*
 * Unchecked error used across the library: the factories give errors with fixed messages, and the
 * public constructor wraps a cause such as a checked IOException.
 */
package uz.greenwhite.lib.error;

/**
 * Unchecked application error.
 */
public class AppError extends RuntimeException {

    public static AppError Unsupported() {
        return new AppError("Unsupported");
    }

    public static AppError NullPointer() {
        return new AppError("NullPointer");
    }

    private AppError(String message) {
        super(message);
    }

    public AppError(Throwable cause) {
        super(cause);
    }
}
