/*
 * Pans and zooms a large drawable inside an ImageView by repeatedly setting the view's image
 * matrix from a background thread. The constructor starts a thread that waits until the view has a
 * nonzero size, picks one of two motion models by matching Parameters.name against decoded
 * strings, and runs the matching animate loop. Each loop step advances the model's center cx,cy
 * and zoom s, hands them to an AnimationClient, sleeps 15 ms, and repeats until the client reports
 * a stop. The client builds a scale-then-translate matrix and posts it to the hosting activity's
 * UI thread. stop() sets the shared stopped flag that ends the loop.
 */
package cyberen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Matrix;
import android.widget.ImageView;

import zenderex.Log;

import java.util.Random;

import unnamed.StringDecoder2;

/** class allows to animate ImageView's presentation of big background image
 ** Example of usage (in some activity)
 * 1. run animation (simple):
 *  ImageViewAnimation videSpectreAnimation =new ImageViewAnimation((ImageView)findViewById(R.id.lettersViewImageView));
 * 2. with parameters:
 *  ImageViewAnimation videSpectreAnimation =new ImageViewAnimation((ImageView)findViewById(R.id.lettersViewImageView)
 *                                                                 ,new ImageViewAnimation.Parameters(ImageViewAnimation.RECTANGLE_BOUNCE,1.5f,3.14152f)
 *                                                                 );
 * 3. And finally, to stop, you can call this any where in the activity code:
 *   videSpectreAnimation.stop();
 */
public class ImageViewAnimation
{ public static final String  TAG             =ImageViewAnimation.class.toString()
             ,RECTANGLE_BOUNCE =""
             ,ZOOM_IN_OUT      ="";
  
  protected ImageView imageView;
  protected Random rnd =new Random();
  /**
   * Written by stop on the caller's thread and read by the worker thread, both while it waits for
   * layout and through isAnimationStopped in the animate loops.
   */
  protected boolean stopped =false;
  
  /**
   * The animate loops poll this contract before each step, pass it every new center and zoom, and
   * hand it any Throwable that ends the loop.
   */
  public interface AnimationClient
  { /**
     * @return - return true to stop the animation
     */
    boolean isAnimationStopped();
    
    void    onNewRectanglePosition(float cx,float cy,float s);
    
    void    onError(Throwable exc);
  }
  
  /**
   * Moves a rectangle of the inner size, scaled by s, around inside the outer bounds at constant
   * speed, bouncing off the edges while the zoom drifts between upper and lower limits.
   */
  public static class InnerRectangleBounce
  { protected Random rnd =new Random();
    public float innerWidth
               , innerHeight
               
               , outerWidth
               , outerHeight
               ;

    /**
     * MAXSPEED scales velocity against the outer size, MAXSCALE caps the change in zoom per step,
     * and maxZoom is the outer-to-scaled size ratio at which shrinking turns to growing.
     */
    float MAXSPEED =0.25f
         ,MAXSCALE =0.005f
         ,maxZoom   =4
         ;
    
    /**
     * Current position of the center of the innerRectangle
     */
    public float cx, cy;
    
    /**
     * Current zoom
     */
    public float s;
    
    /**
     * Current width and height at the zoom level s
     */
    public float sx
               , sy;

    /**
     * Moving vector
     */
    public float dx
               , dy;
    
    /**
     * Multiplicative zoom factor applied on each step, always close to 1.
     */
    public float ds;
    
    /**
     * Defaults to a maximum speed of 0.25 and a maximum zoom of 4.
     */
    public InnerRectangleBounce(final float innerWidth,final float innerHeight
                               ,final float outerWidth,final float outerHeight
                               )
    { this(innerWidth,innerHeight,outerWidth,outerHeight,0.25f,4);
    }
    
