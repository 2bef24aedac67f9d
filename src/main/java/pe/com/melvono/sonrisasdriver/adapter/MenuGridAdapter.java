/*
 * Feeds a grid of menu tiles, each an ItemGrid that shows an image resource above a bold label,
 * both taken from two parallel arrays at the same index.
 */
package pe.com.melvono.sonrisasdriver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MenuGridAdapter extends BaseAdapter{

    private Context context;

    // Referencia para saber el número de elementos del adaptador
    private final Integer[] mThumbIds;
    private final String[] mThumbLabels;

    public MenuGridAdapter(Context context, Integer[] mThumbIds, String[] mThumbLabels) {

        this.context = context;
        this.mThumbIds = mThumbIds;
        this.mThumbLabels = mThumbLabels;
    }

    @Override
    public int getCount() {
        // The tile count comes from the image array alone, so the label array must be at least as
        // long or getView throws for the extra positions.
        return mThumbIds.length;
    }

    /**
     * Rows carry no data object; callers go by position, which getItemId returns unchanged.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemGrid itemGrid = null;
        // A recycled tile only gets its image and text replaced and keeps the padding, sizes and
        // colours set when it was built.
        if (convertView == null) {
            // Genera una nueva instancia
            itemGrid = new ItemGrid(context, mThumbIds[position], mThumbLabels[position]);
        } else {
            // Reutiliza la vista existente
            itemGrid = (ItemGrid) convertView;

            // Establecemos el contenido de la imagen
            itemGrid.imageView.setImageResource(mThumbIds[position]);

            // Establecemos el texto
            itemGrid.textView.setText(mThumbLabels[position]);
        }
        return itemGrid;
    }
}
