/*
 * Stand-in for GreenDroid's Item (outside code no registry serves): a list row's data, with tags,
 * that builds its own row view.
 */
package greendroid.widget.item;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;

public abstract class Item {

    private final SparseArray<Object> ioTags = new SparseArray<Object>();

    public void setTag(int piKey, Object poValor) {
        ioTags.put(piKey, poValor);
    }

    public Object getTag(int piKey) {
        return ioTags.get(piKey);
    }

    public abstract ItemView newView(Context poContext, ViewGroup poParent);
}
