/*
 * Holds three pieces of shared state for GL shaders: a counter that hands out unique program uids,
 * a registry of named include snippets used to expand shader source, and a cache of compiled
 * shader handles keyed by uid. decodeLines expands source text by splicing registered snippets in
 * place of include lines, recursively. compileShader compiles each shader once, and later calls
 * look it up by uid.
 */
package zenderex;

import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.StringDecoder2;

import zpfr.filter.EvalContext;
import zpfr.ui.PapActivity;

// Shader helpers for the GL filters: program uids, shader includes and compiled shaders.
public class GLUtilities {

    public static final String TAG = GLUtilities.class.toString();

    // line prefix that pulls a registered include into a shader: #include name or #include name(arg1, arg2)
    public static final String INCLUDE_DIRECTIVE = "#include";

    /**
     * Starts at 0, so the first uid handed out is 1, and incrementAndGet keeps uids unique across
     * threads.
     */
    private static final AtomicLong lastUid = new AtomicLong(0);

    /**
     * Guarded by the class lock: the synchronized static methods and the block in decodeLines use
     * the same monitor.
     */
    private static final HashMap<String, TypedFunction1<IncludeArgs, String>> includes = new HashMap<>();

    // compiled shader handles by uid (GL thread only)
    private static final HashMap<Long, Integer> shaders = new HashMap<>();

    // arguments handed to a function include
    public static class IncludeArgs {
        public final String[] strings;
        public final boolean useAntiAliasing;

        public IncludeArgs(String[] strings, boolean useAntiAliasing) {
            this.strings = strings;
            this.useAntiAliasing = useAntiAliasing;
        }
    }

    public static long generateUid() {
        return lastUid.incrementAndGet();
    }

    /**
     * Registering a name again replaces the earlier include; the wrapped fixed code ignores the
     * include arguments.
     */
    public static synchronized void addInclude(String name, final String code) {
        includes.put(name, new TypedFunction1<IncludeArgs, String>() {
            @Override
            public String eval(IncludeArgs args) {
                return code;
            }
        });
    }

    public static synchronized void addInclude(String name, TypedFunction1<IncludeArgs, String> code) {
        includes.put(name, code);
    }

    /**
     * Reads the whole stream with the platform default charset, joins lines with '\n' and closes
     * the reader even if reading fails, all before the include expansion starts.
     */
    public static String getCodeFromInputStream(InputStream ins, EvalContext evalContext) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return decodeLines(sb.toString(), evalContext);
    }

    // replaces each include line by the code registered under its name (includes may include others)
    public static String decodeLines(String code, EvalContext evalContext) {
        boolean aa = useAntiAliasing(evalContext);
        StringBuilder out = new StringBuilder();
        // The -1 limit keeps trailing empty pieces, and every piece gets a '\n' back, so input
        // that ends in a newline gains one more; for example, "a\n" becomes "a\n\n".
        for (String line : code.split("\n", -1)) {
            String trimmed = line.trim();
            // Detection uses the trimmed line, so indented include lines count, while ordinary
            // lines keep their indentation.
            if (!trimmed.startsWith(INCLUDE_DIRECTIVE)) {
                out.append(line).append('\n');
                continue;
            }
            String rest = trimmed.substring(INCLUDE_DIRECTIVE.length()).trim();
            String name = rest;
            String[] strings = new String[0];
            int open = rest.indexOf('(');
            // Arguments are parsed only when the rest ends with ')'. For example, "blur(3, , x)"
            // gives the name blur and the strings {"3", "x"}, because empty arguments are dropped;
            // otherwise the whole rest is the name.
            if (open >= 0 && rest.endsWith(")")) {
                name = rest.substring(0, open).trim();
                ArrayList<String> list = new ArrayList<>();
                for (String s : rest.substring(open + 1, rest.length() - 1).split(",")) {
                    if (!s.trim().isEmpty()) list.add(s.trim());
                }
                strings = list.toArray(new String[0]);
            }
            TypedFunction1<IncludeArgs, String> include;
            // Only the lookup holds the lock; the include function runs outside it.
            synchronized (GLUtilities.class) {
                include = includes.get(name);
            }
            if (include == null) {
                throw new GLFrameBufferWorker.OpenGLException(StringDecoder2.decode("") + name);
            }
            // The expanded code is decoded again with the same context, so nested includes see the
            // same anti-aliasing flag.
            out.append(decodeLines(include.eval(new IncludeArgs(strings, aa)), evalContext)).append('\n');
        }
        return out.toString();
    }

    // the same rule as the GL filters: anti-aliasing only for full renderings, when the settings ask for it
    private static boolean useAntiAliasing(EvalContext evalContext) {
        return evalContext != null && !evalContext.preview && evalContext.context instanceof PapActivity
                && ((PapActivity) evalContext.context).model.settings.useAntialiasing;
    }

    // compiles the shader once per uid (on the GL thread) and returns its handle
    public static int compileShader(long uid, String code, int type) {
        // Not synchronized. On a cache hit the code and type arguments are ignored, and a failed
        // compile caches nothing.
        Integer existing = shaders.get(uid);
        if (existing != null) {
            return existing;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String info = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new GLFrameBufferWorker.OpenGLException(StringDecoder2.decode("") + info);
        }
        shaders.put(uid, shader);
        return shader;
    }

    /**
     * Returns null for a uid that was never compiled or has been cleared.
     */
    public static Integer getShader(long uid) {
        return shaders.get(uid);
    }

    // forgets the compiled shaders (their GL context is gone)
    static void clearShaders() {
        // Only the map is emptied; no glDeleteShader calls are made.
        shaders.clear();
    }
}
