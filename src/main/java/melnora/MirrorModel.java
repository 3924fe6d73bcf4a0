/*
 * Builds the mirror editor's filter graph on top of the inherited Model. The source filter feeds
 * the pre filter. The mirror, cutout, concentric and melt filters read from the pre filter, and
 * the double mirror reads it through its first stage. The result filter starts out reading the pre
 * filter as well. The constructor wires the pre filter, creates each effect with its defaults,
 * wires the result and registers property computers. Each reset method strips three area
 * arguments, restores default constants and calls fireFilterChanged. startMelt later puts the melt
 * filter in as the result's input.
 */
package melnora;

import zenderex.Log;

import unnamed.StringDecoder2;

import zpfr.filter.ConcentricTransformImage;
import zpfr.filter.Constant;
import zpfr.filter.CutoutMirrorImage;
import zpfr.filter.Filter;
import zpfr.filter.FilterRef;
import zpfr.filter.MeltImage;
import zpfr.filter.MirrorImage;
import imaging.filter.generator.NoiseImage;
import imaging.filter.generator.RandomTriangleImage;
import imaging.filter.generator.SpirographImage;
import zpfr.model.Model;
import zpfr.model.properties.DimensionsComputer;

public class MirrorModel extends Model
{
    public Filter noiseFilter;
    public Filter randomTriangleImage;
    public Filter spirographImage;
    public Filter horizontalMirrorFilter;
    public Filter doubleMirrorFirstFilter;
    public Filter verticalMirrorFilter;
    public Filter doubleMirrorFilter;
    public Filter cutoutMirrorFilter;
    public Filter concentricTransformFilter;
    public Filter meltFilter;
    public Filter flexibleMirrorFilter;
    public Filter rippleFilter;
    public Filter rotationalSymmetryFilter;
    public FilterRef bumpRef = new FilterRef();
    public FilterRef lowResColorBleedRef = new FilterRef();


    /**
     * The order matters: the pre filter gets its source before effects are attached to it, and
     * every effect field exists before the result is wired or startMelt can run.
     */
    public MirrorModel()
    {
        initPreFilter();
        initEffectFilters();
        initResultFilter();
        initPropertyComputers();
    }

    public void initPreFilter()
    {

        // preFilter and sourceFilter are inherited from Model, and here the pre filter takes the
        // source filter as its input argument.
        final var preFilter = this.preFilter;
        Filter lFilter;
        lFilter = sourceFilter;
        preFilter.setArg(StringDecoder2.decode(""), lFilter);
    }

    @Override
    public void initEffectFilters()
    {
        initNoise();
        initRandomTriangles();
        initSpirograph();
        initHorizontalMirror();
        initVerticalMirror();
        initDoubleMirror();
        initCutoutMirror();
        initConcentricTransform();
        initMelt();
        initAdjustmentsFilter();
    }


    @Override
    public void resetEffectFilters()
    {
        // The base reset runs first, then each effect with a reset method goes back to its
        // defaults. Noise and random triangles keep whatever arguments they already hold.
        super.resetEffectFilters();
        resetSpirograph();
        resetHorizontalMirror();
        resetVerticalMirror();
        resetDoubleMirror();
        resetCutoutMirror();
        resetConcentricTransform();
        resetMelt();
        resetAdjustmentsFilter();
        Log.d(TAG, StringDecoder2.decode(""));
    }

    /**
     * Every reset calls this first on the filter it restores, so area-of-effect settings from
     * earlier edits are dropped before the defaults go back in.
     */
    public void clearAreaOfEffectArguments(Filter f)
    {
        f.removeArg(StringDecoder2.decode(""));
        f.removeArg(StringDecoder2.decode(""));
        f.removeArg(StringDecoder2.decode(""));
    }

    public void initSpirograph()
    {
        spirographImage = new SpirographImage();
        resetSpirograph();
    }

