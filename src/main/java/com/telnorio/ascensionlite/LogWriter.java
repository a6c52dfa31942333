/*
 * Writer that gathers characters into a line buffer and logs each completed line at verbose level
 * under the tag GLSurfaceView. flush and close log any unfinished line.
 */
package com.telnorio.ascensionlite;

import android.util.Log;

import java.io.Writer;

/**
 * A Writer that redirects everything it receives to the Android log.
 */
final class LogWriter extends Writer {

    private StringBuilder mBuilder = new StringBuilder();

    private void flushBuilder() {
        if (mBuilder.length() > 0) {
            Log.v("GLSurfaceView", mBuilder.toString());
            mBuilder.delete(0, mBuilder.length());
        }
    }

    @Override
    public final void close() {
        flushBuilder();
    }

    @Override
    public final void flush() {
        flushBuilder();
    }

    @Override
    public final void write(char[] buf, int offset, int count) {
        for(int i = 0; i < count; i++) {
            char c = buf[offset + i];
            // The newline itself is never logged, and an empty line logs nothing because
            // flushBuilder skips an empty buffer. For example, writing "ab\ncd" logs "ab" and
            // keeps "cd" pending.
            if (c == '\n') {
                flushBuilder();
            }
            else {
                mBuilder.append(c);
            }
        }
    }
}
