/*
 * Shows invoice records as list rows by filling six TextViews of the given layout from a
 * BeanFacturacion's public fields nroDocumento, fechaDocumento, razonSocial, direccionCliente,
 * importeDocumento and glosaDocumento. Records come from the list kept at construction. The amount
 * is the only value passed through MathUtil.setScale, with scale 2, before it is displayed.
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
import pe.com.melvono.sonrisasdriver.bean.BeanFacturacion;
import pe.com.melvono.sonrisasdriver.util.MathUtil;

public class ReporteFacturasAdapter extends ArrayAdapter<BeanFacturacion> {

    private List<BeanFacturacion> items;
    int resource;

    /**
     * Only the resource id goes to the superclass; the list is kept here and served by getCount
     * and getItem.
     */
    public ReporteFacturasAdapter(Context context, int resource, List<BeanFacturacion> items) {
        super(context, resource);
        this.items = items;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BeanFacturacion item = getItem(position);

        LinearLayout nuevaVista;
        // New rows wrap the inflated layout in a LinearLayout; recycled rows are cast back to that
        // wrapper, so convertView must come from this adapter.
        if (convertView == null) {
            nuevaVista = new LinearLayout(getContext());
            inflater.inflate(resource, nuevaVista, true);
        } else {
            nuevaVista = (LinearLayout) convertView;
        }

        TextView txtFacturaDocumento = (TextView) nuevaVista.findViewById(R.id.txtFacturaDocumento);
        TextView txtFacturaFecha = (TextView) nuevaVista.findViewById(R.id.txtFacturaFecha);
        TextView txtFacturaCliente = (TextView) nuevaVista.findViewById(R.id.txtFacturaCliente);
        TextView txtFacturaDireccion = (TextView) nuevaVista.findViewById(R.id.txtFacturaDireccion);
        TextView txtFacturaImporte = (TextView) nuevaVista.findViewById(R.id.txtFacturaImporte);
        TextView txtFacturaGlosa = (TextView) nuevaVista.findViewById(R.id.txtFacturaGlosa);

        txtFacturaDocumento.setText(item.nroDocumento);
        txtFacturaFecha.setText(item.fechaDocumento);
        txtFacturaCliente.setText(item.razonSocial);
        txtFacturaDireccion.setText(item.direccionCliente);
        txtFacturaImporte.setText(MathUtil.setScale(item.importeDocumento,2));
        txtFacturaGlosa.setText(item.glosaDocumento);
        return nuevaVista;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BeanFacturacion getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
}
