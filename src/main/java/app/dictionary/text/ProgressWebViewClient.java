/*
 * Shows a progress bar while a WebView page loads and hides it when loading finishes or a
 * main-frame error arrives. When built with a nonzero offset, it then scrolls the finished page to
 * that vertical position.
 */
package app.dictionary.text;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class ProgressWebViewClient extends WebViewClient {
    ProgressBar progressBar;
    int scrollY = 0;
    public ProgressWebViewClient(ProgressBar progress){
        progressBar = progress;
    }
    public ProgressWebViewClient(ProgressBar progress, int y){
        progressBar = progress;
        scrollY = y;
    }
	/**
	 * Returning false lets the WebView load every link itself.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
		return false;
	}
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // 0 means no scroll restore; 600 would scroll to (0, 600) after each page finishes.
        if (scrollY != 0){
            view.scrollTo(0, scrollY);
        }
    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
	/**
	 * HTTP error responses are ignored; onPageFinished still hides the bar.
	 */
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
	}
}
