/*
 * Shows the affixes screen by inflating its layout on top of BaseActivity's setup, and declares a
 * click and long-click callback interface for list items.
 */
package info.thana.dictionarychinese.activity;

import android.os.Bundle;
import android.view.View;

import info.thana.dictionarychinese.R;

public class AffixesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affixes);
    }

    public interface ItemListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

}
