package com.elvano.pushUtils.exception;

/**
 * Thrown by DbUtils when a statement or an entity mapping fails.
 */
public class DbException extends Exception {

    /**
     * The original exception stays available as getCause().
     */
    public DbException(Throwable cause) {
        super(cause);
    }
}
