/*
 * Static helpers that add a view to a RelativeLayout at full width and a given height, either
 * placed above another view by its id or pinned to the parent's bottom, with an optional bottom
 * margin.
 */
package cyberen;

import android.view.View;
import android.widget.RelativeLayout;

public class Layouts
{
  public static void above(RelativeLayout rl, View below, View above,int height )
  { RelativeLayout.LayoutParams pp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
    // The ABOVE rule refers to the id of below, so that view needs an id and must be a sibling in
    // the same RelativeLayout.
    pp.addRule(RelativeLayout.ABOVE,below.getId());
    rl.addView(above, pp);
  }
  public static void bottom(RelativeLayout rl, View bottom, int height)
  {
    RelativeLayout.LayoutParams pp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
    pp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rl.addView(bottom, pp);
  }
  public static void bottom(RelativeLayout rl, View bottom, int height, int margin_bottom)
  {
    RelativeLayout.LayoutParams pp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
    pp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    pp.setMargins(0,0,0,margin_bottom);
    rl.addView(bottom, pp);
  }
}
