/*
 * Declares an item with a body text and a header text, each readable and settable, that builds its
 * own ItemView.
 */
package greendroid.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;

/**
 * An item related to a text.
 */
public interface ItextItem {
    String getText();
  void setText(String aText);
    String getHeaderText();
    void setHeaderText(String aHeaderText);
    ItemView newView(Context context, ViewGroup parent);
}
