/*
 * Binds a caller-owned list of BeanMensaje to list rows. getCount and getItem read the list passed
 * to the constructor, not ArrayAdapter's internal storage, which the constructor leaves empty.
 * getView writes each row's heading, with a marker for unread messages, and the message text.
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
import pe.com.melvono.sonrisasdriver.bean.BeanMensaje;

// Adaptador de la lista de mensajes; sin lista no muestra filas
public class MensajeAdapter extends ArrayAdapter<BeanMensaje> {

    /**
     * Stored by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private List<BeanMensaje> items;
    int resource;

    public MensajeAdapter(Context context, int resource, List<BeanMensaje> items) {
        super(context, resource);
        this.items = items;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A flag of "0" adds " (nuevo)" to the heading. For example, unseen message 12 shows
        // "Mensaje 12 (nuevo)".
        BeanMensaje item = getItem(position);

        LinearLayout nuevaVista;
        // Only a new row inflates the layout, inside a fresh LinearLayout wrapper. That is why a
        // recycled convertView can be cast back to LinearLayout and refilled.
        if (convertView == null) {
            nuevaVista = new LinearLayout(getContext());
            inflater.inflate(resource, nuevaVista, true);
        } else {
            nuevaVista = (LinearLayout) convertView;
        }

        ((TextView) nuevaVista.findViewById(R.id.txtMensajeId)).setText("Mensaje " + item.getIdMensaje() + (item.getFlagVisto().equals("0") ? " (nuevo)" : ""));
        ((TextView) nuevaVista.findViewById(R.id.txtMensajeContenido)).setText(item.getContenido());

        return nuevaVista;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public BeanMensaje getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
}
