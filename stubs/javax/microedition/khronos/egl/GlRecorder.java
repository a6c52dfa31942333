/*
 * Stand-in for the device's GL (android-all's GLImpl is native): the GL10/GL11 of one stand-in
 * EGL context, a Proxy that records what the renderers draw and hands out buffer and texture
 * names. A run reads from it the frames swapped, the vertex range of the last glDrawArrays, the
 * clear colour, the blend function, the translation, texture binds, the vertices and the colour
 * ints uploaded.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GlRecorder implements InvocationHandler {
    public final GL gl = (GL) Proxy.newProxyInstance(GlRecorder.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class}, this);

    public final AtomicInteger frames = new AtomicInteger();
    public volatile int drawFirst, drawCount;
    public volatile float[] clearColor;
    public volatile int[] blendFunc;
    public volatile float translateX;
    public volatile boolean texturing;
    public volatile boolean destroyed;
    /** Texture names bound to GL_TEXTURE_2D, in order; 0 unbinds. */
    public final List<Integer> textureBinds = new CopyOnWriteArrayList<>();
    /** Floats of the last glBufferData that carried data: the renderers upload their vertices last. */
    public volatile float[] vertices;
    /** Byte offset and ints of the last glBufferSubData. */
    public volatile int colorOffset;
    public volatile int[] colors;
    public final AtomicInteger buffersDeleted = new AtomicInteger();
    private int names;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        switch (method.getName()) {
        case "glDrawArrays":
            drawFirst = (int) args[1];
            drawCount = (int) args[2];
            break;
        case "glClearColor":
            clearColor = new float[] {(float) args[0], (float) args[1], (float) args[2], (float) args[3]};
            break;
        case "glBlendFunc":
            blendFunc = new int[] {(int) args[0], (int) args[1]};
            break;
        case "glTranslatef":
            translateX = (float) args[0];
            break;
        case "glEnable":
        case "glDisable":
            if ((int) args[0] == GL10.GL_TEXTURE_2D) {
                texturing = method.getName().equals("glEnable");
            }
            break;
        case "glBindTexture":
            textureBinds.add((int) args[1]);
            break;
        case "glGenTextures":
        case "glGenBuffers":
            int[] out = (int[]) args[1];
            for (int i = 0; i < (int) args[0]; i++) {
                out[(int) args[2] + i] = ++names;
            }
            break;
        case "glDeleteBuffers":
            buffersDeleted.incrementAndGet();
            break;
        case "glBufferData":
            if (args[2] != null) {
                FloatBuffer floats = ((ByteBuffer) args[2]).duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer();
                float[] data = new float[(int) args[1] / 4];
                floats.get(data);
                vertices = data;
            }
            break;
        case "glBufferSubData":
            IntBuffer ints = ((ByteBuffer) args[3]).duplicate().order(ByteOrder.nativeOrder()).asIntBuffer();
            int[] uploaded = new int[(int) args[2] / 4];
            ints.get(uploaded);
            colorOffset = (int) args[1];
            colors = uploaded;
            break;
        default:
            // State the renderers set that no run reads.
            break;
        }
        return null;
    }
}
