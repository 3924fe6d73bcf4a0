/*
 * Pools OpenGL ES 2.0 framebuffers, each made of an RGBA color texture and a 16-bit depth
 * renderbuffer, and draws full-viewport quads into them. init() must run first to fill the
 * fixed-size fbos list with MAX_FBO_COUNT null slots. bindFbo(width, height) then reuses an
 * unlocked FBO found by getAcceptableFBO, or asks getNewFBOIndex for a slot and fills it with
 * initFrameBuffer. The fbos list, currentFBO and each FBO's readLock are the shared state read by
 * the lookup, selection and eviction methods. renderRect and renderRect2 draw two triangles with a
 * caller's program, and the static helpers read pixels back into Bitmaps and report pending GL
 * errors.
 */
package zenderex;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import unnamed.StringDecoder2;

import static android.opengl.GLES20.*;

public class GLFrameBuffer {

    /**
     * Gates the Chrono timing in initFrameBuffer and the timing log lines in the two readback
     * methods.
     */
    static boolean LOG = false;

    public int fboId;
    public int fboTexId;

    public int vertexShaderHandle;
    /**
     * Uniform location looked up again on every renderRect call; renderRect2 uses a local of the
     * same name instead.
     */
    private int mMVPMatrixHandle;

    /**
     * Number of null slots init() adds to fbos. getNewFBOIndex only hands out existing indices, so
     * this caps how many FBOs can exist at once.
     */
    public int MAX_FBO_COUNT = 1;
    /**
     * Per-slot size limits: getNewFBOIndex skips slot i when MAX_SIZES[i] is below the rounded
     * width or height. Slots at or past its length have no limit, so with an empty array every
     * slot is eligible.
     */
    public int[] MAX_SIZES = new int[] {};

    /**
     * Step that every FBO width and height is rounded up to. At 1, sizes are kept exactly; at 64,
     * a width of 301 would become 320.
     */
    public static final int SIZE_UNIT = 1;

    /* fbos[i] == null (free) or in use */
    /* Fixed size */
    public ArrayList<FBO> fbos = new ArrayList<FBO>();
    /**
     * Index in fbos of the FBO bound through bindFbo, or -1 after unbindFbo; the getters check it
     * against the list bounds.
     */
    public int currentFBO = -1;

    public static final String vertexShader = "";
    /**
     * Uid that getVertexShaderUid passes to GLUtilities.compileShader; generated once, when the
     * class loads.
     */
    public static long vertexShaderUid = GLUtilities.generateUid();


    /**
     * Uid that getVertexShader2Uid compiles its shader under; generated once, when the class
     * loads.
     */
    public static long vertexShader2Uid = GLUtilities.generateUid();

    /**
     * Picks which unlocked FBO getNewFBOIndex evicts when no slot is free.
     */
    public static final Random RND = new Random();

    public static final String TAG = GLFrameBuffer.class.toString();

    /**
     * GL names of one framebuffer and of its color texture and depth renderbuffer, plus the
     * rounded size actually allocated.
     */
    public static class FBO {
        public int id;
        public int renderBufferId;
        public int textureId;
        /**
         * While true, getAcceptableFBO never returns this FBO and getNewFBOIndex never evicts it;
         * set through setReadLock.
         */
        public boolean readLock = false;
        public int width, height;

