/*
 * Stand-in for the device's EGL (android-all reaches it only through native code). Its EGL10
 * answers what the project's code asks: it initialises, offers three configs whose attribute
 * sizes a chooser can score, creates contexts (each with a GlRecorder) and window surfaces (which
 * fail while windowGone is set), makes current, swaps (counting frames on the current context),
 * destroys and terminates. It lives in a javax package, which Robolectric leaves to the JVM's
 * class loader, so that the tests and EGLContext.getEGL() share one copy of it.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

public final class EglStandIn implements InvocationHandler {
    public static final EGL10 EGL = (EGL10) Proxy.newProxyInstance(EglStandIn.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, new EglStandIn());

    /** The GL of every context created, oldest first. */
    public static final List<GlRecorder> contexts = new CopyOnWriteArrayList<>();

    private static final int[] ATTRIBUTES = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE,
            EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE};

    /** Red, green, blue, alpha, depth and stencil sizes, in the order of ATTRIBUTES. */
    private static final Config[] CONFIGS = {new Config(8, 8, 8, 8, 24, 8),
            new Config(5, 6, 5, 0, 16, 0), new Config(8, 8, 8, 0, 0, 0)};

    /** While set, window surfaces fail as on a device whose window is gone. */
    public static volatile boolean windowGone;

    private static final AtomicLong handles = new AtomicLong();
    private static final ThreadLocal<EGLContextImpl> current = new ThreadLocal<>();

    public static final class Config extends EGLConfig {
        final int[] sizes;

        Config(int... sizes) {
            this.sizes = sizes;
        }
    }

    /** The context created last, or null before the first. */
    public static GlRecorder latest() {
        return contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
        case "eglGetDisplay":
            return new EGLDisplayImpl(handles.incrementAndGet());
        case "eglInitialize":
            int[] version = (int[]) args[1];
            version[0] = 1;
            version[1] = 0;
            return true;
        case "eglChooseConfig":
            return chooseConfig((int[]) args[1], (EGLConfig[]) args[2], (int) args[3], (int[]) args[4]);
        case "eglGetConfigAttrib":
            int index = indexOf((int) args[2]);
            if (index < 0) {
                return false;
            }
            ((int[]) args[3])[0] = ((Config) args[1]).sizes[index];
            return true;
        case "eglCreateContext":
            EGLContextImpl context = new EGLContextImpl(handles.incrementAndGet());
            contexts.add(context.recorder);
            return context;
        case "eglCreateWindowSurface":
            if (windowGone) {
                throw new IllegalArgumentException("the window has no valid surface");
            }
            return new EGLSurfaceImpl(handles.incrementAndGet());
        case "eglMakeCurrent":
            current.set(args[3] == EGL10.EGL_NO_CONTEXT ? null : (EGLContextImpl) args[3]);
            return true;
        case "eglSwapBuffers":
            current.get().recorder.frames.incrementAndGet();
            // A device's swap waits for the display; a short pause keeps the loop from spinning.
            Thread.sleep(2);
            return true;
        case "eglDestroyContext":
            ((EGLContextImpl) args[1]).recorder.destroyed = true;
            return true;
        case "eglDestroySurface":
        case "eglTerminate":
            return true;
        default:
            throw new UnsupportedOperationException(method.getName());
        }
    }

    private static int indexOf(int attribute) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i] == attribute) {
                return i;
            }
        }
        return -1;
    }

    /** Configs whose every listed size is at least the one asked for, as EGL matches sizes. */
    private static boolean chooseConfig(int[] spec, EGLConfig[] configs, int size, int[] count) {
        int found = 0;
        for (Config config : CONFIGS) {
            boolean matches = true;
            for (int i = 0; spec[i] != EGL10.EGL_NONE; i += 2) {
                int index = indexOf(spec[i]);
                matches &= index < 0 || config.sizes[index] >= spec[i + 1];
            }
            if (matches) {
                if (configs != null && found < size) {
                    configs[found] = config;
                }
                found++;
            }
        }
        count[0] = configs == null ? found : Math.min(found, size);
        return true;
    }
}
