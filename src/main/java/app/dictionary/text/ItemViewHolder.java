/*
 * Holds public references to one row's icon, container, button and three text views, with no
 * behavior.
 */
package app.dictionary.text;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
	public ImageView icon;
	public ViewGroup container;
	public Button button;
	public TextView titleText;
	public TextView subtitleText;
	public TextView detailText;
}