    public InnerRectangleBounce(final float   innerWidth,final float innerHeight
                               ,final float   outerWidth,final float outerHeight
                               ,final float  maxSpeed 
                               )
    { this(innerWidth,innerHeight,outerWidth,outerHeight,maxSpeed,4);
    }
    
    
    public InnerRectangleBounce(final float   innerWidth,final float innerHeight
                               ,final float   outerWidth,final float outerHeight
                               ,final float  maxSpeed 
                               ,final float maxZoom
                               )
    { this.innerWidth =innerWidth;
      this.innerHeight=innerHeight;
      
      this.outerWidth =outerWidth;
      this.outerHeight=outerHeight;

      this.MAXSPEED=maxSpeed;
      this.maxZoom=maxZoom;
      
      // The start center lies randomly in the middle tenth of each axis; with outerWidth 1000, cx
      // falls in [450,550).
      cx=0.45f*outerWidth +rnd.nextFloat()*0.1f*outerWidth;
      cy=0.45f*outerHeight+rnd.nextFloat()*0.1f*outerHeight;
      
      // Each bound is the largest scale whose half-size fits between the center and the nearer
      // edge; cx=500, outerWidth=1000 and innerWidth=200 give min(5,5)=5.
      final float xBound=Math.min(2.0f*cx/innerWidth,2.0f*(outerWidth-cx)/innerWidth);
      final float yBound=Math.min(2.0f*cy/innerHeight,2.0f*(outerHeight-cy)/innerHeight);
      s=Math.min(xBound,yBound);
      sx=s*innerWidth;
      sy=s*innerHeight;
      
      // This starting velocity only sets a direction, because iterate rescales the vector to the
      // speed limit.
      dx=(rnd.nextFloat()-0.5f)*outerWidth *MAXSPEED;
      dy=(rnd.nextFloat()-0.5f)*outerHeight*MAXSPEED;
      ds=1.0f+(rnd.nextFloat()-0.5f)*MAXSCALE;
    }

    /**
     * Each step runs in a fixed order: move and zoom, clamp to the edges, force the zoom direction
     * at the limits, pick a new velocity after a bounce, cap the slope, then normalize the speed.
     */
    public void iterate()
    { cx+=dx;
      cy+=dy;
      s *=ds;
      sx=s*innerWidth;
      sy=s*innerHeight;
      
      boolean xBounceRequired=false;
      // Clamps to the left edge, but flags a bounce only when the motion is heading toward that
      // edge.
      if(cx-sx/2.0f<0)
      { cx=sx/2.0f;
        if(dx<0)
        { xBounceRequired=true;
        }
      }
      // If the rectangle also crosses the right edge after the left clamp, it is wider than the
      // outer area, so it is centered rather than clamped.
      if(cx+sx/2.0f>outerWidth)
      { if(!xBounceRequired)
        { cx=outerWidth-sx/2.0f;
          if(dx>0)
          { xBounceRequired=true;
          }
        }
        else
        { cx=outerWidth/2.0f;
        }
      }
      
      boolean yBounceRequired=false;
      if(cy-sy/2.0f<0)
      { cy=sy/2.0f;
        if(dy<0)
        { yBounceRequired=true;
        }
      }
      if(cy+sy/2.0f>outerHeight)
      { if(!yBounceRequired)
        { cy=outerHeight-sy/2.0f;
          if(dy>0)
          { yBounceRequired=true;
          }
        }
        else
        { cy=outerHeight/2.0f;
        }
      }
      
      boolean zoomChangeRequired=false;
      // The zoom reverses when the scaled rectangle reaches the outer size or becomes too small;
      // with an outer size of 1000x500 and sx=200, sy=100, min(5,5)=5 ≥ 4, so ds turns above 1.
      if(   sx>=outerWidth 
         || sy>=outerHeight 
         || Math.min(outerWidth/sx,outerHeight/sy)>=maxZoom
         )
      { zoomChangeRequired=true;
      }
      
      if(zoomChangeRequired)
      { if(  sx>=outerWidth 
          || sy>=outerHeight 
          )
        { ds=1.0f-0.5f*MAXSCALE*rnd.nextFloat();
        }
        else
        { ds=1.0f+0.5f*MAXSCALE*rnd.nextFloat();
        }
      }
      
      // A bounce picks a new random speed pointing away from the edge; ds is re-randomized only
      // when the zoom limits did not already force its direction.
      if(xBounceRequired)
      { if(dx<0)
        { dx=0.5f*outerWidth*MAXSPEED*rnd.nextFloat();
        }
        else
        { dx=-0.5f*outerWidth*MAXSPEED*rnd.nextFloat();
        }
        if(!zoomChangeRequired)
        { ds=1.0f+(rnd.nextFloat()-0.5f)*MAXSCALE;
        }
      }
      
      if(yBounceRequired)
      { if(dy<0)
        { dy=0.5f*outerHeight*MAXSPEED*rnd.nextFloat();
        }
        else
        { dy=-0.5f*outerHeight*MAXSPEED*rnd.nextFloat();
        }
        if(!zoomChangeRequired)
        { ds=1.0f+(rnd.nextFloat()-0.5f)*MAXSCALE;
        }
      }
      
      // If either component is zero, dx is forced to 1 so that normalization always has a nonzero
      // vector.
      if(dx*dy==0)
      { dx=1;
      }
      // Caps the slope at the outer aspect ratio; for a 1000x500 area with dx=2 and dy=3, 3000 >
      // 1000, so dy becomes 1.
      if(outerWidth>outerHeight)
      { if(Math.abs(dy)*outerWidth>Math.abs(dx)*outerHeight)
        { dy=Math.abs(dx*outerHeight/outerWidth)*Math.signum(dy);
        }
      }
      else
      { if(Math.abs(dy)*outerWidth<Math.abs(dx)*outerHeight)
        { dx=Math.abs(dy*outerWidth/outerHeight)*Math.signum(dx);
        }
      }
      
      // normalize the moving vector to the speed limit
      float len=(float)Math.sqrt(dx*dx+dy*dy);
      // Every step then has exactly this length; MAXSPEED 0.25 with a smaller side of 500 gives
      // 0.25 px per step.
      float speedLimit=MAXSPEED*Math.min(outerWidth,outerHeight)/500;
      if(len!=0)
      { dx=dx*speedLimit/len;
        dy=dy*speedLimit/len;
      }
    }
  }

