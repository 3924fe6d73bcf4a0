/*
 * Runs fragment programs on one worker thread that owns an EGL context made current on a 1×1
 * pbuffer, so every GL call here happens on that thread. start creates the thread and waits for
 * the context; runProgram3 hands a render to it and blocks until it is done, returning the outcome
 * in a Result instead of throwing. A render links the program (cached by uid) and draws it into a
 * fresh framebuffer one scissored tile at a time, binding uniforms and textures before each tile.
 * It then reads the pixels into a Bitmap, or keeps the framebuffer until readUnlock or
 * releaseTexture frees it.
 */
package zenderex;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import sbzr.Task;
import sbzr.TaskCanceledException;

import unnamed.StringDecoder2;

import static android.opengl.GLES20.*;

/*
 * Runs the GL filters' fragment programs: one thread owns an EGL context with a pbuffer surface; each run
 * compiles and links the program once per uid, binds its uniforms and input textures, renders a quad into
 * a framebuffer (tile by tile) and reads the pixels back into a Bitmap, or keeps them in a texture.
 */
public class GLFrameBufferWorker {

    public static final String TAG = GLFrameBufferWorker.class.toString();

    // largest texture/framebuffer side; read from the GL context when it starts
    public static int maxTextureSize = 2048;
    // largest uniform array; read from the GL context when it starts
    public static int maxArraySize = 256;

    /**
     * render treats TEXTURE and FBO alike: both keep the framebuffer and return its texture and
     * framebuffer ids, while BITMAP reads the pixels back and frees it.
     */
    public enum RunMode { BITMAP, TEXTURE, FBO }

    public static class OpenGLException extends RuntimeException {
        public OpenGLException(String msg) {
            super(msg);
        }
    }

    /**
     * Filled by runProgram3: bitmap for BITMAP runs, texId and fboId otherwise, and throwable when
     * the run fails or is cancelled; fields that are not set keep their default values.
     */
    public static class Result {
        public Bitmap bitmap;
        public int texId;
        public int fboId;
        public Throwable throwable;
    }

    /**
     * Null until start, and never set back to null afterwards, so start runs initGL at most once.
     */
    private static ExecutorService executor;
    private static EGLDisplay eglDisplay;
    private static EGLContext eglContext;
    private static EGLSurface eglSurface;
    private static GLFrameBuffer frameBuffer;

    // linked GL programs by program uid
    private static final HashMap<Long, Integer> programs = new HashMap<>();
    // framebuffers kept for TEXTURE / FBO runs, by fbo id
    private static final HashMap<Integer, GLFrameBuffer.FBO> keptFbos = new HashMap<>();

    /**
     * Synchronized and idempotent: the first call creates the executor and blocks until initGL has
     * run on it, so the EGL context is current on the thread that later renders. A failure inside
     * initGL is only logged, and because the executor stays set, later calls return early. The
     * context argument is not read.
     */
    public static synchronized void start(Context context) {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadExecutor();
        Future<?> f = executor.submit(new Runnable() {
            @Override
            public void run() {
                initGL();
            }
        });
        try {
            f.get();
        } catch (Exception e) {
            Log.e(TAG, StringDecoder2.decode(""), e);
        }
    }

    /**
     * Asks for a config with 8-bit RGBA, ES 2 and pbuffer support and takes the first match. The
     * pbuffer is only 1×1 because drawing goes into framebuffer objects; its only job is to let
     * the context be made current.
     */
    private static void initGL() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        // The queried limits replace the defaults only when the driver reports a positive value;
        // GL_MAX_FRAGMENT_UNIFORM_VECTORS counts vec4 slots.
        int[] v = new int[1];
        glGetIntegerv(GL_MAX_TEXTURE_SIZE, v, 0);
        if (v[0] > 0) maxTextureSize = v[0];
        v[0] = 0;
        glGetIntegerv(GL_MAX_FRAGMENT_UNIFORM_VECTORS, v, 0);
        if (v[0] > 0) maxArraySize = v[0];

