/*
 * Supplies the pages and tab titles for a tabbed pager of word categories. Positions are fixed: 0
 * to 5 are HSK levels 1 to 6, 6 to 11 are the classifier, adverb, conjunction, preposition, affix
 * and academic lists, and 12 is the vocabulary page. getTabTitle and createFragment must stay
 * aligned position by position, and getItemCount decides how many of those positions can be
 * reached.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragment.AcademicFragment;
import app.fragment.AdvFragment;
import app.fragment.ClassifiersFragment;
import app.fragment.ConjunctionFragment;
import app.fragment.HskListFragment;
import app.fragment.PrepositionFragment;
import app.fragment.VocabFragment;

import info.thana.dictionarychinese.fragment.AffixesFragment;

public class CategoryPagerAdapter extends FragmentStateAdapter {

    /**
     * When false only the six HSK pages exist; when true all thirteen positions are paged.
     */
    boolean extended;

    public CategoryPagerAdapter(
            FragmentActivity fragmentActivity, boolean extended) {
        super(fragmentActivity);
        this.extended = extended;
    }

    /**
     * Static so tab labels can be produced without an adapter instance; its order must match
     * createFragment, e.g. position 6 is labelled CLASSIFIER and creates ClassifiersFragment.
     */
    public static CharSequence getTabTitle(int position) {
        switch (position) {
            case 0:
                return "HSK1";
            case 1:
                return "HSK2";
            case 2:
                return "HSK3";
            case 3:
                return "HSK4";
            case 4:
                return "HSK5";
            case 5:
                return "HSK6";
            case 6:
                return "CLASSIFIER";
            case 7:
                return "ADVERB";
            case 8:
                return "CONJUNCTION";
            case 9:
                return "PREPOSITION";
            case 10:
                return "AFFIX";
            case 11:
                return "ACADEMIC";
            case 12:
                return "\ud83d\ude0e";
            // Not reached for positions below getItemCount, but returns a placeholder label for
            // any other index.
            default:
                return "-";
        }
    }

    /**
     * Maps a page position to its fragment; positions 0 to 5 all use HskListFragment, with level
     * position + 1 and "-" as the second argument.
     */
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = HskListFragment.newInstance(1, "-");
                break;
            case 1:
                fragment = HskListFragment.newInstance(2, "-");
                break;
            case 2:
                fragment = HskListFragment.newInstance(3, "-");
                break;
            case 3:
                fragment = HskListFragment.newInstance(4, "-");
                break;
            case 4:
                fragment = HskListFragment.newInstance(5, "-");
                break;
            case 5:
                fragment = HskListFragment.newInstance(6, "-");
                break;
            case 6:
                fragment = ClassifiersFragment.newInstance(0);
                break;
            case 7:
                fragment = AdvFragment.newInstance();
                break;
            case 8:
                fragment = ConjunctionFragment.newInstance();
                break;
            case 9:
                fragment = PrepositionFragment.newInstance();
                break;
            case 10:
                fragment = AffixesFragment.newInstance();
                break;
            case 11:
                fragment = AcademicFragment.newInstance("-");
                break;
            // Position 12, the last page when extended, falls through to the vocabulary list.
            default:
                fragment = VocabFragment.newInstance();
                break;
        }
        return fragment;
    }

    /**
     * With extended false, positions 6 to 12 are never requested, so only the HSK tabs appear.
     */
    @Override
    public int getItemCount() {
        return extended ? 13 : 6;
    }

}
