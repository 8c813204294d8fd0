// Stand-in for the QuabeNo host, written from what the game calls.
package org.quabeno.api;

public class Logger {
    public static void severe(String message, Throwable throwable) {
        System.err.println("SEVERE: " + message);
        throwable.printStackTrace();
    }
}
