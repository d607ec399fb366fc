/*
 * Fetches text for a string argument; implementations may block and may throw IOException or
 * InterruptedException.
 */
package app.ui;

import java.io.IOException;

public interface TextFetcher {
    String fetch(String value) throws IOException, InterruptedException;
}
