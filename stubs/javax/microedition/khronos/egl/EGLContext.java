/*
 * Stand-in for android-all's javax.microedition.khronos.egl.EGLContext, whose static EGL instance
 * is the device's native EGL and fails to load on the JVM. Placed before android-all on the test
 * class path, its getEGL() gives the stand-in EGL10 of EglStandIn.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    public static EGL getEGL() {
        return EglStandIn.EGL;
    }

    public abstract GL getGL();
}
