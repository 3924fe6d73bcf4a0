/*
 * Turns touches into brush deltas for a Progressive filter and passes them to the background
 * worker of FilterBasedProgressiveInteraction. Each delta is a one-element list holding a map of
 * the touch position and the current hardness, radius, strength and step, so mergeArgs can flatten
 * a batch into one list that is applied in a single pass. swap flips the state's result between
 * two bitmaps kept in the state's values.
 */
package zpfr.ui.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.StringDecoder2;

import zpfr.filter.progressive.Progressive;

public class EraserProgressiveInteraction extends FilterBasedProgressiveInteraction {

    public EraserProgressiveInteraction(Progressive filter) {super(filter);}
    public EraserProgressiveInteraction(Progressive filter, boolean preventFlicker) {
        super(filter, preventFlicker);}

    public float hardness   = 50f;
    public float radius     = .05f;
    public float value      = 100f;
    public float opacity    =  1f;
    /**
     * Computed once from the initial radius, .05 / 3 ≈ 0.0167; assigning radius later leaves step
     * unchanged.
     */
    public float step       = radius/3f;


    @Override
    public void onTouchDown(float x, float y, float panX, float panY, float screenX, float screenY, int screenW, int screenH) {
        HashMap delta = new HashMap();
        ArrayList position = new ArrayList();
        position.add(screenX);
        position.add(screenY);
        delta.put("", position);
        delta.put( StringDecoder2.decode(""), hardness);
        delta.put( StringDecoder2.decode(""), radius);
        // With the defaults this is 100 × 1 = 100; an opacity of 0.5 would send 50.
        delta.put( StringDecoder2.decode(""), value*opacity);
        delta.put( StringDecoder2.decode(""), step);
        ArrayList<Object> deltaList = new ArrayList<>();
        deltaList.add(delta);
        runProgressiveInteraction(activity, deltaList);
    }

    @Override
    public void onTranslation(float x, float y, float panX, float panY, float screenX, float screenY, float screenWidth, float screenHeight, float dScale, float dTheta, float oldPanX, float oldPanY, int oldScreenWidth, int oldScreenHeight) {
        HashMap delta = new HashMap();
        ArrayList position = new ArrayList();
        // The position carries four numbers, the offset point first and the current point second;
        // screenX 300 with oldPanX 12 gives a first entry of 288.
        position.add(screenX - oldPanX);
        position.add(screenY - oldPanY);
        position.add(screenX);
        position.add(screenY);
        delta.put("", position);
        delta.put( StringDecoder2.decode(""), hardness);
        delta.put( StringDecoder2.decode(""), radius);
        delta.put( StringDecoder2.decode(""), value*opacity);
        delta.put( StringDecoder2.decode(""), step);
        ArrayList<Object> deltaList = new ArrayList<>();
        deltaList.add(delta);
        runProgressiveInteraction(activity, deltaList);
    }

    @Override
    public void onTouchUp(float x, float y, float panX, float panY, float screenX, float screenY, int screenW, int screenH) {
        //do nothing
    }

    @Override
    public Object mergeArgs(ArrayList<Object> deltas) {

        // Deltas arrive in queue order, so the flattened list keeps stroke order; three deltas of
        // one map each become one list of three maps. Each delta must be an ArrayList or the cast
        // throws.
        ArrayList<Object> newDeltas = new ArrayList<>();

        for (Object deltaObj: deltas){
            for (Object curvePointObj : (ArrayList) deltaObj){
                newDeltas.add(curvePointObj);
            }
        }
        return newDeltas;
    }

    @Override
    public void swap() {

        Object leftBitmap = state.values.get( StringDecoder2.decode(""));
        Object rightBitmap = state.values.get( StringDecoder2.decode(""));

        // The comparison is by reference: a result equal to the left bitmap becomes the right one,
        // and any other result, including one that is neither, becomes the left one. With either
        // bitmap missing, result is untouched.
        if (leftBitmap != null && rightBitmap != null){
            if (state.result == leftBitmap) state.result = (Bitmap) rightBitmap;
            else state.result = (Bitmap) leftBitmap;
        }
    }

    @Override
    public boolean hasMergeableArgs(){
        // True makes the worker batch up to 200 queued deltas and call mergeArgs on them.
        return true;
    }
}