        public FBO(int id, int renderBufferId, int textureId, int width, int height) {
            this.id = id;
            this.renderBufferId = renderBufferId;
            this.textureId = textureId;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Returns the first null slot that passes the MAX_SIZES check. Failing that, it picks a random
     * unlocked eligible slot and releases and nulls its FBO first. The list never grows, so the
     * caller must store the new FBO at the returned index.
     */
    protected int getNewFBOIndex(int width, int height) {

        /* Compute size of fbo to create */
        int w = ((int)Math.ceil((float)width / (float)SIZE_UNIT)) * SIZE_UNIT;
        int h = ((int)Math.ceil((float)height / (float)SIZE_UNIT)) * SIZE_UNIT;


        /* List of unused (unlocked) fbos,
        (only relevant if current fbos full) */
        ArrayList<Integer> unusedFboIndexes = new ArrayList<Integer>(MAX_FBO_COUNT);

        int indexToUse = -1;

        for (int i=0; i<fbos.size(); i++) {
            // The size check comes before the null check, so a slot that is too small is neither
            // used nor evicted, even when empty.
            if (i < MAX_SIZES.length && (MAX_SIZES[i] < w || MAX_SIZES[i] < h)) {
                continue;
            }

            /* find first free (null) FBO, collecting unlocked ones */
            FBO fbo = fbos.get(i);
            if (fbo == null) {
                indexToUse = i;
                // Stopping at the first free slot leaves later unlocked slots uncollected, which
                // doesn't matter because no eviction is needed.
                break;
            }
            else if (!fbo.readLock) {
                unusedFboIndexes.add(i);
            }


        }

        /* if there is no free space in array,
        replace a random unlocked FBO */
        if (indexToUse < 0) {
            if (unusedFboIndexes.isEmpty()) {
                // Reached when every eligible slot is occupied and read-locked, or when fbos is
                // empty because init() was not called. The message carries the rounded size.
                throw new RuntimeException(StringDecoder2.decode("")+w+""+h);
            }
            // Example: with unlocked candidates [0, 2], nextInt(2) returns 0 or 1, so slot 0 or
            // slot 2 is evicted with equal chance.
            indexToUse = unusedFboIndexes.get(RND.nextInt(unusedFboIndexes.size()));

            /* release resources of the replaced FBO */
            FBO fboToReplace = fbos.get(indexToUse);
            if (fboToReplace != null) {
                // The GL objects are deleted before the slot is overwritten; otherwise their names
                // would be lost while the objects stayed allocated.
                this.release(fboToReplace);
                fbos.set(indexToUse, null);
            }
        }

        return indexToUse;
    }

    /**
     * Deletes the three GL objects but leaves the FBO's slot in fbos as it is, so the caller must
     * null the slot, as getNewFBOIndex does.
     */
    public void release(FBO fbo) {
        if (fbo == null) {
            return;
        }
        glDeleteRenderbuffers(1, new int[]{fbo.renderBufferId}, 0);
        glDeleteFramebuffers(1, new int[]{fbo.id}, 0);
        glDeleteTextures(1, new int[]{fbo.textureId}, 0);
    }

    /** Get index in FBO array of the unlocked FBO at least bmpW x bmpH whose
     * area ratio (fbo area / needed area) is the smallest one not above factorMax,
     * or -1 if there is none.
     */
    public int getAcceptableFBO(int bmpW, int bmpH, float factorMax) {

        /* Compute size of fbo to create */
        int w = ((int)Math.ceil((float)bmpW / (float)SIZE_UNIT)) * SIZE_UNIT;
        int h = ((int)Math.ceil((float)bmpH / (float)SIZE_UNIT)) * SIZE_UNIT;
        // Example: a 100x100 request gives 10000, and a 150x120 FBO then scores a ratio of 1.8.
        int targetArea = w*h;

        int bestIndexFbo = -1;
        // Starting the best ratio at factorMax makes it the cutoff: with 3, a 200x200 FBO for a
        // 100x100 request (ratio 4) is rejected. Because the test is <=, a tie goes to the later
        // index.
        float bestRatio = factorMax;

        for (int i=0; i<fbos.size(); i++) {

            FBO fbo = fbos.get(i);

            if (fbo == null) {
                continue;
            }
            else if (fbo.width < w || fbo.height < h || fbo.readLock) {
                continue;
            }
            float ratio = (float)(fbo.width * fbo.height)/(float)targetArea;
            if (ratio <= bestRatio) {
                bestIndexFbo = i;
                bestRatio = ratio;
            }

        }

        return (bestIndexFbo);
    }


    /**
     * Uses FACTOR_MAX 3, so an unlocked FBO may be reused only if its area is at most three times
     * the rounded request. Otherwise a new FBO is created at the requested size.
     */
    public void bindFbo(int canvasWidth, int canvasHeight) {

        float FACTOR_MAX = 3.0f;

        int existingFBOIndex = getAcceptableFBO(canvasWidth, canvasHeight, FACTOR_MAX);

        int fboIndexToUse;

        if (existingFBOIndex >= 0) {
            fboIndexToUse = existingFBOIndex;
        }
        else {
            /* if no existing fbo (available) meet requirements,
                create one (free index if necessary)
             */
            fboIndexToUse = getNewFBOIndex(canvasWidth, canvasHeight);
            // Creation follows slot selection, so when getNewFBOIndex throws, no GL objects have
            // been generated.
            FBO fboToUse = initFrameBuffer(canvasWidth, canvasHeight);
            fbos.set(fboIndexToUse, fboToUse);
        }

        bindFbo(fboIndexToUse, canvasWidth, canvasHeight);
    }

    /**
     * The slot at index must hold a non-null FBO. The viewport covers only canvasWidth x
     * canvasHeight from the origin, so in a larger reused FBO drawing lands in its lower-left
     * region.
     */
    public void bindFbo(int index, int canvasWidth, int canvasHeight) {
        this.currentFBO = index;
        glBindFramebuffer(GL_FRAMEBUFFER, fbos.get(index).id);
        glViewport(0, 0, canvasWidth, canvasHeight);
    }

    public void unbindFbo() {
        // GL_NONE is 0, which binds the default framebuffer.
        glBindFramebuffer(GL_FRAMEBUFFER, GL_NONE);
        currentFBO = -1;
    }



    /**
     * Linear search by GL framebuffer name that skips empty slots; returns null when no pooled FBO
     * has that name.
     */
    public FBO getFBOById(int fboId) {
        for (FBO fbo : fbos) {
            if (fbo != null && fbo.id == fboId) {
                return fbo;
            }
        }
        return null;
    }

    /**
     * Returns null when nothing is bound through bindFbo, or when the current slot was emptied by
     * eviction after binding.
     */
    public Integer getCurrentFBOId() {
        if (currentFBO >= 0 && currentFBO < fbos.size()) {
            FBO fbo = fbos.get(currentFBO);
            if (fbo != null) {
                return fbo.id;
            }
        }
        return null;
    }

    /**
     * Returns the color texture name of the current FBO, under the same null cases as
     * getCurrentFBOId.
     */
    public Integer getCurrentFBOTexId() {
        if (currentFBO >= 0 && currentFBO < fbos.size()) {
            FBO fbo = fbos.get(currentFBO);
            if (fbo != null) {
                return fbo.textureId;
            }
        }
        return null;
    }

    /**
     * Finds the FBO by GL name, not by index; a name not in the pool is ignored.
     */
    public void setReadLock(int fboId, boolean lockValue) {
        FBO fbo = getFBOById(fboId);
        if (fbo != null) {
            fbo.readLock = lockValue;
        }
    }



    /** Create a new FBO with at least specified dimensions */
    public static FBO initFrameBuffer(int width, int height)
    {
        // Chrono is created only when LOG is true, and each later use checks the same flag before
        // touching it.
        Chrono chrono = null;
        if (LOG) chrono = new Chrono();

        if (LOG) chrono.setPrefix(StringDecoder2.decode(""));
        if (LOG) chrono.start(StringDecoder2.decode(""));

        int w = ((int)Math.ceil((float)width / (float)SIZE_UNIT)) * SIZE_UNIT;
        int h = ((int)Math.ceil((float)height / (float)SIZE_UNIT)) * SIZE_UNIT;


        // One scratch array receives each generated name in turn; each value is copied out before
        // the next glGen call overwrites it.
        int[] buf = new int[1];
        glGenFramebuffers(1, buf, 0);
        int fboId = buf[0];

        glGenTextures(1, buf, 0);
        int texId = buf[0];

        glGenRenderbuffers(1, buf, 0);
        int renderBufferId = buf[0];

        glBindFramebuffer(GL_FRAMEBUFFER, fboId);

        glBindTexture(GL_TEXTURE_2D, texId);
        // Passing null data allocates RGBA8 storage at the rounded size without initializing it;
        // this texture becomes the color attachment.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, w, h, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        // No mipmaps are generated, so the minification filter must not use mipmaps, or the
        // texture would be incomplete.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);

        glBindRenderbuffer(GL_RENDERBUFFER, renderBufferId);
        // Depth storage matches the color size, as both attachments of one framebuffer are
        // expected to share dimensions.
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, w, h);

        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texId, 0);
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renderBufferId);

