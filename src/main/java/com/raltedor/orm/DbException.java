/*
 * Checked exception for every Database failure, optionally carrying the SQL or reflection cause.
 */
package com.raltedor.orm;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
