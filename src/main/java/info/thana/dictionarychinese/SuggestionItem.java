/*
 * A parcelable suggestion holding a label, its text, a flag and two integers, so it can travel in
 * a Bundle or Intent and be rebuilt through CREATOR.
 */
package info.thana.dictionarychinese;

import android.os.Parcel;
import android.os.Parcelable;

public class SuggestionItem implements Parcelable {
  public String label;
  public String text;
  public boolean flag = false;
  public int kind = 0;
  public int rank = 0;
  /**
   * key is stored as label and value as text.
   */
  public SuggestionItem(String key,String value){
    this.label = key;
    this.text = value;
  }
  @Override
  public void writeToParcel(Parcel parcel, int i){
    // Fields go out as text, label, flag as 0 or 1, kind, rank; the Parcel constructor must read
    // them back in exactly this order.
    parcel.writeString(this.text);
    parcel.writeString(this.label);
    parcel.writeInt(this.flag?1:0);
    parcel.writeInt(this.kind);
    parcel.writeInt(this.rank);
  }
  public SuggestionItem(){}
  public SuggestionItem(Parcel parcel){
    this.text = parcel.readString();
    this.label = parcel.readString();
    this.flag = parcel.readInt()!=0;
    this.kind = parcel.readInt();
    this.rank = parcel.readInt();
  }
  @Override
  public int describeContents(){
    return 0;
  }
  public static final Creator<SuggestionItem> CREATOR = new Creator<SuggestionItem>() {
    @Override
    public SuggestionItem createFromParcel(Parcel parcel) {
      return new SuggestionItem(parcel);
    }
    @Override
    public SuggestionItem[] newArray(int i) {
      return new SuggestionItem[i];
    }
  };
}
