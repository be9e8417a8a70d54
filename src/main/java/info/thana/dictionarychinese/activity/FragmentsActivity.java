/*
 * Hosts one fragment chosen from the launching intent. When the action is "-", the "ttx" extra is
 * matched against fixed menu titles, and the matching fragment is added to the container. A title
 * with no case leaves the container empty.
 */
package info.thana.dictionarychinese.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.AdvFragment;
import app.fragment.ConjunctionFragment;
import app.fragment.DetailFragment;
import app.fragment.PrepositionFragment;
import app.fragment.VocabFragment;
import app.fragment.WordListFragment;

import info.thana.dictionarychinese.R;

public class FragmentsActivity extends BaseActivity {
    ViewGroup container;
    String title;
    String action;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragments);
        container = findViewById(R.id.container);
        Intent intent = getIntent();
        action = intent.getAction();
        title = intent.getStringExtra("ttx");
        // Only the action "-" leads to a fragment, and ContentsActivity's default branch sets
        // exactly that action.
        if (action.equals("-")) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = null;
            switch (title) {
                case "Vocabulary":
                    fragment = new VocabFragment();
                    break;
                case "介词 - Preposition":
                    fragment = new PrepositionFragment();
                    break;
                case "连词 - Conjunction":
                    fragment = new ConjunctionFragment();
                    break;
                case "限定词 - Determiner":
                    fragment = new DetailFragment();
                    break;
                case "副词 - Adverb":
                    fragment = new AdvFragment();
                    break;
                // ContentsActivity's own switch catches this key first and opens WFActivity, so
                // its menu never sends this title here.
                case "常用词 - ALL WORDS":
                    fragment = new WordListFragment();
                    break;

            }
            // After recreation, the fragment manager restores the earlier fragment itself, so
            // adding again when savedInstanceState is present would stack a second copy.
            if (fragment != null && savedInstanceState == null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.container, fragment);
                transaction.commit();
            }
        }
    }
}
