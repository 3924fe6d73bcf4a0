/*
 * Builds the screen that sells the pro upgrade. It inflates the purchase layout and writes the
 * store price into both purchase buttons when a price is known. It fills the title and paragraph
 * from App and adds a header, plus optional body text, for each purchase section. The whole build
 * runs inside the activity's memoryManager.attempt, with the argument 2 and a runnable that shows
 * an unrecoverable out-of-memory alert. After the sections are added, initTitleColor walks the
 * same container and gives each section header a background colour stepped around the hue circle
 * from a pale green.
 */
package zpfr.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenderex.Pair;
import zenderex.TypedFunction0;

import java.util.ArrayList;

import cyberen.IconAndText;

import unnamed.StringDecoder2;

import billing.PapIAPHelper;

import zpfr.App;
import zpfr.R;

public class FragmentPurchase extends Fragment {
    private static final String TAG = FragmentPurchase.class.toString();
    private ViewGroup scrollViewContent;
    /**
     * The container that initSections appends to; onCreateView sets it, and it must not be null
     * before initSections runs.
     */
    private ViewGroup sections;
    private ArrayList<Pair<String, CheckBox>> links = new ArrayList<Pair<String, CheckBox>>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final PapActivity activity = (PapActivity) getActivity();
        final App app = activity.getApp();


        return activity.memoryManager.attempt(new TypedFunction0<View>() {
            @Override
            public View eval() {
                final View rootView = inflater.inflate(R.layout.fragment_purchase_pro, container, false);

                if (activity != null) {
                    final PapIAPHelper helper = activity.getPapIAPHelper();
                    final String priceString = helper == null ? null : helper.getProPrice();
                    // The price comes from PapIAPHelper when the helper has one. iapHandler is
                    // asked only when the helper gave no price and an iapHandler exists. If
                    // neither yields a price, the buttons keep the text from the layout.
                    if (priceString != null || activity.iapHandler == null) {
                        if (priceString != null) {
                            final Button purchaseButton = (Button) rootView.findViewById(R.id.pro_purchase_button);
                            // Both buttons get the same text, label plus price, built as HTML and
                            // parsed by Html.fromHtml.
                            purchaseButton.setText(Html.fromHtml(StringDecoder2.decode("") + getString(R.string.purchase_button_text) + StringDecoder2.decode("") + priceString + StringDecoder2.decode("")));
                            final Button purchaseButton2 = (Button) rootView.findViewById(R.id.pro_purchase_button2);
                            purchaseButton2.setText(Html.fromHtml(StringDecoder2.decode("") + getString(R.string.purchase_button_text) + StringDecoder2.decode("") + priceString + StringDecoder2.decode("")));
                        }
                    } else {
                        if (activity.iapHandler != null) {
                            final String price = activity.iapHandler.getPrice(StringDecoder2.decode(""));
                            if (price != null) {
                                final Button purchaseButton = (Button) rootView.findViewById(R.id.pro_purchase_button);
                                purchaseButton.setText(Html.fromHtml(StringDecoder2.decode("") + getString(R.string.purchase_button_text) + StringDecoder2.decode("") + price + StringDecoder2.decode("")));
                                final Button purchaseButton2 = (Button) rootView.findViewById(R.id.pro_purchase_button2);
                                purchaseButton2.setText(Html.fromHtml(StringDecoder2.decode("") + getString(R.string.purchase_button_text) + StringDecoder2.decode("") + price + StringDecoder2.decode("")));
                            }
                        }
                    }
                }


                final ImageView topGreenGradient = (ImageView) rootView.findViewById(R.id.top_green_gradient);
                // The null checks allow layouts without these gradient views; with filtering off,
                // the gradient bitmaps are not smoothed when scaled.
                if (topGreenGradient != null) {
                    topGreenGradient.getDrawable().setFilterBitmap(false);
                }
                final ImageView bottomGreenGradient = (ImageView) rootView.findViewById(R.id.bottom_green_gradient);
                if (bottomGreenGradient != null) {
                    bottomGreenGradient.getDrawable().setFilterBitmap(false);
                }

                final TextView purchaseTitle = (TextView) rootView.findViewById(R.id.purchase_title);
                purchaseTitle.setText(app.getPurchaseTitle());
                final TextView purchaseParagraph1 = (TextView) rootView.findViewById(R.id.purchase_paragraph1);
                purchaseParagraph1.setText(app.getPurchaseParagraph1());

                sections = (ViewGroup) rootView.findViewById(R.id.sections);
                // Sections are built and coloured only when the layout has a sections container.
                if (sections != null) {
                    initSections(app.getPurchaseSections());
                    initTitleColor(sections, Color.rgb(210, 255, 220));
                }


                return rootView;
            }
        }, 2, new Runnable() {
            @Override
            public void run() {
                activity.alert(getString(R.string.error_out_of_memory_unrecoverable));
            }
        });
    }

    /**
     * For each section, adds an IconAndText header with the standard margin on the sides and
     * bottom. If the section has content, a TextView with the larger horizontal margin goes
     * directly under that header. Title, extra label and icon are set only when present, and an
     * iconId of 0 means no icon. A null array adds nothing.
     */
    protected void initSections(final App.PurchaseSection[] purchaseSections) {
        if (purchaseSections == null) {
            return;
        }

        for (final App.PurchaseSection s : purchaseSections) {
            final IconAndText iat = new IconAndText(getActivity());
            if (s.title != null) {
                iat.setLabel(s.title);
            }

            if (s.extraLabel != null) {
                iat.setExtraLabel(s.extraLabel);
            }

            if (s.iconId != 0) {
                iat.setIcon(s.iconId);
            }

            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int margin = getResources().getDimensionPixelSize(R.dimen.standard_margin);
            lp.setMargins(margin, 0, margin, margin);

            sections.addView(iat, lp);

            if (s.content != null) {
                final TextView tv = new TextView(getActivity());
                tv.setText(s.content);
                // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to
                // keep it from being scaled a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.purchase_content_textSize));
                tv.setTextColor(getResources().getColor(R.color.purchase_text_color));

                final LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final int margin2 = getResources().getDimensionPixelSize(R.dimen.large_horizontal_margin);
                tvlp.setMargins(margin2, 0, margin2, margin2);

                sections.addView(tv, tvlp);
            }
        }
    }

    /**
     * Counts the IconAndText children, then visits them in child order, colouring each header and
     * adding inc to the hue, which wraps once it passes 360. For four headers inc is 360/3 = 120,
     * so the hues are h, h+120 and h+240, and the fourth is h+360 wrapped back to h. With no
     * headers the method returns without changing anything.
     */
    protected void initTitleColor(final ViewGroup viewGroup, final int startColor) {
        int count = 0;
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            if (viewGroup.getChildAt(i) instanceof IconAndText) {
                ++count;
            }
        }
        if (count == 0) {
            return;
        }

        // spread the section title colors evenly around the hue circle
        float[] hsv = new float[3];
        // colorToHSV fills in hue in degrees from 0 to 360, and saturation and value from 0 to 1;
        // only the hue is stepped below.
        Color.colorToHSV(startColor, hsv);
        final float inc;
        if (count != 0) {
            inc = 360 / (float) (count - 1);
        } else {
            inc = 0;
        }

        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof IconAndText) {
                int color = Color.HSVToColor(hsv);
                ((IconAndText) child).setBackgroundColor(color);
                hsv[0] += inc;
                if (hsv[0] > 360) {
                    hsv[0] -= 360;
                }
            }
        }
    }
}