        // Restores the default bindings, so creating an FBO leaves no texture, renderbuffer or FBO
        // bound; bindFbo rebinds the new FBO right after.
        glBindTexture(GL_TEXTURE_2D, GL_NONE);
        glBindRenderbuffer(GL_RENDERBUFFER, GL_NONE);
        glBindFramebuffer(GL_FRAMEBUFFER, GL_NONE);

        if (LOG) chrono.stop();
        if (LOG) chrono.logAll(TAG);

        // Stores the rounded w and h, which getAcceptableFBO later compares against requests.
        return (new FBO(fboId, renderBufferId, texId, w, h));
    }

    /**
     * Binds by GL name, runs callback under a canvas-sized viewport, then restores the default
     * framebuffer. It does not change currentFBO or the pool.
     */
    public static void renderToFBO(int fboId, int canvasWidth, int canvasHeight, Runnable callback) {

        glBindFramebuffer(GL_FRAMEBUFFER, fboId);
        glViewport(0, 0, canvasWidth, canvasHeight);
        callback.run();
        glBindFramebuffer(GL_FRAMEBUFFER, GL_NONE);

    }

    private float[] projectionMatrix = new float[16];
    /**
     * The view and model matrices are set once by init() and combined with a fresh projection on
     * each renderRect call.
     */
    private float[] viewMatrix = new float[16];

    private float[] modelMatrix = new float[16];

    /**
     * Must run once before bindFbo: fbos.set in bindFbo fails on an empty list, and getNewFBOIndex
     * only returns existing indices.
     */
    public void init() {

        for (int i=0; i<MAX_FBO_COUNT; i++) {
            this.fbos.add(null);
        }

        //Set the camera position (View matrix)
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1f, 0f, 0f, -5f, 0f, 1f, 0f);

        // An identity model leaves the quad's vertices unchanged before the view transform.
        Matrix.setIdentityM(modelMatrix, 0);

    }

    /**
     * Removes the null slots too, so init() must run again before bindFbo can store a new FBO.
     */
    public void clear() {
        this.fbos.clear();
    }

    /**
     * Draws a quad spanning -1..1 in x and y at z=0 through projection*view*model with the
     * caller's program. callback runs after the MVP uniform is set and before the draws, e.g. to
     * bind textures.
     */
    public void renderRect(int canvasWidth, int canvasHeight, int glProgram, Runnable callback) {

        checkGLES20Error(StringDecoder2.decode(""));

        glViewport(0, 0, canvasWidth, canvasHeight);

        // A zero canvasHeight makes this infinite or NaN.
        float ratio = (float) canvasWidth / (float) canvasHeight;


        checkGLES20Error(StringDecoder2.decode(""));

        float[] mProjM = new float[16];
        float[] mScratch = new float[16];
        float[] mMVP = new float[16];

        // With the eye at z=1, the quad at z=0 lies on the near plane, so its y edges reach the
        // viewport's top and bottom while x is divided by ratio. At 2:1, x=1 maps to 0.5, so the
        // quad covers the middle half horizontally.
        Matrix.frustumM(mProjM, 0, -ratio, ratio, -1.0f, 1.0f, 1.0f, 10.0f);
        // Order matters: scratch = view*model and then MVP = proj*scratch, so the model transform
        // is applied to vertices first.
        Matrix.multiplyMM(mScratch, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mMVP, 0, mProjM, 0, mScratch, 0);

        glUseProgram(glProgram);

        checkGLES20Error(StringDecoder2.decode(""));

        this.mMVPMatrixHandle = glGetUniformLocation(glProgram, StringDecoder2.decode(""));


        checkGLES20Error(StringDecoder2.decode(""));
        // Pass in the combined matrix.
        glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVP, 0);

        checkGLES20Error(StringDecoder2.decode(""));

        float boundVal = 1.0f;

        float[] vertices1 = new float[] {
                -boundVal, -boundVal, 0f,
                boundVal, -boundVal, 0f,
                -boundVal, boundVal, 0f
        };

        // A direct, native-order buffer of 4 bytes per float is needed for client-side vertex
        // arrays. position(0) rewinds after put so reads start at the first vertex.
        FloatBuffer pVertex1 = ByteBuffer.allocateDirect(4*vertices1.length).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(vertices1);
        pVertex1.position(0);


        float[] vertices2 = new float[] {
                boundVal, -boundVal, 0f,
                boundVal, boundVal, 0f,
                -boundVal, boundVal, 0f
        };

        FloatBuffer pVertex2 = ByteBuffer.allocateDirect(4*vertices2.length).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(vertices2);
        pVertex2.position(0);


        // At ratio 2, the corner (1,-1) becomes uv (2,-1), so the coordinates are not confined to
        // 0..1 and the program's shaders must map them.
        float[] texCoords1 = positionToTextureCoordinates(vertices1, ratio);

        FloatBuffer pTexCoord1 = ByteBuffer.allocateDirect(4 * texCoords1.length).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(texCoords1);
        pTexCoord1.position(0);


        float[] texCoords2 = positionToTextureCoordinates(vertices2, ratio);

        FloatBuffer pTexCoord2 = ByteBuffer.allocateDirect(4 * texCoords2.length).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(texCoords2);
        pTexCoord2.position(0);

        // Looked up on every call; a name the program lacks yields -1.
        int glAttribVPos = glGetAttribLocation(glProgram, StringDecoder2.decode(""));
        int glAttribUv = glGetAttribLocation(glProgram, StringDecoder2.decode(""));

        checkGLES20Error(StringDecoder2.decode(""));

        callback.run();

        // Draw the quad as two triangles
        drawTriangle(pVertex1, pTexCoord1, glAttribVPos, glAttribUv);

        drawTriangle(pVertex2, pTexCoord2, glAttribVPos, glAttribUv);
    }

    /**
     * Unlike renderRect, it uses an identity MVP, so the quad exactly fills the viewport. It
     * clears the bound framebuffer to opaque red before drawing, so any fragment the program
     * discards shows red.
     */
    public void renderRect2(int canvasWidth, int canvasHeight, int programId, Runnable callback) {

        // Simple projection
        float ratio = (float) canvasWidth / (float) canvasHeight;


        float[] mScratch = new float[] {
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        };

        float[] vertices1 = new float[] {
                -1f, -1f, 0f,
                1f, -1f, 0f,
                -1f, 1f, 0f
        };

        float[] vertices2 = new float[] {
                1f, -1f, 0f,
                1f, 1f, 0f,
                -1f, 1f, 0f
        };


        glUseProgram(programId);

        int mMVPMatrixHandle = glGetUniformLocation(programId, StringDecoder2.decode(""));
        glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mScratch, 0);

        glClearColor(1f, 0, 0, 1f);
        glClear(GLES20.GL_COLOR_BUFFER_BIT);

        FloatBuffer pVertex1 = ByteBuffer.allocateDirect(4*vertices1.length).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(vertices1);
        pVertex1.position(0);

        FloatBuffer pVertex2 = ByteBuffer.allocateDirect(4*vertices2.length).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(vertices2);
        pVertex2.position(0);

        float[] texCoords1 = positionToTextureCoordinates(vertices1, ratio);

        FloatBuffer pTexCoord1 = ByteBuffer.allocateDirect(4 * texCoords1.length).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(texCoords1);
        pTexCoord1.position(0);

        float[] texCoords2 = positionToTextureCoordinates(vertices2, ratio);

        FloatBuffer pTexCoord2 = ByteBuffer.allocateDirect(4 * texCoords2.length).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(texCoords2);
        pTexCoord2.position(0);

        int glAttribVPos = glGetAttribLocation(programId, StringDecoder2.decode(""));
        int glAttribvCol = glGetAttribLocation(programId, StringDecoder2.decode(""));
        int glAttribUv = glGetAttribLocation(programId, StringDecoder2.decode(""));

        checkGLES20Error(StringDecoder2.decode(""));

        float[] vertexColors = new float[] {
                1.0f, 0.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 1.0f, 1.0f,
                0.0f, 1.0f, 0.0f, 1.0f,
        };

        FloatBuffer colorBuf = ByteBuffer.allocateDirect(4 * vertexColors.length).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(vertexColors);
        colorBuf.position(0);

        // callback runs after the clear and the uniform upload and just before the two draws.
        callback.run();

        // Draw the quad as two triangles
        drawTriangle(pVertex1, pTexCoord1, glAttribVPos, glAttribUv);

        drawTriangle(pVertex2, pTexCoord2, glAttribVPos, glAttribUv);
    }

    // Turns xyz vertices into uv pairs: x scaled by aspectRatio, y kept, z dropped.
    public static float[] positionToTextureCoordinates(float[] vertices, float aspectRatio) {
        // Counts whole xyz triples only: 9 floats give 3 uv pairs (6 floats), and any leftover
        // values are ignored.
        int n = vertices.length / 3;
        float[] texCoords = new float[n * 2];

        for (int i=0; i<n; i++) {
            texCoords[2*i] = vertices[3*i] * aspectRatio;
            texCoords[2*i + 1] = vertices[3*i + 1];
        }

        return texCoords;
    }

    /**
     * Reads 3 floats per vertex for position and 2 for uv, enables both attributes and draws
     * exactly 3 vertices, so each buffer must hold one triangle. Both arrays stay enabled after
     * the call.
     */
    public void drawTriangle(
            FloatBuffer pVertex,
            FloatBuffer pTexCoord,
            int glAttribVPos,
            int glAttribUv) {

        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound first.
        pVertex.position(0);

        glVertexAttribPointer(glAttribVPos, 3, GL_FLOAT, false,
                3 * 4, pVertex);
        glEnableVertexAttribArray(glAttribVPos);

        checkGLES20Error(StringDecoder2.decode(""));


        pTexCoord.position(0);

        glVertexAttribPointer(
                glAttribUv, 2, GL_FLOAT, false,
                2 * 4, pTexCoord);
        glEnableVertexAttribArray(glAttribUv);

        checkGLES20Error(StringDecoder2.decode(""));

        glDrawArrays(GL_TRIANGLES, 0, 3);
        checkGLES20Error(StringDecoder2.decode(""));
    }


    /*
     * Logs the pending GLES20 error, if any, for the operation op.
     */
    public static void checkGLES20Error(String op) {
        // glGetError returns one pending flag per call, so any other pending flags stay for later
        // checks.
        int error = GLES20.glGetError();

        if (error != GLES20.GL_NO_ERROR) {
            String msg = null;
            switch(error) {
                case GLES20.GL_INVALID_ENUM :
                    msg = StringDecoder2.decode("")+op;
                    break;
                case GLES20.GL_INVALID_VALUE :
                    msg = StringDecoder2.decode("")+op;
                    break;
                case GLES20.GL_INVALID_OPERATION :
                    msg = StringDecoder2.decode("")+op;
                    break;
                case GLES20.GL_OUT_OF_MEMORY:
                    msg = StringDecoder2.decode("")+op;
                    break;
                case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                    msg = StringDecoder2.decode("")+op;
                    break;

            };
            // msg stays null for codes outside the five cases, and those codes are not logged.
            if (msg != null) {
                Log.d(TAG, msg);
            }
        }
    }

    /**
     * Same lookup as checkGLES20Error, but the five known codes throw
     * GLFrameBufferWorker.OpenGLException, while any other code returns without a throw.
     */
    public static void throwIfGLES20Error(String op) {
        int error = GLES20.glGetError();

        if (error != GLES20.GL_NO_ERROR) {
            String msg = null;
            switch(error) {
                case GLES20.GL_INVALID_ENUM :
                    msg = StringDecoder2.decode("")+op;
                    throw new GLFrameBufferWorker.OpenGLException(msg);
                case GLES20.GL_INVALID_VALUE :
                    msg = StringDecoder2.decode("")+op;
                    throw new GLFrameBufferWorker.OpenGLException(msg);
                case GLES20.GL_INVALID_OPERATION :
                    msg = StringDecoder2.decode("")+op;
                    throw new GLFrameBufferWorker.OpenGLException(msg);
                case GLES20.GL_OUT_OF_MEMORY:
                    msg = StringDecoder2.decode("")+op;
                    throw new GLFrameBufferWorker.OpenGLException(msg);
                case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                    msg = StringDecoder2.decode("")+op;
                    throw new GLFrameBufferWorker.OpenGLException(msg);

            }

        }
    }

    /**
     * Reads a w x h block of the bound framebuffer at (screenX, screenY) into a new ARGB_8888
     * bitmap. glReadPixels starts at the lower-left corner, so row 0 of the bitmap holds the
     * bottom row of the region.
     */
    public static Bitmap fboToBitmap(int screenX, int screenY, int w, int h) {


        long t = System.currentTimeMillis();

        // 4 bytes per pixel, e.g. 100x50 needs 20000 bytes. Byte order has no effect on byte-wise
        // RGBA reads.
        ByteBuffer rgb655 = ByteBuffer.allocateDirect(  w * h * 4 );

        rgb655.order(ByteOrder.LITTLE_ENDIAN);
        rgb655.rewind();

        long t2 = System.currentTimeMillis();

        glReadPixels(screenX, screenY, w, h, GL_RGBA, GL_UNSIGNED_BYTE, rgb655);

        long t3 = System.currentTimeMillis();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // ARGB_8888 stores pixels as R, G, B, A bytes in memory, so the GL_RGBA bytes are copied
        // without conversion.
        bmp.copyPixelsFromBuffer(rgb655);

        long t4 = System.currentTimeMillis();

        if (LOG) Log.d(TAG, StringDecoder2.decode("")+(t2-t)+StringDecoder2.decode("")+(t3-t2)+StringDecoder2.decode("")+(t4-t3));
        return bmp;
    }

    /**
     * Writes the same readback into a caller's bitmap, which must be mutable, ARGB_8888 and no
     * larger than w*h pixels. Otherwise copyPixelsFromBuffer throws, since the buffer would be too
     * small.
     */
    public static void copyFboIntoBitmap(Bitmap bmp, int screenX, int screenY, int w, int h) {

        long t = System.currentTimeMillis();

        ByteBuffer rgb655 = ByteBuffer.allocateDirect(  w * h * 4 );

        rgb655.order(ByteOrder.LITTLE_ENDIAN);
        rgb655.rewind();

        long t2 = System.currentTimeMillis();

        glReadPixels(screenX, screenY, w, h, GL_RGBA, GL_UNSIGNED_BYTE, rgb655);

        long t3 = System.currentTimeMillis();

        bmp.copyPixelsFromBuffer(rgb655);

        long t4 = System.currentTimeMillis();

        if (LOG) Log.d(TAG, StringDecoder2.decode("")+(t2-t)+StringDecoder2.decode("")+(t3-t2)+StringDecoder2.decode("")+(t4-t3));

    }

    /**
     * Compiles the decoded source under the fixed uid through GLUtilities on every call, then
     * returns that uid.
     */
    public static long getVertexShaderUid() {

        String shader = StringDecoder2.decode("");

        GLUtilities.compileShader(vertexShaderUid, shader, GL_VERTEX_SHADER);

        return vertexShaderUid;
    }

    /**
     * Same as getVertexShaderUid, but compiles its own decoded source under vertexShader2Uid.
     */
    public static long getVertexShader2Uid() {

        String shader = StringDecoder2.decode("");

        GLUtilities.compileShader(vertexShader2Uid, shader, GL_VERTEX_SHADER);

        return vertexShader2Uid;
    }


}
