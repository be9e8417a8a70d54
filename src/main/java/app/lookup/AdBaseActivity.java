/*
 * Base for ad-showing activities: subclasses supply initViews and loadAds, and this class decides
 * when they run. Overriding setContentView calls initViews right after the layout is inflated, so
 * views exist before anything else uses them. onResume calls loadAds on every resume while the
 * inherited adsEnabled flag is set. onAdsLoaded and onAdsFailed toggle the optional adButton.
 */
package app.lookup;

import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import info.thana.dictionarychinese.activity.BaseActivity;

public abstract class AdBaseActivity extends BaseActivity {
  public Button adButton;
  public int adFlag = 0;
  public View bottomAdView;
  View loadedAdView;
  public View topAdView;
  
  protected abstract void initViews();
  
  protected abstract void loadAds();
  
  public void onAdsFailed(View view){
    if (this.adButton != null) {
      this.adButton.setVisibility(View.GONE);
    }
  }
  
  public void onAdsLoaded(View adView){
    if (this.adButton != null) {
      this.adButton.setVisibility(View.VISIBLE);
    }
    this.loadedAdView = adView;
  }
  
  @Override
  public void onDestroy(){
    // Only the top and bottom slots are released here; each AdView is destroyed before the
    // reference is dropped. This happens before the superclass teardown runs.
    if (topAdView != null) {
      if ((topAdView instanceof AdView)) {
        ((AdView)topAdView).destroy();
      }
      topAdView = null;
    }
    if (bottomAdView != null) {
      if ((bottomAdView instanceof AdView)) {
        ((AdView)bottomAdView).destroy();
      }
      bottomAdView = null;
    }
    super.onDestroy();
  }
  
  @Override
  public void onResume(){
    super.onResume();
    if (adsEnabled) {
      loadAds();
    }
  }
  
  @Override
  public void setContentView(int layoutResId){
    super.setContentView(layoutResId);
    initViews();
  }
}
