/*
 * Builds the shapes EffectGroup from 22 ColorShapeGL instances, one for each Shapes constant
 * listed. Each instance gets the model, main, a StringDecoder2 name and a fixed row of arguments:
 * six booleans, one float and one final boolean after the shape. All entries share one class, so
 * everything that tells them apart lives in these argument rows. The array order is the order in
 * which EffectGroup receives them.
 */
package valdavia.groups

import valdavia.EffectGroup
import valdavia.EffectType
import valdavia.color.ColorShapeGL
import unnamed.StringDecoder2
import zpfr.R
import zpfr.filter.shapes.Shapes
import zpfr.model.Model
import zpfr.ui.FragmentMain

/**
 * Unlike the other groups here, the title comes from the group_shapes string resource rather than
 * StringDecoder2. The rows fall into three runs. The first ten run from EQ_TRIANGLE to
 * CONCENTRIC_CIRCLES, the next seven run from POLYGON to SMOOTH_STAR and all set the second and
 * fifth flags, and the last five run from BORDER to SPLIT4. The float is 0f for the triangles,
 * BORDER and SPLIT1. It is 0.5f for most others, and 0.1f, .025f, .2f and .05f for
 * CONCENTRIC_CIRCLES, SPLIT2, SPLIT3 and SPLIT4. The final flag is true on twelve rows, for
 * example EQ_TRIANGLE_INSIDE_BORDER, TRI_CIRCLE and SPLIT3. Because the arguments are unnamed,
 * each row must be edited positionally.
 */
class ShapesGroup(model: Model, main: FragmentMain) : EffectGroup(
        main.getString(R.string.group_shapes),
        R.drawable.ic_triangle,
        main.resources.getString(R.string.tip_shapes_group),
        arrayOf<EffectType>(
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.EQ_TRIANGLE, false, false, false, false, false, false, false, 0f, false),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.EQ_TRIANGLE_BORDER, false, false, true, false, false, false, false, 0f, false),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.EQ_TRIANGLE_INSIDE_BORDER, false, false, true, false, false, false, false, 0f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.EQ_TRIANGLE_SUBDIVIDED, false, false, true, false, false, false, false, 0f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.CIRCLE, false, false, false, false, false, false, false, 0.5f, false),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.CIRCLE_BORDER, false, false, true, false, false, false, false, 0.5f, false),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.CIRCLE_INSIDE_BORDER, false, false, true, false, false, false, false, 0.5f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.TRI_CIRCLE, false, false, false, true, false, false, false, 0.5f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.SQUARE_GRID, false, false, true, false, false, true, false, 0.5f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.CONCENTRIC_CIRCLES, false, true, false, false, false, false, false, 0.1f, false),

                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.POLYGON, false, true, false, false, true, false, false, 0.5f, false),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.POLYGON_BORDER, false, true, true, false, true, false, false, 0.5f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.STAR, false, true, false, false, true, false, false, 0.5f, false),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.LOTUS, false, true, false, false, true, false, false, 0.5f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.FLOWER, false, true, false, false, true, false, false, 0.5f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.GEAR, false, true, false, false, true, false, false, 0.5f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.SMOOTH_STAR, false, true, false, false, true, false, false, 0.5f, true),

                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.BORDER, false, false, true, false, false, false, false, 0f, false),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.SPLIT1, false, false, false, false, false, false, false, 0f, false),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.SPLIT2, false, false, true, false, false, false, false, .025f, false),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.SPLIT3, false, false, true, false, false, false, false, .2f, true),
                ColorShapeGL(model, main, StringDecoder2.decode(""), Shapes.SPLIT4, false, false, true, false, false, false, false, .05f, true)
        ))
