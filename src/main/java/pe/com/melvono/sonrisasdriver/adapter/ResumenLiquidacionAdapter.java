/*
 * Shows payment summary rows, each with a title, a service count prefixed "Nro. Servicios: " and a
 * total prefixed "Monto: S/ " after MathUtil.setScale with scale 2. The data come from the list
 * given to the constructor, which getCount and getItem read directly.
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
import pe.com.melvono.sonrisasdriver.bean.BeanResumenPagoServ;
import pe.com.melvono.sonrisasdriver.util.MathUtil;

public class ResumenLiquidacionAdapter extends ArrayAdapter<BeanResumenPagoServ> {

    private List<BeanResumenPagoServ> items;
    int resource;

    /**
     * The superclass gets no items, so its internal list stays empty and the row count depends
     * only on the overridden getCount.
     */
    public ResumenLiquidacionAdapter(Context context, int resource,List<BeanResumenPagoServ> items) {
        super(context,resource);
        this.items = items;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BeanResumenPagoServ item = getItem(position);

        LinearLayout nuevaVista;
        // A new row is a LinearLayout holding the inflated resource; a reused row is assumed to be
        // that same wrapper.
        if (convertView == null) {
            nuevaVista = new LinearLayout(getContext());
            inflater.inflate(resource, nuevaVista, true);
        } else {
            nuevaVista = (LinearLayout) convertView;
        }

        TextView txtResumenLiq = (TextView) nuevaVista.findViewById(R.id.txtResumenLiquidacion);
        TextView txtResumenTServ = (TextView) nuevaVista.findViewById(R.id.txtResumenTServicios);
        TextView txtResumenMontoServ = (TextView) nuevaVista.findViewById(R.id.txtResumenMontoServ);

        txtResumenLiq.setText(item.getTituloResumen());
        txtResumenTServ.setText("Nro. Servicios: "+item.getCantidadServicio());
        txtResumenMontoServ.setText("Monto: S/ "+MathUtil.setScale(item.getMontoServicios(),2));

        return nuevaVista;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BeanResumenPagoServ getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row reports id 0, so nothing here distinguishes rows by id.
        return 0;
    }
}
