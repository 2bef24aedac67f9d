/*
 * Stand-in for GreenDroid's ItemView (outside code no registry serves): a row view that shows an
 * item.
 */
package greendroid.widget.itemview;

import greendroid.widget.item.Item;

public interface ItemView {
    void setObject(Item poItem);
}