  /**
   * Keeps the center fixed at the middle of the outer area and swings the zoom back and forth
   * along a cosine over time.
   */
  public static class ZoomInOut
  { /** 
     * Current time 0,1.....
     */
    public float time =0;

    float maxZoom     =2.0f;
    float speedFactor =1.0f;
    float phase       =0.0f;

    public float innerWidth
               , innerHeight
               
               , outerWidth
               , outerHeight

               ;
    
    /**
     * position of the center of the innerRectangle
     */
    public float cx, cy;
    
    /**
     * zoom
     */
    public float s;
    
    /**
     * Not used by this animation
     */
    public float sx
               , sy
               , dx
               , dy
               , ds
               ;

    
    /**
     * Scale to position image into rectangle while keeping the ratio as whole
     */
    public float fittingScale;
    
    public ZoomInOut(final float innerWidth,final float innerHeight
                    ,final float outerWidth,final float outerHeight
                    ,final float   speedFactor
                    ,final float   phase
                    ,final float maxZoom
                    )
    { this.innerWidth =innerWidth;
      this.innerHeight=innerHeight;
      
      this.outerWidth =outerWidth;
      this.outerHeight=outerHeight;
      this.speedFactor=speedFactor;
      this.maxZoom    =maxZoom;
      this.phase      =phase;
      
      cx=0.5f*outerWidth;
      cy=0.5f*outerHeight;
      
      // The largest uniform scale at which the whole inner rectangle fits inside the outer one.
      fittingScale=Math.min(outerWidth/innerWidth,outerHeight/innerHeight);
    }

    public void iterate()
    { time+=1;
      // Before inversion the value runs from 1 up to 2*maxZoom-1, which is [1,3] for maxZoom 2, so
      // s ranges from fittingScale/3 to fittingScale; with speedFactor 1, one full cycle takes
      // about 628 iterations.
      s   =((float)Math.cos(phase+0.01f*speedFactor*time)+1.0f)*(maxZoom-1.0f)+1.0f;
      s   =fittingScale*1/s;
    }
  }
  
  /**
   * Any Throwable, including an InterruptedException from the sleep, goes to onError and ends the
   * loop.
   */
  public void animateInnerRectangleBounce(final float innerWidth,final float innerHeight
                                         ,final float outerWidth,final float outerHeight
                                         ,final AnimationClient ac
                                         )
  { try
    { final InnerRectangleBounce irb =new InnerRectangleBounce(innerWidth,innerHeight,outerWidth,outerHeight);
      while(!ac.isAnimationStopped())
      { irb.iterate();
        ac.onNewRectanglePosition(irb.cx,irb.cy,irb.s);
        Thread.sleep(15);
      }
    }
    catch(final Throwable t)
    { ac.onError(t);
    }
  }

  /**
   * The same loop as the bounce model, but using the cosine zoom model.
   */
  public void animateZoomInOut(final float innerWidth,final float innerHeight
                              ,final float outerWidth,final float outerHeight
                              ,final float speedFactor
                              ,final float phase
                              ,final float maxZoom
                              ,final AnimationClient ac
                              )
  { try
    { final ZoomInOut zio =new ZoomInOut(innerWidth,innerHeight,outerWidth,outerHeight,speedFactor,phase,maxZoom);
      while(!ac.isAnimationStopped())
      { zio.iterate();
        ac.onNewRectanglePosition(zio.cx,zio.cy,zio.s);
        Thread.sleep(15);
      }
    }
    catch(final Throwable t)
    { ac.onError(t);
    }
  }
  