        frameBuffer = new GLFrameBuffer();
        frameBuffer.init();
    }

    // a fragment program: its code, its uid (same uid = same code), and what it binds before drawing
    public static abstract class Program {
        /**
         * Each new instance gets a fresh uid from a shared counter, so by default no two programs
         * share a link cache entry; setUid lets instances with identical code reuse one linked
         * program.
         */
        private long uid = GLUtilities.generateUid();

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        /**
         * Read only on the first link of a uid; after that the cached program is used even if this
         * code changes.
         */
        public abstract String getCode();

        // sets the uniforms and textures of the program in use
        public abstract void bind(int glProgram);

        // frees what bind created
        public void release() {
        }
    }

    /**
     * Collects uniforms and textures up front and applies them in bind; it records the texture ids
     * that bind creates so that release can delete them.
     */
    public static class DefaultProgram extends Program {

        private final Generator<String> codeGenerator;
        /**
         * Each entry is {name, type code, value}, applied in insertion order by setUniform.
         */
        private final ArrayList<Object[]> uniforms = new ArrayList<>();
        private final ArrayList<Tex> textures = new ArrayList<>();
        private final ArrayList<Integer> createdTextures = new ArrayList<>();

        /**
         * One texture binding: either a bitmap uploaded at bind time, or an existing texId when
         * bitmap is null; width and height feed the size uniform.
         */
        private static class Tex {
            int unit;
            Bitmap bitmap;
            int texId;
            float[] matrix;
            boolean repeat, nearest, deleteAfterUse;
            int width, height;
        }

        public DefaultProgram(Generator<String> codeGenerator) {
            this.codeGenerator = codeGenerator;
        }

        @Override
        public String getCode() {
            // Evaluated on each call, but linkProgram calls it only when the uid is not cached
            // yet.
            return codeGenerator.eval();
        }

        // uniform of a type: 10 int, 21..24 float vectors, 33/34 matrices, 205 int array, 210..240 float vector arrays
        public DefaultProgram add(String name, int type, Object value) {
            uniforms.add(new Object[]{name, type, value});
            return this;
        }

        // type 101: a sampler named name reading bitmap from the texture unit
        public DefaultProgram add(String name, int type, int unit, Bitmap bitmap) {
            // The type argument is not read: the bitmap goes on the unit without a matrix, and the
            // sampler gets the unit number as an int uniform (type 10), which is how GLSL samplers
            // are set.
            texture(unit, bitmap, null);
            uniforms.add(new Object[]{name, 10, unit});
            return this;
        }

        /**
         * Bitmap sizes are taken here; for in-memory textures the caller fills in width and height
         * afterwards.
         */
        private Tex texture(int unit, Bitmap bitmap, float[] matrix) {
            Tex t = new Tex();
            t.unit = unit;
            t.bitmap = bitmap;
            t.matrix = matrix;
            if (bitmap != null) {
                t.width = bitmap.getWidth();
                t.height = bitmap.getHeight();
            }
            textures.add(t);
            return t;
        }

        public void addTexture(int unit, Bitmap bitmap, float[] matrix) {
            texture(unit, bitmap, matrix);
        }

        public void addTextureNN(int unit, Bitmap bitmap, float[] matrix) {
            texture(unit, bitmap, matrix).nearest = true;
        }

        public void addTextureRepeat(int unit, Bitmap bitmap, float[] matrix) {
            texture(unit, bitmap, matrix).repeat = true;
        }

        public void addTextureRepeatNN(int unit, Bitmap bitmap, float[] matrix) {
            Tex t = texture(unit, bitmap, matrix);
            t.repeat = true;
            t.nearest = true;
        }

        // a texture already in GL memory (the result of a TEXTURE run)
        public void addInMemTexture(int unit, int texId, float[] matrix, int width, int height) {
            Tex t = texture(unit, null, matrix);
            t.texId = texId;
            t.width = width;
            t.height = height;
        }

        public void addInMemTextureWithDeleteAfterUse(int unit, int texId, float[] matrix, int width, int height) {
            addInMemTexture(unit, texId, matrix, width, height);
            // addInMemTexture has just appended its entry, so the last element of the list is the
            // one that gets the flag.
            textures.get(textures.size() - 1).deleteAfterUse = true;
        }

        @Override
        public void bind(int glProgram) {
            // bind runs before every tile, so each bitmap texture is uploaded anew each time and
            // every new id is recorded for release; for example, four tiles with two bitmaps
            // create eight textures.
            for (Tex t : textures) {
                glActiveTexture(GL_TEXTURE0 + t.unit);
                int id = t.texId;
                if (t.bitmap != null) {
                    int[] buf = new int[1];
                    glGenTextures(1, buf, 0);
                    id = buf[0];
                    createdTextures.add(id);
                    glBindTexture(GL_TEXTURE_2D, id);
                    GLUtils.texImage2D(GL_TEXTURE_2D, 0, t.bitmap, 0);
                } else {
                    glBindTexture(GL_TEXTURE_2D, id);
                }
                // Wrap and filter are set on every bound texture, in-memory ones included, which
                // replaces whatever settings they had.
                int wrap = t.repeat ? GL_REPEAT : GL_CLAMP_TO_EDGE;
                int filter = t.nearest ? GL_NEAREST : GL_LINEAR;
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrap);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrap);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filter);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filter);
                // Only textures given a matrix get the per-unit sampler, matrix and size uniforms,
                // whose names end with the unit number.
                if (t.matrix != null) {
                    glUniform1i(glGetUniformLocation(glProgram, StringDecoder2.decode("") + t.unit), t.unit);
                    glUniformMatrix3fv(glGetUniformLocation(glProgram, StringDecoder2.decode("") + t.unit), 1, false, t.matrix, 0);
                    glUniform2f(glGetUniformLocation(glProgram, StringDecoder2.decode("") + t.unit), t.width, t.height);
                }
            }
            // A name the linked program lacks yields location -1, which GL ignores, so extra
            // uniforms are skipped silently.
            for (Object[] u : uniforms) {
                setUniform(glGetUniformLocation(glProgram, (String) u[0]), (Integer) u[1], u[2]);
            }
        }

        /**
         * Deletes every texture that bind uploaded, then frees flagged in-memory textures through
         * releaseTexture, so a kept framebuffer that owns one is freed as well.
         */
        @Override
        public void release() {
            for (int id : createdTextures) {
                glDeleteTextures(1, new int[]{id}, 0);
            }
            createdTextures.clear();
            for (Tex t : textures) {
                if (t.deleteAfterUse) {
                    releaseTexture(t.texId);
                }
            }
        }
    }

    /**
     * Booleans become 1 or 0 first so they can go through the int case. The array cases derive the
     * element count from the array length; for example, type 230 with 9 floats sets 3 vec3 values.
     * Any other type code throws OpenGLException.
     */
    static void setUniform(int loc, int type, Object value) {
        if (value instanceof Boolean) value = ((Boolean) value) ? 1 : 0;
        switch (type) {
            case 10:
                glUniform1i(loc, ((Number) value).intValue());
                break;
            case 21:
                glUniform1f(loc, ((Number) value).floatValue());
                break;
            case 22:
                glUniform2fv(loc, 1, (float[]) value, 0);
                break;
            case 23:
                glUniform3fv(loc, 1, (float[]) value, 0);
                break;
            case 24:
                glUniform4fv(loc, 1, (float[]) value, 0);
                break;
            case 33:
                glUniformMatrix3fv(loc, 1, false, (float[]) value, 0);
                break;
            case 34:
                glUniformMatrix4fv(loc, 1, false, (float[]) value, 0);
                break;
            case 205: {
                int[] a = (int[]) value;
                glUniform1iv(loc, a.length, a, 0);
                break;
            }
            case 210: {
                float[] a = (float[]) value;
                glUniform1fv(loc, a.length, a, 0);
                break;
            }
            case 220: {
                float[] a = (float[]) value;
                glUniform2fv(loc, a.length / 2, a, 0);
                break;
            }
            case 230: {
                float[] a = (float[]) value;
                glUniform3fv(loc, a.length / 3, a, 0);
                break;
            }
            case 240: {
                float[] a = (float[]) value;
                glUniform4fv(loc, a.length / 4, a, 0);
                break;
            }
            default:
                throw new OpenGLException(StringDecoder2.decode("") + type);
        }
    }

    // frees the texture of a kept framebuffer (and the framebuffer)
    static void releaseTexture(int texId) {
        // Iterates over a copy so that removing from keptFbos inside the loop does not break the
        // iteration; a texture owned by a kept framebuffer is freed together with it, and any
        // other id is simply deleted.
        for (GLFrameBuffer.FBO fbo : new ArrayList<>(keptFbos.values())) {
            if (fbo.textureId == texId) {
                keptFbos.remove(fbo.id);
                frameBuffer.release(fbo);
                return;
            }
        }
        glDeleteTextures(1, new int[]{texId}, 0);
    }

    /**
     * The whole image is drawn as one tile and returned as a Bitmap.
     */
    public static Result runProgram(Task task, String taskId, Program program, int width, int height) {
        return runProgram3(task, taskId, program, width, height, 0, RunMode.BITMAP);
    }

    /**
     * Starts the worker if needed, then blocks the caller until the render has run on the worker
     * thread. Errors thrown by render, including TaskCanceledException, end up in result.throwable
     * instead of propagating.
     */
    public static Result runProgram3(final Task task, String taskId, final Program program, final int width, final int height,
                                     final int tileSize, final RunMode mode) {
        final Result result = new Result();
        if (executor == null) {
            start(null);
        }
        Future<?> f = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    render(task, program, width, height, tileSize, mode, result);
                } catch (Throwable t) {
                    result.throwable = t;
                }
            }
        });
        try {
            f.get();
        } catch (InterruptedException e) {
            // Interrupting the waiting caller is reported as cancellation; the submitted render
            // itself is not stopped here.
            result.throwable = new TaskCanceledException();
        } catch (ExecutionException e) {
            result.throwable = e.getCause();
        }
        return result;
    }

    /**
     * Returns the cached program for the uid if there is one; otherwise it compiles the fragment
     * code, links it with the shared vertex shader cached in GLUtilities and caches the result. On
     * a compile or link failure the new objects are deleted, an OpenGLException carries the info
     * log, and nothing is cached, so the next run tries again.
     */
    private static int linkProgram(Program program) {
        Integer existing = programs.get(program.getUid());
        if (existing != null) {
            return existing;
        }
        int vertexShader = GLUtilities.getShader(GLFrameBuffer.getVertexShaderUid());
        int fragmentShader = glCreateShader(GL_FRAGMENT_SHADER);
        glShaderSource(fragmentShader, program.getCode());
        glCompileShader(fragmentShader);
        int[] status = new int[1];
        glGetShaderiv(fragmentShader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String info = glGetShaderInfoLog(fragmentShader);
            glDeleteShader(fragmentShader);
            throw new OpenGLException(StringDecoder2.decode("") + info);
        }
        int glProgram = glCreateProgram();
        glAttachShader(glProgram, vertexShader);
        glAttachShader(glProgram, fragmentShader);
        glLinkProgram(glProgram);
        status[0] = 0;
        glGetProgramiv(glProgram, GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String info = glGetProgramInfoLog(glProgram);
            glDeleteProgram(glProgram);
            glDeleteShader(fragmentShader);
            throw new OpenGLException(StringDecoder2.decode("") + info);
        }
        programs.put(program.getUid(), glProgram);
        return glProgram;
    }

    private static void render(Task task, final Program program, int width, int height, int tileSize, RunMode mode,
                               Result result) {
        // Checked before linking, so a cancelled task skips compilation.
        checkCanceled(task);
        final int glProgram = linkProgram(program);

        // A new framebuffer is allocated for every run, and the outer finally decides whether it
        // is freed or kept.
        GLFrameBuffer.FBO fbo = GLFrameBuffer.initFrameBuffer(width, height);
        try {
            glBindFramebuffer(GL_FRAMEBUFFER, fbo.id);
            glViewport(0, 0, width, height);
            // A tile size of 0 or less means one tile covering the image. With width 1000, height
            // 600 and ts 512, the scissor boxes are 512×512, 488×512, 512×88 and 488×88.
            int ts = tileSize > 0 ? tileSize : Math.max(width, height);
            glEnable(GL_SCISSOR_TEST);
            try {
                for (int y = 0; y < height; y += ts) {
                    for (int x = 0; x < width; x += ts) {
                        checkCanceled(task);
                        glScissor(x, y, Math.min(ts, width - x), Math.min(ts, height - y));
                        // Each tile draws the full-size quad, and the scissor limits which pixels
                        // change; program.bind runs as the callback before the draw.
                        frameBuffer.renderRect2(width, height, glProgram, new Runnable() {
                            @Override
                            public void run() {
                                program.bind(glProgram);
                            }
                        });
                        GLFrameBuffer.throwIfGLES20Error(StringDecoder2.decode(""));
                        // Waits until the tile has finished, so each tile is complete before the
                        // cancellation check for the next one.
                        glFinish();
                    }
                }
            } finally {
                // Runs even when a tile fails or the task is cancelled, so the scissor test and
                // the textures created by bind do not carry into the next run.
                glDisable(GL_SCISSOR_TEST);
                program.release();
            }
            if (mode == RunMode.BITMAP) {
                // Read while the framebuffer is still bound, before the outer finally unbinds it.
                result.bitmap = GLFrameBuffer.fboToBitmap(0, 0, width, height);
            } else {
                result.texId = fbo.textureId;
                result.fboId = fbo.id;
                // Kept so its texture survives the run; readUnlock or releaseTexture frees it
                // later.
                keptFbos.put(fbo.id, fbo);
            }
        } finally {
            glBindFramebuffer(GL_FRAMEBUFFER, GL_NONE);
            // If an exception came before the put, the fbo is not in keptFbos and is freed here,
            // so a failed TEXTURE or FBO run keeps no framebuffer.
            if (mode == RunMode.BITMAP || keptFbos.get(fbo.id) != fbo) {
                frameBuffer.release(fbo);
            }
        }
    }

    private static void checkCanceled(Task task) {
        // A null task can never be cancelled.
        if (task != null && task.isCanceled()) {
            throw new TaskCanceledException();
        }
    }

    // frees the framebuffer that a FBO run kept for reading
    public static void readUnlock(final int fboId) {
        // Queued on the worker thread without waiting, so it runs after any render submitted
        // earlier; an unknown or already freed id is ignored, and nothing happens before start.
        if (executor == null) return;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                GLFrameBuffer.FBO fbo = keptFbos.remove(fboId);
                if (fbo != null) frameBuffer.release(fbo);
            }
        });
    }
}
