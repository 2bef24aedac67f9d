/*
 * Stand-in for GreenDroid's ThumbnailItem (outside code no registry serves): a row with an icon,
 * a title and a subtitle.
 */
package greendroid.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.itemview.ItemView;

public class ThumbnailItem extends Item {

    public String text;
    public String subtitle;
    public int drawableId;

    public ThumbnailItem(String psText, String psSubtitle, int piDrawableId) {
        text = psText;
        subtitle = psSubtitle;
        drawableId = piDrawableId;
    }

    @Override
    public ItemView newView(Context poContext, ViewGroup poParent) {
        return new Fila(poContext);
    }

    private static class Fila extends LinearLayout implements ItemView {
        private final ImageView ioIcono;
        private final TextView ioTitulo;
        private final TextView ioSubtitulo;

        Fila(Context poContext) {
            super(poContext);
            setPadding(8, 8, 8, 8);
            ioIcono = new ImageView(poContext);
            addView(ioIcono, new LinearLayout.LayoutParams(64, 64));
            LinearLayout loTextos = new LinearLayout(poContext);
            loTextos.setOrientation(VERTICAL);
            loTextos.setPadding(12, 0, 0, 0);
            ioTitulo = new TextView(poContext);
            ioTitulo.setTextColor(Color.BLACK);
            ioTitulo.setTextSize(17);
            ioSubtitulo = new TextView(poContext);
            ioSubtitulo.setTextColor(Color.DKGRAY);
            loTextos.addView(ioTitulo);
            loTextos.addView(ioSubtitulo);
            addView(loTextos);
        }

        public void setObject(Item poItem) {
            ThumbnailItem loItem = (ThumbnailItem) poItem;
            // The icon comes only from drawableId, while GreenDroid's ThumbnailItem can also load
            // it from a drawableURL field, which this class lacks.
            ioIcono.setImageResource(loItem.drawableId);
            ioTitulo.setText(loItem.text);
            ioSubtitulo.setText(loItem.subtitle);
        }
    }
}
