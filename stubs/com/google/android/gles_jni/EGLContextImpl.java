/*
 * Stand-in for android-all's com.google.android.gles_jni.EGLContextImpl, which the EGL10 constants
 * construct and whose GL is native. Each context here has its own GlRecorder as its GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.GlRecorder;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public final GlRecorder recorder = new GlRecorder();
    final long handle;

    public EGLContextImpl(long handle) {
        this.handle = handle;
    }

    @Override
    public GL getGL() {
        return recorder.gl;
    }
}
