/*
 * Fills rows of the sanctions list from BeanSancion records by copying the date, description,
 * efectiva value and observation into four TextViews of the given layout. getView fetches the
 * record for a position through getItem, which reads the list kept at construction rather than
 * ArrayAdapter's storage.
 */
package pe.com.melvono.sonrisasdriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanSancion;

// Adaptador de la lista de sanciones
public class SancionAdapter extends ArrayAdapter<BeanSancion> {

    // Referencia a las sanciones
    private List<BeanSancion> items;
    // ID del layout de cada sanción
    int resource;

    /**
     * Passing only the resource to super leaves ArrayAdapter's list empty, so getCount and getItem
     * are overridden to use items instead.
     */
    public SancionAdapter(Context context, int resource, List<BeanSancion> items) {
        super(context, resource);
        this.items = items;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflando el layout
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Elemento actual
        BeanSancion item = getItem(position);

        LinearLayout nuevaVista;
        // Without a view to recycle, the layout is inflated into a new LinearLayout as its child;
        // otherwise the old row is reused and its texts are overwritten below.
        if (convertView == null) {
            nuevaVista = new LinearLayout(getContext());
            inflater.inflate(resource, nuevaVista, true);
        } else {
            nuevaVista = (LinearLayout) convertView;
        }

        TextView txtFecha = (TextView) nuevaVista.findViewById(R.id.txtFecha);
        TextView txtDescripcion = (TextView) nuevaVista.findViewById(R.id.txtDescripcion);
        TextView txtEfectiva = (TextView) nuevaVista.findViewById(R.id.txtEfectiva);
        TextView txtObservacion = (TextView) nuevaVista.findViewById(R.id.txtObservacion);


        txtFecha.setText(item.getFecha());
        txtDescripcion.setText(item.getDescripcion());
        txtEfectiva.setText(item.getEfectiva());
        txtObservacion.setText(item.getObservacion());

        return nuevaVista;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BeanSancion getItem(int position) {
        return items.get(position);
    }

    /**
     * Every position reports id 0, whatever its record.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }
}
