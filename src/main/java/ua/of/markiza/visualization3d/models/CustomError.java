/*
 * Plain holder for an error's stack trace text, its message and a time.
 */
package ua.of.markiza.visualization3d.models;

import java.util.Date;

public class CustomError {
    public String StackTrace;
    public String Message;

    public Date Date;
}
