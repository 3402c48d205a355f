/*
 * Callbacks for a request's response text, I/O failure, or ConfpalException.
 */
package com.solnovik.confpal.c.util;

import java.io.IOException;

public interface RequestListener {

    void onComplete(String response);
    
    void onIOException(IOException e);
    
    void onError(ConfpalException e);
}
