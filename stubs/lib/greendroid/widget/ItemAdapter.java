/*
 * Stand-in for GreenDroid's ItemAdapter (outside code no registry serves): a list adapter whose
 * rows are the items' own views. Only the members the project calls.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class ItemAdapter extends BaseAdapter {

    private final Context ioContext;
    private final List<Item> ioItems;

    public ItemAdapter(Context poContext, List<Item> poItems) {
        ioContext = poContext;
        ioItems = poItems;
    }

    public int getCount() {
        return ioItems.size();
    }

    public Object getItem(int piPosition) {
        return ioItems.get(piPosition);
    }

    public long getItemId(int piPosition) {
        return piPosition;
    }

    /**
     * New row each call; GreenDroid's adapter reuses the convert view.
     */
    public View getView(int piPosition, View poConvertView, ViewGroup poParent) {
        Item loItem = ioItems.get(piPosition);
        ItemView loItemView = loItem.newView(ioContext, poParent);
        loItemView.setObject(loItem);
        return (View) loItemView;
    }
}
