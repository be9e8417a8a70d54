/*
 * Shows the in-app purchase options and the purchase state of each one. On creation the activity
 * registers itself as the shared BillingManager purchase callback and asks it for owned purchases
 * and SKU details, all behind a progress dialog that cannot be cancelled. The billing callbacks
 * may arrive off the main thread. When SKU details succeed, the list is refilled from
 * BillingManager.skuDetailsList and redrawn on the main looper, and the dialog is dismissed. Each
 * row reads a SharedPreferences flag and BillingManager.ownedSkus to decide whether to show
 * "Purchased", "Pending..." or a buy button. A buy tap goes back to the activity to start the
 * billing flow.
 */
package info.thana.dictionarychinese.activity;

import app.data.DictionaryFacade;
import app.dialog.PopupDialog;
import app.dictionary.text.BillingManager;
import app.dictionary.text.ItemViewHolder;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class UpgradeActivity extends BaseActivity implements BillingManager.PurchaseCallback {

    ListView listView;
    ProgressDialog progressDialog;
    TextView messageView;
    /**
     * Backing list shared with the adapter by reference; refreshSkus refills this same instance
     * rather than replacing it, so the adapter keeps seeing the current items.
     */
    List<SkuDetails> skus;
    SkuAdapter adapter;
    LinearLayout container;

    /**
     * SKU id passed in the "kid" extra, or "" when absent; the row whose SKU equals it gets a
     * prefix symbol on its title.
     */
    protected String kid;

    Button restoreButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no connection onCreate returns before the layout, adapter and progress dialog are
        // created, and before this activity is registered for billing results.
        if (PopupDialog.showIfNotConnected(this)) {
            return;
        }

        // The callback is registered before both queries are started so their results can reach
        // this activity; it is a static field, cleared again in onDestroy.
        BillingManager.purchaseCallback = this;

        BillingManager.queryPurchases();
        BillingManager.querySkuDetails();

        Intent intent = getIntent();
        // Replacing null with "" lets getView call kid.equals(sku) without a null check.
        if (null == (kid = intent.getStringExtra("kid"))) {
            kid = "";
        }

        setContentView(R.layout.activity_upgrade);

        container = findViewById(R.id.linearLayout);
        restoreButton = findViewById(R.id.restore);
        restoreButton.setOnClickListener(this::onRestoreClicked);

        messageView = findViewById(R.id.text2);
        messageView.setText("Greatly appreciate for your support \ud83d\ude4f");
        // The single-line marquee setup is applied only on API 24 and later; older devices keep
        // the default text layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            messageView.setSingleLine();
            messageView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            messageView.setMarqueeRepeatLimit(10);
        }

        ((TextView)findViewById(R.id.textview)).setText("UPGRADE");
        //noinspection ConstantConditions
        ((ImageView)findViewById(R.id.back_button)).setOnClickListener(this::onBackClicked);

        container.setBackground(new ColorDrawable(Color.WHITE));

        skus = new ArrayList<>();
        adapter = new SkuAdapter(this, R.layout.upgrade_listitem, skus);
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Cannot be cancelled by the user, so it stays up until onQuerySkuDetailsResult dismisses
        // it, either through refreshSkus on success or through dismissProgress otherwise.
        progressDialog = new ProgressDialog(this, R.style.Dialog);
        progressDialog.setTitle("Please wait...");
        progressDialog.setMessage("");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override public void onDestroy() {
        // Clears the static callback so BillingManager no longer holds or calls this activity
        // after it is gone.
        BillingManager.purchaseCallback = null;

        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home item finishes the activity, but every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Binds SkuDetails to rows, caching the child views in an ItemViewHolder stored as the row's
     * tag so recycled rows skip the findViewById calls.
     */
    private static class SkuAdapter extends ArrayAdapter<SkuDetails>
    {
        private final int layoutId;
        private final List<SkuDetails> skus;
        private final UpgradeActivity activity;

        public SkuAdapter(Context context, int resource, List<SkuDetails> objects) {
            super(context, resource, objects);
            // The context must be an UpgradeActivity; the cast gives getView access to kid and
            // onBuyClicked access to launchPurchase.
            activity = (UpgradeActivity)context;
            layoutId = resource;
            skus = objects;
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {

            SkuDetails skuDetails = skus.get(position);

            ItemViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(layoutId, null);
                holder = new ItemViewHolder();
                holder.titleText = view.findViewById(R.id.textView);
                holder.subtitleText = view.findViewById(R.id.textView2);
                holder.detailText = view.findViewById(R.id.textView3);
                holder.icon = view.findViewById(R.id.iconImage);
                holder.button = view.findViewById(R.id.button);
                holder.container = view.findViewById(R.id.buttonContainer);

                view.setTag(holder);

                // The click listener is attached once, when the row is inflated; the item it acts
                // on comes from the button tag set on every bind below.
                holder.button.setOnClickListener(this::onBuyClicked);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            // rows are recycled, so the button always carries the item shown in this row
            holder.button.setTag(skuDetails);

            String text = skuDetails.getTitle();
            // Removes the text from the first "(" to the last ")", e.g. "Pro (Dictionary)" becomes
            // "Pro ".
            text = text.replaceAll("\\(.*\\)","");
            String sku = skuDetails.getSku();
            if (activity.kid.equals(sku)) {
                text = "\ud83d\udd13 " + text;
            }
            holder.titleText.setText(text);
            holder.subtitleText.setText(skuDetails.getDescription());
            holder.detailText.setText(skuDetails.getPrice());

            SharedPreferences prefs = App.getAppContext().getSharedPreferences(
                    DictionaryFacade.prefsFileName, Context.MODE_PRIVATE);

            // A stored true flag for this SKU wins over ownership: it shows a purchased label and
            // hides the buy button. A SKU that is owned but not flagged shows "Pending...", and
            // any other SKU shows the button.
            if (prefs.getBoolean(sku, false)) {
                // The "unlock_all" SKU (compared ignoring case) gets a different purchased label
                // from the other SKUs.
                String amended = sku.equalsIgnoreCase("unlock_all") ?
                         "Purchased \ud83e\udd17" : "Purchased \ud83d\ude00";
                holder.container.setVisibility(View.GONE);
                holder.detailText.setText(amended);
            } else if (BillingManager.ownedSkus.contains(sku)) {
                holder.container.setVisibility(View.GONE);
                holder.detailText.setText("Pending...");
            } else {
                holder.container.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @SuppressLint("SetTextI18n")
        private void onBuyClicked(View view) {
            // The button tag holds the SkuDetails bound in getView, so the purchase matches the
            // row that was tapped.
            SkuDetails skuDetails = (SkuDetails) view.getTag();
            activity.launchPurchase(skuDetails);
        }
    }

    private void launchPurchase(SkuDetails skuDetails) {
        BillingManager.requestRefresh();

        // A null result is treated as the billing service not being ready; a non-null result is
        // checked for its response code.
        BillingResult billingResult = BillingManager.launchPurchaseFlow(skuDetails, this);

        if (null != billingResult) {
            int responseCode = billingResult.getResponseCode();
            // 0 is the billing library's OK response code
            if (responseCode != 0) {
                new PopupDialog(this, "Purchase failed!",
                        BillingManager.getResponseMessage(responseCode), "OK").show();
            }
        } else {
            new PopupDialog(this, "Can not connect to the server.",
                    "The service is not ready, please try again.", "OK").show();
        }
    }

    @Override public void onQueryPurchasesResult(Integer responseCode) {
        if (null == responseCode) {
            BillingManager.appendLog("queryPurchasesAsyncCallback(null)");
        } else if (responseCode == 0) {
            // Posted to the main looper because the adapter must be notified on the UI thread.
            new Handler(Looper.getMainLooper()).post(this::refreshList);
        } else {
            BillingManager.appendLog("queryPurchasesAsyncCallback - " +
                    BillingManager.getResponseMessage(responseCode));
        }
    }

    @Override public void onPurchaseUpdate(Integer responseCode) {
        if (null == responseCode) {
            BillingManager.appendLog("purchaseUpdatedCallback(null)");
        } else if (responseCode == 0) {
            adapter.notifyDataSetChanged();
        } else {
            BillingManager.appendLog("purchaseUpdatedCallback - " +
                    BillingManager.getResponseMessage(responseCode));
        }
    }

    @Override public void onQuerySkuDetailsResult(Integer responseCode) {
        if (null == responseCode) {
            BillingManager.appendLog("querySkuDetailsAsyncCallback(null)");
        } else if (responseCode == 0) {
            // The early return skips the dismissProgress post, because refreshSkus dismisses the
            // dialog itself after filling the list.
            new Handler(Looper.getMainLooper()).post(this::refreshSkus);
            return;
        } else {
            BillingManager.appendLog("querySkuDetailsAsyncCallback - " +
                    BillingManager.getResponseMessage(responseCode));
        }

        // Reached for a null or failed response, so the dialog is still removed when no SKU
        // details are shown.
        new Handler(Looper.getMainLooper()).post(this::dismissProgress);
    }

    private void onRestoreClicked(View view) {
        restorePurchases();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    private void refreshSkus() {
        // Clears and refills in place, so the adapter that holds this list shows exactly
        // BillingManager.skuDetailsList.
        skus.clear();
        skus.addAll(BillingManager.skuDetailsList);

        adapter.notifyDataSetChanged();

        progressDialog.dismiss();
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    private void restorePurchases() {
        // Restoring only calls BillingManager.resetUnlocks; the list is redrawn only if a later
        // billing callback reports success.
        BillingManager.resetUnlocks();
    }

    //region menu

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    //endregion
}
