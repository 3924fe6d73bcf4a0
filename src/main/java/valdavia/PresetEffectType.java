/*
 * Builds preconfigured DynamicEffectType instances: each static factory picks which source indices
 * become delegated filters in Window mode and which translation and scaling parameters the effect
 * gets. Every constructor first hands name and generator to the superclass, then stores the
 * generator again, then runs a fluent chain: mark sources as delegated, register cancel and apply
 * actions taken from W, and optionally add translation and scaling. Factories either use the
 * all-in-one constructors or the source-only constructor followed by separate add2xTranslation,
 * addTranslation and addScaling calls. The numeric suffix of most factory names matches the source
 * indices passed to the constructor.
 */
package valdavia;

import zenderex.Generator;

import static unnamed.StringDecoder2.decode;

import zpfr.filter.Filter;
import zpfr.ui.FragmentMain;

/**
 * Adds no fields of its own; all configuration is pushed into the inherited DynamicEffectType
 * through the calls made in the constructors and factories.
 */
public class PresetEffectType extends DynamicEffectType {

    /**
     * Uses the seven-argument constructor, so the two offset names and the single size name go
     * through addTranslationAndScaling on source 0.
     */
    public static PresetEffectType make_OFFSETXY_SCALE_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W,
                0, decode(""), decode(""), decode(""));
    }
    public static PresetEffectType make_OFFSETXY_SIZE_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W,
                0, decode(""), decode(""), decode(""));
    }
    /**
     * Unlike the OFFSETXY factories, passes literal empty strings for the two offsets and decodes
     * only the size argument.
     */
    public static PresetEffectType make_XY_SIZE_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W,
                0, "", "", decode(""));
    }
    /**
     * Calls the overloads of add2xTranslation and addScaling that take no delegation mode; every
     * other separate-call factory below passes Window explicitly.
     */
    public static PresetEffectType make_XY_SIZE_0_MODELALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.add2xTranslation(decode(""), decode(""));
        type.addScaling(decode(""));
        return type;
    }
    /**
     * Decodes one value into x and passes it both as the trailing argument of add2xTranslation and
     * as the scaling name, so both steps receive the same string.
     */
    public static PresetEffectType make_XY_SIZE_0_MODELiALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        // Stored once so the translation and scaling calls below share a single decoded value
        // instead of calling decode twice.
        String x = decode("");
        type.add2xTranslation(decode(""), decode(""), true, x);
        type.addScaling(x, true);
        return type;
    }
    /**
     * Same pattern as the MODELiALT factory above: one decoded value xy is shared by the
     * translation call and the scaling call, each with the flag set to true.
     */
    public static PresetEffectType make_XY_SIZE_0_VIEWALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        String xy = decode("");
        type.add2xTranslation(decode(""), decode(""),
                true, xy);
        type.addScaling(xy, true);
        return type;
    }
    /**
     * Uses the plain addTranslation with two literal empty strings, then scales with a one-element
     * name array and the trailing flag true.
     */
    public static PresetEffectType make_XY_SIZEi_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.addTranslation(FragmentMain.DelegationMode.Window, "", "");
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }
    /**
     * Scaling flag is false here, whereas make_XY_SCALEi_0 below makes the same add2xTranslation
     * call and passes true.
     */
    public static PresetEffectType make_XY_SIZEi_0_MODELALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, false);
        return type;
    }
    /**
     * Same argument shape as make_XY_SIZE_0: literal empty offsets and one decoded size name on
     * source 0.
     */
    public static PresetEffectType make_XY_SIZESHAPE_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W, 0, "", "", decode(""));
    }
    /**
     * Issues the same calls with the same flags as make_XY_SIZEi_0_MODELALT.
     */
    public static PresetEffectType make_XY_SIZESHAPE_0_MODELALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, false);
        return type;
    }
    public static PresetEffectType make_XY_SCALE_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W, 0, "", "", decode(""));
    }
    /**
     * Calls the add2xTranslation overload with a boolean but no fifth string, and scales with the
     * flag false.
     */
    public static PresetEffectType make_XY_SCALE_0_MODELALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""), false);
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, false);
        return type;
    }
    /**
     * Passes true plus an extra decoded string to add2xTranslation, and true to addScaling.
     */
    public static PresetEffectType make_XY_SCALE_0_INVMODELALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""),
                true, decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }
    public static PresetEffectType make_XY_SCALEi_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }
    /**
     * Passes false to add2xTranslation together with an extra decoded string, then scales with
     * true.
     */
    public static PresetEffectType make_XY_SCALEi_0_TEXALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""),
                false, decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }
    /**
     * The only factory using the eight-argument constructor, which scales with a two-element array
     * of separate names; the source list is the one-element array {0}.
     */
    public static PresetEffectType make_XY_MAPPED_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W, new int[]{0},
                "", "", decode(""), decode(""));
    }
    /**
     * Passes true to addTranslation and a two-element name array to addScaling, giving two scaling
     * names where most other factories give one.
     */
    public static PresetEffectType make_XYi_MAPPED_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.addTranslation(FragmentMain.DelegationMode.Window, "", "", true);
        type.addScaling(FragmentMain.DelegationMode.Window,
                new String[]{decode(""), decode("")}, true);
        return type;
    }
    /**
     * Makes the same calls with the same flags as make_XYi_MAPPED_0.
     */
    public static PresetEffectType make_XYi_MAPPED_0_MODELALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.addTranslation(FragmentMain.DelegationMode.Window, "", "", true);
        type.addScaling(FragmentMain.DelegationMode.Window,
                new String[]{decode(""), decode("")}, true);
        return type;
    }
    /**
     * Decodes the first offset but leaves the second as a literal empty string, unlike the XY
     * factories that pass empty strings for both.
     */
    public static PresetEffectType make_Y_SIZE_0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W, 0, decode(""), "", decode(""));
    }
    /**
     * Uses the two-argument addScaling overload, with no trailing boolean.
     */
    public static PresetEffectType make_Y_SIZE_0_MODELALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")});
        return type;
    }

    /**
     * Same form as make_OFFSETXY_SCALE_0 but delegates source 1.
     */
    public static PresetEffectType make_OFFSETXY_SCALE_1(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W,
                1, decode(""), decode(""), decode(""));
    }
    public static PresetEffectType make_XY_SIZE_1(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W, 1, "", "", decode(""));
    }
    /**
     * Source 1 with translation flag true plus an extra decoded string, and scaling flag true.
     */
    public static PresetEffectType make_XY_SIZE_1_MODELALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 1);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""), true, decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }
    public static PresetEffectType make_XY_SCALE_1(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W, 1, "", "", decode(""));
    }
    /**
     * Source 1 counterpart of make_XY_SIZEi_0: plain addTranslation with empty strings, scaling
     * flag true.
     */
    public static PresetEffectType make_XY_SCALEi_1(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 1);
        type.addTranslation(FragmentMain.DelegationMode.Window, "", "");
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }
    /**
     * Identical calls to make_XY_SCALEi_1_TEXALT except for the source index handed to the
     * constructor, which is 0 rather than 1.
     */
    public static PresetEffectType make_XY_SCALEi_1_TEXALT0(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 0);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""),
                false, decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }
    public static PresetEffectType make_XY_SCALEi_1_TEXALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, 1);
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""),
                false, decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }

    /**
     * Delegates sources 0 and 1 together through the int[] form of the seven-argument constructor.
     */
    public static PresetEffectType make_OFFSETXY_SCALE_01(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W, new int[]{0,1},
                decode(""), decode(""), decode(""));
    }
    public static PresetEffectType make_XY_SIZE_01(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W,
                new int[]{0,1}, "", "", decode(""));
    }
    /**
     * Two-source version of the MODELiALT pattern, with translation flag true plus an extra
     * decoded string and scaling flag true.
     */
    public static PresetEffectType make_XY_SIZE_01_MODELiALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, new int[]{0,1});
        type.add2xTranslation(FragmentMain.DelegationMode.Window,
                decode(""), decode(""), true, decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }

    /**
     * Three-source version of the OFFSETXY factories, delegating indices 0, 1 and 2.
     */
    public static PresetEffectType make_OFFSETXY_SCALE_012(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W, new int[]{0,1,2},
                decode(""), decode(""), decode(""));
    }
    public static PresetEffectType make_XY_SIZE_012(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        return new PresetEffectType(name, filterGenerator, W, new int[]{0,1,2},
                "", "", decode(""));
    }
    /**
     * Uses the overloads with no trailing flags for both add2xTranslation and addScaling on three
     * sources.
     */
    public static PresetEffectType make_XY_SIZE_012_MODELALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, new int[]{0,1,2});
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")});
        return type;
    }
    /**
     * Three-source variant that passes true and an extra decoded string to add2xTranslation and
     * true to addScaling.
     */
    public static PresetEffectType make_XY_SIZE_012_MODELiALT(
            String name, Generator<Filter> filterGenerator, FragmentMain W) {
        PresetEffectType type = new PresetEffectType(name, filterGenerator, W, new int[]{0,1,2});
        type.add2xTranslation(FragmentMain.DelegationMode.Window, decode(""), decode(""),
                true, decode(""));
        type.addScaling(FragmentMain.DelegationMode.Window, new String[]{decode("")}, true);
        return type;
    }

    /**
     * Registers only the cancel and apply actions; no source is marked as delegated and no
     * translation or scaling is added, so callers add those themselves.
     */
    public PresetEffectType(String name, Generator<Filter> filterGenerator, FragmentMain W) {
        super(name, filterGenerator);
        // Assigns the field inherited from the superclass, since this class declares none; every
        // constructor repeats this step.
        this.filterGenerator = filterGenerator;
        // Passes the result of W.cancelDelegationMode() to cancelAction and that of
        // W.setDelegationMode(Window) to applyAction, chaining on the object returned by
        // cancelAction.
        this.cancelAction(W.cancelDelegationMode())
                .applyAction(
                        W.setDelegationMode(FragmentMain.DelegationMode.Window)
                );
    }
    /**
     * Marks the single source index as a delegated filter in Window mode before the actions are
     * registered, since the chain starts from setNthSourcesAsDelegatedFilters.
     */
    public PresetEffectType(String name, Generator<Filter> filterGenerator, FragmentMain W, int sourceID) {
        super(name, filterGenerator);
        this.filterGenerator = filterGenerator;
        this.setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, sourceID)
                .cancelAction(W.cancelDelegationMode())
                .applyAction(
                        W.setDelegationMode(FragmentMain.DelegationMode.Window)
                );
    }
    /**
     * Array form of the constructor above; the factories pass {0,1} or {0,1,2} here so several
     * sources are delegated at once.
     */
    public PresetEffectType(String name, Generator<Filter> filterGenerator, FragmentMain W, int[] sourceIDs) {
        super(name, filterGenerator);
        this.filterGenerator = filterGenerator;
        this.setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, sourceIDs)
                .cancelAction(W.cancelDelegationMode())
                .applyAction(
                        W.setDelegationMode(FragmentMain.DelegationMode.Window)
                );
    }
    /**
     * Extends the single-source chain with addTranslationAndScaling, so two offset names and one
     * size name are added after the actions in a single step.
     */
    public PresetEffectType(String name, Generator<Filter> filterGenerator, FragmentMain W, int sourceID,
                            String offX, String offY, String sizeV) {
        super(name, filterGenerator);
        this.filterGenerator = filterGenerator;
        this.setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, sourceID)
                .cancelAction(W.cancelDelegationMode())
                .applyAction(
                        W.setDelegationMode(FragmentMain.DelegationMode.Window)
                )
                .addTranslationAndScaling(offX, offY, sizeV);
    }
    /**
     * Same chain as the constructor above, but delegates each index in sourceIDs.
     */
    public PresetEffectType(String name, Generator<Filter> filterGenerator, FragmentMain W, int[] sourceIDs,
                            String offX, String offY, String sizeV) {
        super(name, filterGenerator);
        this.filterGenerator = filterGenerator;
        this.setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, sourceIDs)
                .cancelAction(W.cancelDelegationMode())
                .applyAction(
                        W.setDelegationMode(FragmentMain.DelegationMode.Window)
                )
                .addTranslationAndScaling(offX, offY, sizeV);
    }

    /**
     * Splits the final step into addTranslation(offX, offY) and addScaling on the two-element
     * array {sizeX, sizeY}, so width and height each get their own name; make_XY_MAPPED_0 is the
     * only factory here that calls it.
     */
    public PresetEffectType(String name, Generator<Filter> filterGenerator, FragmentMain W, int[] sourceIDs,
                            String offX, String offY, String sizeX, String sizeY) {
        super(name, filterGenerator);
        this.filterGenerator = filterGenerator;
        this.setNthSourcesAsDelegatedFilters(FragmentMain.DelegationMode.Window, sourceIDs)
                .cancelAction(W.cancelDelegationMode())
                .applyAction(
                        W.setDelegationMode(FragmentMain.DelegationMode.Window)
                )
                .addTranslation(offX, offY)
                .addScaling(new String[]{sizeX, sizeY});
    }
}
