/*
 * Builds the purchase screen: it inflates the layout, sets the title, loads the purchase page in a
 * WebView with JavaScript on while a progress spinner shows, and puts a price on the buy button
 * when one is found. The inflation runs inside the activity's memory manager, which is also given
 * a runnable that alerts an unrecoverable out-of-memory error. The price comes from the in-app
 * purchase helper first, and from the activity's IAP handler only when the helper is absent or
 * returns null. With no price, the button keeps the text from its layout.
 */
package zpfr.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import zenderex.TypedFunction0;

import unnamed.StringDecoder;

import billing.PapIAPHelper;

import zpfr.App;
import zpfr.R;

public class FragmentPurchaseWeb
		extends Fragment
{
	private static final String TAG = FragmentPurchaseWeb.class.toString();
	
	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final PapActivity activity = (PapActivity) getActivity();
		final App app = activity.getApp();
		
		return activity.memoryManager.attempt(new TypedFunction0<View>()
		{
			@Override
			public View eval ()
			{
				View view = inflater.inflate(R.layout.fragment_purchase_pro_web, container, false);
				
				if (activity != null)
				{
					((TextView) view.findViewById(R.id.purchase_title)).setText(app.getPurchaseTitle());
					
					PapIAPHelper papIAPHelper = activity.getPapIAPHelper();
					
					final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
					final WebView webview = (WebView) view.findViewById(R.id.webview);
					
					webview.getSettings().setJavaScriptEnabled(true);
					// The client hides the spinner when a page finishes. On a load error it also
					// hides the spinner and loads the fallback URL again.
					webview.setWebViewClient(new WebViewClient()
					{
						@Override
						public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
						{
							super.onReceivedError(view, request, error);
							
							progressBar.setVisibility(View.GONE);
							webview.loadUrl(app.getPurchaseProURLFallback());
						}
						
						@Override
						public void onPageFinished (WebView view, String url)
						{
							progressBar.setVisibility(View.GONE);
						}
					});
					webview.loadUrl(app.getPurchaseProURLFallback());
					// The spinner is shown after the load starts, and onPageFinished or
					// onReceivedError hides it.
					progressBar.setVisibility(View.VISIBLE);
					
					String price = papIAPHelper == null ? null : papIAPHelper.getProPrice();
					if (price == null && activity.iapHandler != null)
					{
						price = activity.iapHandler.getPrice(StringDecoder.decode(""));
					}
					
					// The button label is put together as HTML from decoded pieces around the
					// localized label and the price, then parsed by Html.fromHtml.
					if (price != null)
					{
						((Button) view.findViewById(R.id.pro_purchase_button)).setText(
								Html.fromHtml(
										StringDecoder.decode("") + getString(R.string.purchase_button_text) +
										StringDecoder.decode("") + price +
										StringDecoder.decode("")));
					}
				}
				
				return view;
			}
		}, 2, new Runnable()
		{
			@Override
			public void run ()
			{
				activity.alert(getString(R.string.error_out_of_memory_unrecoverable));
			}
		});
	}
}
