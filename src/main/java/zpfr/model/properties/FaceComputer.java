/*
 * Runs Android's FaceDetector on a Bitmap passed to eval and returns an array of Face records.
 * Each record gives the face's position and eye distance in units of the original image's
 * diagonal. The input is first shrunk so neither side exceeds 1600 pixels and is converted to
 * RGB_565. The detector's pixel results are then mapped back through the scale factor, so results
 * do not depend on the working size.
 */
package zpfr.model.properties;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;

import zenderex.Function1;
import zenderex.Log;

import unnamed.StringDecoder2;

/**
 * Detects faces in a bitmap and returns their positions normalized to the image diagonal.
 */
public class FaceComputer implements Function1 {
    public final static String TAG = FaceComputer.class.toString();

    /**
     * Offsets are measured from the image centre in units of the original diagonal, and confidence
     * is passed through from the detector unchanged.
     */
    public static class Face {
        // x,y in [-0.5, 0.5]
        public float x,y,eyeDistance,confidence;

        public Face(float x, float y, float eyeDistance, float confidence) {
            this.x = x;
            this.y = y;
            this.eyeDistance = eyeDistance;
            this.confidence = confidence;
        }
    }
    /**
     * Sizes both the detector and the returned array, and slots beyond the faces found stay null.
     */
    protected int maxFaceCount;


    public FaceComputer(int maxFaceCount) {
        this.maxFaceCount = maxFaceCount;
    }


    @Override
    public Object eval(Object param) {
        // Any non-Bitmap argument, including null, yields null rather than an exception.
        if( !(param instanceof Bitmap) ) return null;

        // start
        Log.d(TAG, StringDecoder2.decode(""));
        long start = System.currentTimeMillis();

        Bitmap bitmap = (Bitmap)param;

        // calculate diagional. We will normalize everything to this
        float diagonal = (float)Math.sqrt( bitmap.getWidth() * bitmap.getWidth() + bitmap.getHeight() * bitmap.getHeight() );

        // scale image to correct maximum size
        float width = 1600;
        float height = 1600;
        // Scale only ever shrinks the image: for 3200x2400 it is min(1, 0.5, 0.667) = 0.5, while
        // 800x600 keeps scale 1.
        float scale = Math.min(1, Math.min(width / bitmap.getWidth(), height / bitmap.getHeight()) );
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        // A copy is made when scaling or when the format is not RGB_565, which FaceDetector
        // requires; otherwise the caller's bitmap is used as is.
        if( scale != 1.0f || bitmap.getConfig() != Bitmap.Config.RGB_565 ) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true).copy(Bitmap.Config.RGB_565, true);
        }
        Log.d(TAG, StringDecoder2.decode("") + scale + StringDecoder2.decode("") + bitmap.getWidth() + StringDecoder2.decode("") + bitmap.getHeight() );

        // detect
        FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), maxFaceCount);
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaceCount];

        int foundFaceCount = detector.findFaces(bitmap, faces);

        Face[] result = new Face[maxFaceCount];

        for( int i = 0; i < faces.length; ++i ) {
            FaceDetector.Face face = faces[i];
            if( face != null ) {
                PointF middle = new PointF();
                face.getMidPoint(middle);

                // Midpoints are in scaled pixels, so dividing by scale converts them back to
                // original pixels before normalizing; with scale 0.5 and diagonal 4000 the factor
                // is 1/2000.
                float factor = 1.0f / (scale * diagonal);

                float x = (middle.x - bitmap.getWidth() / 2) * factor;
                float y = (middle.y - bitmap.getHeight() / 2) * factor;
                float eyes = face.eyesDistance() * factor;
                result[i] = new Face(x,y,eyes,face.confidence());
            }
        }

        long end = System.currentTimeMillis();
        Log.d(TAG, StringDecoder2.decode("") + (end - start) + StringDecoder2.decode("")
        + foundFaceCount + StringDecoder2.decode("") );

        return result;
    }
}