    public void resetSpirograph()
    {
        // The spirograph is a generator: unlike the mirrors it is given no pre-filter input, only
        // constants.
        var f = spirographImage;
        clearAreaOfEffectArguments(f);
        Float v0 = Float.valueOf(1.0F);
        Float v1 = Float.valueOf(0.0F);
        // 0xff000000 has only its top eight bits set, while -1 has all 32 bits set; both are
        // passed as Integer constants.
        f.setArg(StringDecoder2.decode(""), new Constant(Integer.valueOf(0xff000000)));
        f.setArg(StringDecoder2.decode(""), new Constant(Integer.valueOf(-1)));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(Float.valueOf(0.85F)));
        f.setArg(StringDecoder2.decode(""), new Constant(Float.valueOf(0.2F)));
        f.setArg(StringDecoder2.decode(""), new Constant(Integer.valueOf(30)));
        f.setArg(StringDecoder2.decode(""), new Constant(Integer.valueOf(44)));
        f.setArg(StringDecoder2.decode(""), new Constant(Float.valueOf(10F)));
        // One change notification covers all the arguments set above.
        fireFilterChanged(f);
    }

    public void initHorizontalMirror()
    {
        horizontalMirrorFilter = new MirrorImage();
        resetHorizontalMirror();
    }

    public void resetHorizontalMirror()
    {
        var f = horizontalMirrorFilter;
        clearAreaOfEffectArguments(f);
        // The input is the pre filter object itself, so changes to the pre filter reach this
        // mirror.
        f.setArg(StringDecoder2.decode(""), preFilter);
        Boolean v0 = Boolean.valueOf(true);
        Boolean v1 = Boolean.valueOf(false);
        Float v2 = Float.valueOf(1.0F);
        Float v3 = Float.valueOf(0.0F);
        // The horizontal and vertical mirrors share this argument layout. They differ in this
        // first flag (true here, false in the vertical one) and in which later flag is true: the
        // seventh constant here, the eighth in the vertical mirror.
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(v2));
        f.setArg(StringDecoder2.decode(""), new Constant(v3));
        f.setArg(StringDecoder2.decode(""), new Constant(v3));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(v2));
        fireFilterChanged(f);
    }

    public void initVerticalMirror()
    {
        verticalMirrorFilter = new MirrorImage();
        resetVerticalMirror();
    }


    public void resetVerticalMirror()
    {
        var f = verticalMirrorFilter;
        clearAreaOfEffectArguments(f);
        f.setArg(StringDecoder2.decode(""), preFilter);
        Boolean v0 = Boolean.valueOf(false);
        Float v1 = Float.valueOf(1.0F);
        Float v2 = Float.valueOf(0.0F);
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(v2));
        f.setArg(StringDecoder2.decode(""), new Constant(v2));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        // This is the one true flag, in the eighth place, where the horizontal mirror has false.
        f.setArg(StringDecoder2.decode(""), new Constant(Boolean.valueOf(true)));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        fireFilterChanged(f);
    }

    public void initDoubleMirror()
    {
        doubleMirrorFilter = new MirrorImage();
        doubleMirrorFirstFilter = new MirrorImage();
        Filter dmf = doubleMirrorFilter;
        Filter dmff = doubleMirrorFirstFilter;
        // The outer mirror works on the output of the first mirror
        dmf.setArg(StringDecoder2.decode(""), dmff);
        // The link from the outer mirror to the first mirror is made only here, not in
        // resetDoubleMirror, so resets keep the chain in place.
        resetDoubleMirror();
    }

    public void resetDoubleMirror()
    {
        var f = doubleMirrorFilter;
        // Only the outer mirror loses its area arguments; the first stage keeps any it has.
        clearAreaOfEffectArguments(f);
        Filter ff = doubleMirrorFirstFilter;
        // The first stage reads the pre filter, which gives the chain pre filter, then first
        // mirror, then outer mirror.
        ff.setArg(StringDecoder2.decode(""), preFilter);
        Boolean v0 = Boolean.valueOf(true);
        Boolean v1 = Boolean.valueOf(false);
        Float v3 = Float.valueOf(0.0F);
        // The same argument is set on both mirrors, with opposite values
        String sharedKey = StringDecoder2.decode("");
        // The key is decoded once and reused so both mirrors get exactly the same key: true on the
        // first stage and false on the outer mirror below.
        ff.setArg(sharedKey, new Constant(v0));
        ff.setArg(StringDecoder2.decode(""), new Constant(v3));
        ff.setArg(StringDecoder2.decode(""), new Constant(v3));
        ff.setArg(StringDecoder2.decode(""), new Constant(v1));
        ff.setArg(StringDecoder2.decode(""), new Constant(v1));
        ff.setArg(StringDecoder2.decode(""), new Constant(v0));
        ff.setArg(StringDecoder2.decode(""), new Constant(v1));
        ff.setArg(StringDecoder2.decode(""), new Constant(Float.valueOf(1.0F)));
        f.setArg(sharedKey, new Constant(v1));
        // fireFilterChanged is called on the outer filter only, even though the first stage's
        // arguments changed too.
        fireFilterChanged(f);
    }

    public void initCutoutMirror()
    {
        cutoutMirrorFilter = new CutoutMirrorImage();
        resetCutoutMirror();
    }


    public void resetCutoutMirror()
    {
        var f = cutoutMirrorFilter;
        clearAreaOfEffectArguments(f);
        // Like the plain mirrors, the cutout mirror takes the pre filter as its input before its
        // constants are set.
        f.setArg(StringDecoder2.decode(""), preFilter);
        f.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        Float v0 = Float.valueOf(0.0F);
        f.setArg("", new Constant(v0));
        f.setArg("", new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(Float.valueOf(1.0F)));
        f.setArg("", new Constant(v0));
        f.setArg("", new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(Float.valueOf(1.3F)));
        Boolean v1 = Boolean.valueOf(false);
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(Float.valueOf(30F)));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(Float.valueOf(0.85F)));
        fireFilterChanged(f);
    }

    public void initConcentricTransform()
    {
        concentricTransformFilter = new ConcentricTransformImage();
        resetConcentricTransform();
    }

    public void resetConcentricTransform()
    {
        var f = concentricTransformFilter;
        clearAreaOfEffectArguments(f);
        f.setArg(StringDecoder2.decode(""), preFilter);
        f.setArg(StringDecoder2.decode(""), new Constant(StringDecoder2.decode("")));
        Float v0 = Float.valueOf(0.0F);
        f.setArg("", new Constant(v0));
        f.setArg("", new Constant(v0));
        // 0.3F goes to two arguments, so both start equal, and 8 is the only Integer default here.
        Float v1 = Float.valueOf(0.3F);
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(Float.valueOf(4.0F)));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(v0));
        f.setArg(StringDecoder2.decode(""), new Constant(v1));
        f.setArg(StringDecoder2.decode(""), new Constant(Integer.valueOf(8)));
        fireFilterChanged(f);
    }

    public void initNoise()
    {
        noiseFilter = new NoiseImage();
        // The same Integer 20 goes to both arguments, so they start equal, and no reset method
        // restores them later.
        Integer v = Integer.valueOf(20);
        noiseFilter.setArg(StringDecoder2.decode(""), new Constant(v));
        noiseFilter.setArg(StringDecoder2.decode(""), new Constant(v));
    }

    public void initRandomTriangles()
    {
        randomTriangleImage = new RandomTriangleImage();
        // The same Integer 1600 goes to both arguments, and like the noise generator these are set
        // only once.
        Integer v = Integer.valueOf(1600);
        randomTriangleImage.setArg(StringDecoder2.decode(""), new Constant(v));
        randomTriangleImage.setArg(StringDecoder2.decode(""), new Constant(v));
    }

    public void initMelt()
    {
        meltFilter = new MeltImage();
        resetMelt();
    }

    public void resetMelt()
    {
        var f = meltFilter;
        clearAreaOfEffectArguments(f);
        // The melt filter reads the pre filter and takes a single Integer default of 0.
        f.setArg(StringDecoder2.decode(""), preFilter);
        f.setArg(StringDecoder2.decode(""), new Constant(Integer.valueOf(0)));
        fireFilterChanged(f);
    }

    @Override
    public Filter getDefaultNoiseFilter()
    {
        // This is null until initNoise has run, which the constructor does through
        // initEffectFilters.
        return noiseFilter;
    }

    private void initResultFilter()
    {
        // The result starts out reading the pre filter directly, and startMelt is what puts the
        // melt filter in front of it.
        resultFilter.setArg(StringDecoder2.decode(""), preFilter);
    }

    public void startMelt()
    {
        var rf = resultFilter;
        var mf = meltFilter;
        // This uses the three-argument setArg with Filter.PRIORITY_0. meltFilter is created in the
        // constructor, so this can be called any time after construction.
        rf.setArg(StringDecoder2.decode(""), mf, Filter.PRIORITY_0);
    }


    protected void initPropertyComputers()
    {
        DimensionsComputer dimsCalc = new DimensionsComputer();
        // A single DimensionsComputer is registered under one key.
        addPropertyComputer(StringDecoder2.decode(""), dimsCalc);
    }

    public MirrorSettings getMirrorSettings()
    {
        // This casts the inherited settings field: a different Settings subtype throws
        // ClassCastException, and null is returned as null.
        return (MirrorSettings) settings;
    }
}
