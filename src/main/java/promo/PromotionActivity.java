/*
 * Fills the promotion layout's title and text from string resources and makes its close control
 * end the activity.
 */
package promo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.R;

/**
 * The promotion screen: what the PRO version brings; its button closes the screen.
 */
public class PromotionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        ((TextView) findViewById(R.id.promotion_title)).setText(R.string.purchase_title);
        ((TextView) findViewById(R.id.promotion_text)).setText(R.string.purchase_paragraph1);
        // finish is called without setResult, so the caller of startActivityForResult receives
        // RESULT_CANCELED.
        findViewById(R.id.promotion_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