  /**
   * name selects the motion model; speedFactor and phase are passed on only by the zoom model
   * branch.
   */
  public static class Parameters
  {  public String name;
     public float speedFactor =1.0f;
     public float phase        =0.0f;

     public Parameters(final String name) {this.name=name;}
     
     public Parameters(final String name,final float speedFactor)
     { this(name);
       this.speedFactor=speedFactor;
     }

     public Parameters(final String name,final float   speedFactor
                                        ,final float  phase
                      )
     { this(name);
       this.speedFactor=speedFactor;
       this.phase=phase;
     }
  }

  public ImageViewAnimation(final ImageView image)
  { this(image,new Parameters(StringDecoder2.decode("")));
  }
  
  public ImageViewAnimation(final ImageView image,final Parameters pp)
  { imageView=image;
    new Thread()
    { public void run()
      { try
        { while(!stopped && (imageView.getWidth()<=0 || imageView.getHeight()<=0))
          { Log.d(TAG,StringDecoder2.decode(""));
            Thread.sleep(15);
          }
          Log.d(TAG,StringDecoder2.decode(""));
          
          final int    innerWidth =imageView.getDrawable().getIntrinsicWidth();
          final int    innerHeight=imageView.getDrawable().getIntrinsicHeight();
          final float outerWidth = imageView.getWidth();
          final float outerHeight=imageView.getHeight();
          
          // A name that matches neither decoded string starts no animation, and the thread ends
          // after the final log.
          if(StringDecoder2.decode("").equals(pp.name))
          { animateInnerRectangleBounce(outerWidth,outerHeight,innerWidth,innerHeight,new AnimationClient()
                           { @Override
                             public boolean isAnimationStopped()
                             { return ImageViewAnimation.this.stopped;
                             }
                             
                             @Override
                             public void onNewRectanglePosition(final float cx,final float cy,final float s)
                             { final Matrix matrix =new Matrix();
                               // The scale and translation put drawable point (cx,cy) at the view
                               // center: with s=2, cx=400 and width 300, x goes to 200, then
                               // 200-(200-150)=150.
                               final float scale=1.0f/s;
                               matrix.postScale(scale,scale);
                               matrix.postTranslate(-(cx/s-outerWidth/2.0f)
                                                   ,-(cy/s-outerHeight/2.0f)
                                                   );
                               // Only one level of ContextWrapper is unwrapped before the cast to
                               // Activity.
                               final Context context =imageView.getContext();
                               // unwrap a ContextWrapper to reach the hosting activity
                               ((Activity)(context instanceof ContextWrapper && !(context instanceof Activity)
                                           ?((ContextWrapper)context).getBaseContext()
                                           :context
                                          )).runOnUiThread(new Runnable()
                                { public void run()
                                  { imageView.setImageMatrix(matrix);
                                  }
                                });
                             }
                              
                             @Override
                             public void onError(Throwable t)
                             {
                             }
                           }
                          );
          }
          else if(StringDecoder2.decode("").equals(pp.name))
          { animateZoomInOut(outerWidth,outerHeight,innerWidth,innerHeight,pp.speedFactor,pp.phase,2,new AnimationClient()
                          { @Override
                            public boolean isAnimationStopped()
                            { return ImageViewAnimation.this.stopped;
                            }
                            
                            @Override
                            public void onNewRectanglePosition(final float cx
                                                              ,final float cy
                                                              ,final float s
                                                              )
                            { final Matrix matrix =new Matrix();
                              final float scale=1.0f/s;
                              matrix.postScale(scale,scale);
                              matrix.postTranslate(-(cx/s-outerWidth/2.0f),-(cy/s-outerHeight/2.0f));
                              final Context context =imageView.getContext();
                              // unwrap a ContextWrapper to reach the hosting activity
                              ((Activity)(context instanceof ContextWrapper && !(context instanceof Activity)
                                          ?((ContextWrapper)context).getBaseContext()
                                          :context
                                         )).runOnUiThread(new Runnable()
                               { public void run()
                                 { imageView.setImageMatrix(matrix);
                                 }
                               });
                            }
                              
                            @Override
                            public void onError(Throwable t)
                            {
                            }
                          }
                          );
          }
        
          Log.d(TAG,StringDecoder2.decode(""));
        }
        catch(final Exception e)
        { e.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * Only sets the flag; the worker sees it at its next check, about one 15 ms step later.
   */
  public void stop()
  { stopped =true;
  }
}
