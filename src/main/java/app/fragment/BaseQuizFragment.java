/*
 * Shared base for quiz screens. It caches the hosting MainActivity when the fragment is created.
 * On every resume it refreshes the level grid and then either loads banner ads or hides both ad
 * slots, depending on the activity's ads flag. Subclasses must set rootView in onCreateView before
 * onResume uses it.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.adapter.LevelAdapter;

import app.dictionary.text.AdsHelper;

import app.model.Question;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;

import info.thana.dictionarychinese.GridRecyclerView;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.MainActivity;

public abstract class BaseQuizFragment extends Fragment {
    protected InterstitialAd interstitialAd = null;
    protected Question question;
    LevelAdapter levelAdapter;
    GridRecyclerView levelGrid;
    MainActivity activity;
    View rootView;
    int level;
    int levelCount = 128;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override public void onResume() {
        super.onResume();
        if (levelAdapter != null)  levelAdapter.notifyDataSetChanged();
        // When ads are off, GONE removes both ad slots from the layout so they take no space.
        if (activity.adsEnabled) {
            loadBannerAds(rootView);
        } else {
            rootView.findViewById(R.id.mrect1Primary).setVisibility(View.GONE);
            rootView.findViewById(R.id.mrect1Secondary).setVisibility(View.GONE);
        }
    }

    /**
     * The layout must hold an AdView at mrect1Primary and a BannerView at mrect1Secondary, or
     * these casts fail.
     */
    protected void loadBannerAds(View rootView) {
        AdsHelper.loadAdBanner(activity,
                (AdView) rootView.findViewById(R.id.mrect1Primary),
                (BannerView) rootView.findViewById(R.id.mrect1Secondary));
    }
}
