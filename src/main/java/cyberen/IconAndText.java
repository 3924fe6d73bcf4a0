/*
 * A RelativeLayout that shows a strip along its bottom holding an optional text label and an
 * optional icon, and paints an optional short extra text inside a green filled circle near its
 * top-right corner. init reads label, extra label, drawable and background color from XML
 * attributes, creates the inner container and calls refresh, which rebuilds the container's
 * children from the current fields. The setters store a new value, then call refresh and
 * invalidate, so both the child views and the custom drawing pick it up.
 */
package cyberen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenderex.Log;

import unnamed.StringDecoder2;

import zpfr.R;

public class IconAndText  extends RelativeLayout
{ public static final String TAG=IconAndText.class.toString();

  protected RelativeLayout container;
  protected Paint paint =new Paint();
  protected String  label
  , extraLabel;
  protected Drawable icon;
  /**
   * Yellow stays in effect only when there are no XML attributes; when attributes are given, a
   * missing color attribute falls back to rgb(75,189,216) instead.
   */
  protected int backgroundColor =Color.YELLOW;
  
  public IconAndText(final Context context) 
   { super(context);
     init(null);
   }
	
  public IconAndText(final Context context,final AttributeSet attrs) 
   { super(context,attrs);
     init(attrs);
   }
	
  public IconAndText(final Context context,final AttributeSet attrs,final int defStyle)
   { super(context,attrs,defStyle);
     init(attrs);
   }	
	
  protected void init(final AttributeSet attrs) 
   { if(attrs!=null)
     { final TypedArray a =getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.IconAndText, 0, 0);
       // Any exception while reading attributes is only logged, and fields not yet read keep their
       // prior values; the finally block always recycles the TypedArray, as Android requires once
       // reading is done.
       try
       { label =a.getString(R.styleable.IconAndText_label);
         extraLabel =a.getString(R.styleable.IconAndText_extraLabel);
         icon      =a.getDrawable(R.styleable.IconAndText_image);
         backgroundColor =a.getColor(R.styleable.IconAndText_backgroundColor,Color.rgb(75,189,216));
       }
       catch (final Exception e)
       { Log.w(TAG, StringDecoder2.decode("")+e)
             ;
       }
       finally
       { a.recycle();
       }
     }

    // The container is built whether or not attributes exist, so refresh and setBackgroundColor
    // can always use it.
    container =new RelativeLayout(getContext());
    final LayoutParams pp =new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    pp.addRule(ALIGN_PARENT_BOTTOM);
    pp.setMargins(0
                 ,(int)getResources().getDimension(R.dimen.iconAndTextTopMargin)
                 ,0,0
                 );
    // The container spans the full width and is pinned to the bottom, below a top margin taken
    // from a dimension resource.
    addView(container,pp);
    refresh();
  }

  /**
   * The color goes to the inner container, not to this layout, and is stored so that each refresh
   * applies it again.
   */
  @Override
  public void setBackgroundColor(final int color)
  { backgroundColor =color;
    container.setBackgroundColor(color);
  }
  
  public void refresh()
  { container.removeAllViews();
    final int iconMargin =(int)getResources().getDimension(R.dimen.iconAndTextIconMargin);
    if(label!=null)
    { final TextView tv =new TextView(getContext());
      tv.setTextColor(Color.BLACK);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.iconAndTextTextSize));
      tv.setText(label);
      final LayoutParams pp =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
      // The text and the icon both align to the parent's left and are centered vertically, with no
      // rule relating one to the other; only their margins set their horizontal positions.
      pp.addRule(ALIGN_PARENT_LEFT);
      pp.addRule(CENTER_VERTICAL);
      pp.setMargins((int)getResources().getDimension(R.dimen.iconAndTextTextMargin)
                    ,iconMargin,iconMargin,iconMargin);
      container.addView(tv,pp);
    }
    if(icon!=null)
    { final ImageView iv=new ImageView(getContext());
      iv.setImageDrawable(icon);
      final LayoutParams pp =new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
      pp.addRule(ALIGN_PARENT_LEFT);
      pp.addRule(CENTER_VERTICAL);
      pp.setMargins(iconMargin,iconMargin,iconMargin,iconMargin);
      container.addView(iv,pp);
    }
    container.setBackgroundColor(backgroundColor);
  }

  @Override
  public void dispatchDraw(final Canvas canvas)
  { super.dispatchDraw(canvas);
    if(extraLabel!=null)
    { final float biggerR =getResources().getDimension(R.dimen.iconAndTextIconMargin)*2;
      paint.setAntiAlias(true);
      paint.setColor(Color.rgb(20,150,30));
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(canvas.getWidth()-2.0f*biggerR,biggerR,biggerR,paint);
      paint.setColor(Color.WHITE);
      final Rect bounds =new Rect();
      paint.setTextSize(getResources().getDimension(R.dimen.iconAndTextExtraSize));
      paint.getTextBounds(extraLabel,0,extraLabel.length(),bounds);
      // Text bounds are measured from the baseline origin, so subtracting their center places the
      // text's center on the circle's center.
      canvas.drawText(extraLabel,canvas.getWidth()-2.0f*biggerR-bounds.centerX()
               ,biggerR-bounds.centerY()
               ,paint
               );
    }
  }

  public void setLabel(final String text)
  { label =text;
    refresh();
    invalidate();
  }

  public void setExtraLabel(final String text)
  { extraLabel =text;
    refresh();
    invalidate();
  }

  public void setIcon(final Drawable icon)
  { this.icon =icon;
    refresh();
    invalidate();
  }

  /**
   * Resolves the resource id through Resources.getDrawable, then follows the same store, refresh
   * and invalidate path.
   */
  public void setIcon(final int iconResId)
  { setIcon(getContext().getResources().getDrawable(iconResId));
  }
}
