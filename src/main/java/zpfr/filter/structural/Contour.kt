/*
 * Reads filter arguments from a map and adds them as parameters to a GL shader program. Two floats
 * and two colors are read, each with a fallback, and the colors are turned into four-float arrays.
 * An optional bitmap goes to texture slot 1 with a fit transform; without one, nine zeros are
 * added instead. The companion's create builds a configured instance, and all instances report one
 * shared program uid.
 */
package zpfr.filter.structural

import android.graphics.Color
import zenderex.GLFrameBufferWorker
import zenderex.GLUtilities
import java.util.HashMap
import unnamed.StringDecoder2
import zpfr.filter.Constant
import zpfr.filter.EvalException
import zpfr.filter.Filter
import zpfr.filter.ImageGeomTransformGL
import zpfr.filter.ImageTransformGL
import zpfr.filter.Value
import zpfr.filter.colorToFloat4

class Contour : ImageGeomTransformGL() {
	
	
	
		@Throws( EvalException::class )
		override fun completeProgram(
				program : GLFrameBufferWorker.DefaultProgram,
				args : HashMap<String, Value>,
				outWidth : Float,
				outHeight : Float ) {
			
			// Each getFloat or getInt call passes its fallback last: 2f here, 10f for count, and
			// black and white for the two colors.
			val thickness = getFloat( StringDecoder2.decode( "" ), args, 2f )
			program.add( StringDecoder2.decode( "" ), 21, thickness )
			
			val count = getFloat( StringDecoder2.decode( "" ), args, 10f )
			program.add( StringDecoder2.decode( "" ), 21, count )
			
			val color1 = getInt( StringDecoder2.decode( "" ), args, Color.BLACK )
			val color2 = getInt( StringDecoder2.decode( "" ), args, Color.WHITE )
			// colorToFloat4 turns the packed int color into a float array, which is added with 24
			// rather than the 21 used for single floats.
			val ar = colorToFloat4( color1 )
			program.add( StringDecoder2.decode( "" ), 24, ar )
			val ag = colorToFloat4( color2 )
			program.add( StringDecoder2.decode( "" ), 24, ag )
			
			val bitmap = getBitmap( StringDecoder2.decode( "" ), args, null )
			
			if ( bitmap != null ) {
				// Aspect is width over height, so 800 by 400 gives 2.0. getFitTransform gets it
				// along with the output's ratio, and its array is passed with the texture.
				val aspect = bitmap.width.toFloat() / bitmap.height
				val touter = ImageTransformGL.getFitTransform( aspect, outWidth / outHeight, 0f, 0f, 1f, 0f )
				program.addTexture( 1, bitmap, touter.array )
			}
			else {
				program.add( StringDecoder2.decode( "" ), 33,
					floatArrayOf( 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f ) )
			}
			
		}
	
	
		override fun copy() : Filter {
			val copy = Contour()
			// Contour declares no instance fields of its own, so the new instance gets its state
			// through copyChildren.
			copyChildren( copy )
			return copy
		}
	
	
	
	/*
		 companion object
	*/
		
		
		companion object {
			
			/**
			 * Generated once for the class and returned by getProgramUid whatever args holds, so
			 * every Contour shares it.
			 */
			internal var uid = GLUtilities.generateUid()
			val TAG = Contour::class.java.toString()
			
			
			
			@JvmStatic
			fun create( source : Filter, blurred : Filter,
									count : Int, color1 : Int, color2 : Int ) : Filter {
				
				// Six arguments are set, with count wrapped in Constant and the last fixed at 10f.
				// initLocusFields is called only after all of them.
				val f = Contour()
				
				f.setArg( StringDecoder2.decode( "" ), source )
				f.setArg( StringDecoder2.decode( "" ), blurred )
				f.setArg( StringDecoder2.decode( "" ), Constant( count ) )
				f.setArg( StringDecoder2.decode( "" ), color1 )
				f.setArg( StringDecoder2.decode( "" ), color2 )
				f.setArg( StringDecoder2.decode( "" ), 10f )
				f.initLocusFields()
				
				return f
			}
			
		}
		
		
		
		/*
			ImageGeomTransformGL'S ABSTRACT INTERFACE
		*/
			
		override fun getProgramUid( args : HashMap<String, Value> ) : Long { return uid }
		override fun getName() : String { return StringDecoder2.decode( "" ) }
		override fun getProgramFileName() : String { return StringDecoder2.decode( "" ) }
		override fun isIntensityBlendable() : Boolean { return true }
		override fun supplyInverseModelTransform() : Boolean { return true }
		
		
		
}
