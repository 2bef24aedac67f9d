/*
 * Shows service records as list rows by writing a BeanServicio's id, pickup address and three
 * date-time values into five TextViews of the given layout. The list handed to the constructor
 * backs getCount and getItem, and getView reads each row's record through getItem.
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
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;

public class ServicioAdapter extends ArrayAdapter<BeanServicio> {

    private List<BeanServicio> items;
    int resource;

    /**
     * The list stays out of the superclass, whose own item store is therefore empty.
     */
    public ServicioAdapter(Context context, int resource,List<BeanServicio> items) {
        super(context,resource);
        this.items = items;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BeanServicio item = getItem(position);

        LinearLayout nuevaVista;
        // A missing convertView gets a new LinearLayout with the resource inflated inside; a
        // recycled one must be such a wrapper from this adapter.
        if (convertView == null) {
            nuevaVista = new LinearLayout(getContext());
            inflater.inflate(resource, nuevaVista, true);
        } else {
            nuevaVista = (LinearLayout) convertView;
        }

        TextView txtIdServicio = (TextView) nuevaVista.findViewById(R.id.txtIdServicio);
        TextView txtHora = (TextView) nuevaVista.findViewById(R.id.txtHora);
        TextView txtTiempoServicio = (TextView) nuevaVista.findViewById(R.id.txtTiempoServicio);
        TextView txtTiempoEspera = (TextView) nuevaVista.findViewById(R.id.txtTiempoEspera);
        TextView txtDireccion = (TextView) nuevaVista.findViewById(R.id.txtDireccion);

        txtIdServicio.setText(item.getIdServicio());
        txtDireccion.setText(item.getDireccionRecojo());
        // txtHora shows getFechaHorallego, txtTiempoServicio shows getFechaHoraFinaliza and
        // txtTiempoEspera shows getFechaHoraSube, each exactly as returned with no formatting.
        txtHora.setText(item.getFechaHorallego());
        txtTiempoServicio.setText(item.getFechaHoraFinaliza());
        txtTiempoEspera.setText(item.getFechaHoraSube());

        return nuevaVista;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BeanServicio getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
