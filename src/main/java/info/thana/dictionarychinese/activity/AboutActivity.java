/*
 * Shows the about screen: description and thanks text with links, the installed version, the EXP
 * value from PrefsStore, the last-used time, and buttons to rate, upgrade, check for updates and
 * see more. A tap counter, raised by taps on the version text, decides what the upgrade and more
 * buttons do. On some counts they write feature flags into the shared preferences; otherwise they
 * open store listings. onCreate may preload an interstitial ad that onBackPressed shows, and
 * loadAds fills the banners through AdsHelper.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.AdsHelper;
import app.dictionary.text.PrefsStore;
import app.data.DictionaryFacade;
import app.dialog.ConfirmDialog;
import app.dialog.PopupDialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.lookup.AdBaseActivity;

import com.google.android.gms.ads.AdView;
import com.huawei.hms.ads.banner.BannerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public class AboutActivity extends AdBaseActivity implements View.OnClickListener {

  ViewGroup contentPanel;
  ViewGroup devPanel;

  Button rateButton;
  Button upgradeButton;
  Button updateButton;

  TextView versionText;
  TextView expText;

  /**
   * Raised only by taps on the version text and never reset in this class, so the count reached
   * before pressing upgrade or more picks their branch.
   */
  int tapCount = 0;
  boolean debugEnabled = false;

  /**
   * Set by the load callback in onCreate; stays null until an ad loads, and is set back to null if
   * loading fails.
   */
  InterstitialAd interstitialAd = null;

  final int updateRequestCode = 1024;

  private void startUpdateFlow(final AppUpdateManager appUpdateManager, final AppUpdateInfo appUpdateInfo,DialogInterface l){
    // The cast assumes this listener is attached only to a ConfirmDialog, as showUpdateDialog
    // does; dismissing without confirming starts nothing.
    if ( ((ConfirmDialog) l).confirmed ){
      try{
        appUpdateManager.startUpdateFlowForResult(appUpdateInfo,1 /*AppUpdateType.IMMEDIATE*/,this,updateRequestCode);
      } catch(IntentSender.SendIntentException ex){
      }
    }
  }
  private void showUpdateDialog(final AppUpdateManager appUpdateManager, final AppUpdateInfo appUpdateInfo){
    // In Play Core, 2 means an update is available and 1 is the immediate type, so the confirm
    // dialog appears only when an update exists and may be installed immediately; every other case
    // gets the informational popup.
    boolean isUpdateAvailable = appUpdateInfo.updateAvailability() == 2;
    boolean isUpdateAllowed = appUpdateInfo.isUpdateTypeAllowed(1);
    Dialog dialog2;
    if ( isUpdateAvailable && isUpdateAllowed ){
      dialog2 = new ConfirmDialog(AboutActivity.this, "New version available!" , "Do you want to update ?", "Update");
      dialog2.setOnDismissListener(l -> startUpdateFlow(appUpdateManager, appUpdateInfo, l) );
    } else {
      dialog2 = new PopupDialog(AboutActivity.this, "No update available!" , "The current version is most recent version.", "OK");
      dialog2.setOnDismissListener(l -> onDialogDismissed(l));
    }
    dialog2.show();
  }

  private static void onDialogDismissed( DialogInterface dialogInterface){
  }
  /**
   * Only a success listener is added, so if the info request fails no dialog appears. The button
   * is hidden at once, so the check runs at most once while this screen is open.
   */
  private void onUpdateClicked(android.view.View view){
    final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> showUpdateDialog(appUpdateManager,appUpdateInfo));
    updateButton.setVisibility(View.GONE);
  }
  private void onVersionClicked(android.view.View view){
    // Traced by count: taps 1, 2, 4 and 5 set App.launchCount to 0, tap 3 shows ... and sets it to
    // 1, taps 6 to 10 show -.-, and tap 11 onward shows ---; from tap 6 on launchCount is no
    // longer changed.
    tapCount++;
    if ( tapCount > 10 ) {
      versionText.setText("---");
    } else if ( tapCount > 5 ){
      versionText.setText("-.-");
    } else if ( tapCount == 3 ){
      versionText.setText("...");
      App.launchCount = 1;
    } else {
      App.launchCount = 0;
    }
  }
  private void onMoreClicked(android.view.View view){
    // Count 3 clears no_ads and hides the version text, count 7 sets no_ads, hsk and vocab and
    // calls PrefsStore.resetWcn, count 4 or debugEnabled does nothing, and any other count opens a
    // store listing.
    if ( tapCount == 3 ){
      SharedPreferences.Editor e = prefs.edit();
      e.putBoolean("no_ads", false);
      e.apply();
      versionText.setVisibility(View.INVISIBLE);
    } else if ( tapCount == 7 ){
      SharedPreferences.Editor e = prefs.edit();
      e.putBoolean("no_ads", true);
      e.putBoolean("hsk", true);
      e.putBoolean("vocab", true);
      PrefsStore.resetWcn();
      e.apply();
    } else if ( tapCount == 4 || debugEnabled ) {

    } else {
      try {
        // The market scheme needs a store app; when no activity handles it, the same listing opens
        // as a web page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=info.sample.knowledge5")));
      }catch(ActivityNotFoundException e2){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=info.sample.knowledge5")));
      }
    }
  }
  @Override
  public void initViews() {
    topAdView = findViewById(R.id.banner1Primary);
    bottomAdView = findViewById(R.id.banner1Secondary);
  }
  @Override
  public void onBackPressed(){
    // The ad is shown before super.onBackPressed, so it appears as the activity finishes; with no
    // loaded ad the screen simply closes.
    if ( interstitialAd != null )
      interstitialAd.show(this);
    super.onBackPressed();
  }
  @Override
  public void onClick(android.view.View v){
    if ( v == rateButton ){
      try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=info.example.dictionarychinese")));
      }catch(ActivityNotFoundException e2){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=info.example.dictionarychinese")));
      }
    } else if ( v == upgradeButton ){
      // Count 5 turns on no_ads, vocab, hsk, affix and f, and count 3 turns the first four off.
      // Both also set f to true and call PrefsStore.resetWcn after applying; any other count opens
      // a different store listing.
      if ( tapCount == 5 ){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("no_ads", true);
        e.putBoolean("vocab", true);
        e.putBoolean("hsk", true);
        e.putBoolean("affix", true);
        e.putBoolean("f", true);
        e.apply();
        PrefsStore.resetWcn();
      } else if ( tapCount == 3 ){
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("no_ads", false);
        e.putBoolean("vocab", false);
        e.putBoolean("hsk", false);
        e.putBoolean("affix", false);
        e.putBoolean("f", true);
        e.apply();
        PrefsStore.resetWcn();
      } else {
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=info.example.translator")));
        } catch (ActivityNotFoundException e2) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=info.example.translator")));
        }
      }
    }
  }
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
		contentPanel = findViewById(R.id.contentPanel);
    devPanel = findViewById(R.id.devPanel);
    updateButton = findViewById(R.id.updateButton);
    updateButton.setOnClickListener(this::onUpdateClicked);
    // appEnabled comes from the base class; when false, no update check can start from this
    // screen.
    if ( !appEnabled )
      updateButton.setVisibility(View.GONE);

    TextView shTV = findViewById(R.id.textView);
    String sb = resources.getString(R.string.app_name) + resources.getString(R.string.about);
    shTV.setText(sb);
    shTV.setPadding(5 * 2, 0, 5 * 2, 0);
    shTV.setTextSize(16);
    Linkify.addLinks(shTV,Linkify.ALL);
    shTV.setTextColor(ContextCompat.getColor(this,R.color.text));

    TextView textView2 = findViewById(R.id.textView2);
    shTV = textView2;
    shTV.setText(resources.getString(R.string.thank));
    shTV.setPadding(5 * 2, 0, 5 * 2, 0);
    shTV.setTextSize(16);
    Linkify.addLinks(shTV,Linkify.ALL);
    shTV.setTextColor(ContextCompat.getColor(this,R.color.text));
    String expText = "EXP = " + PrefsStore.getWcn();
    // If the package lookup throws, versionText stays null and gets no tap listener, so tapCount
    // stays 0 and both button handlers take their store-listing branches.
    try {
      String pName = getPackageName();
      String version = getPackageManager().getPackageInfo(pName, 0).versionName;
      this.versionText = findViewById(R.id.version);
      versionText.setText(version);
	        versionText.setOnClickListener(this::onVersionClicked);
    }catch(Exception exj){
    }
    this.expText = findViewById(R.id.exp);
    this.expText.setText(expText);
    LinearLayout linearLayout = findViewById(R.id.linearLayout);
    linearLayout.setBackground(new ColorDrawable(Color.WHITE));
    rateButton = findViewById(R.id.rateButton);
    upgradeButton = findViewById(R.id.upgradeButton);
    upgradeButton.setOnClickListener(this);
    rateButton.setOnClickListener(this);
    final Button moreButton = findViewById(R.id.moreButton);
    moreButton.setOnClickListener(this::onMoreClicked);
    // Preload an interstitial ad, shown when leaving this screen (only while ads are enabled).
    if ( PrefsStore.getWcn() > 180 ){
      if ( adsEnabled )
      InterstitialAd.load(this,
          "ca-app-pub-0000000000000000/0000000000",
          new AdRequest.Builder().build(),
          new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              interstitialAd = null;
            }
            @Override
            public void onAdLoaded(InterstitialAd ad) {
              interstitialAd = ad;
            }
          });

    } else {
      final SharedPreferences.Editor e = prefs.edit();
      e.putBoolean(DictionaryFacade.KEY_LOW_EXP, true);
	      e.apply();
    }
    String lastUpdate =  App.getLastUpdate();
    // The label shows only when the text is longer than one character, so an empty value keeps it
    // hidden; App.getLastUpdate must not return null here.
    if ( lastUpdate.length() > 1 ) {
      TextView textView_last = findViewById(R.id.last);
      textView_last.setVisibility(View.VISIBLE);
      lastUpdate = "Last Used\n" + lastUpdate;
      textView_last.setText(lastUpdate);
    }
  }
  @Override
  public void loadAds() {
    // The casts require the views found in initViews to be an AdView on top and a BannerView
    // below.
    AdsHelper.loadAdBanner(this, (AdView) this.topAdView, (BannerView) this.bottomAdView);
  }
}
