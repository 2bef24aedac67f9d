/*
 * Binds a list of BeanPagoServ records to rows of a given layout resource, one row per record,
 * showing service id, client, address, date and three amounts with Spanish labels. The list passed
 * in is kept and read directly by getCount and getItem. getView fetches each row's record through
 * getItem and fills seven TextViews found by id in the inflated layout.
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
import pe.com.melvono.sonrisasdriver.bean.BeanPagoServ;

public class LiqServicioAdapter extends ArrayAdapter<BeanPagoServ> {

    private List<BeanPagoServ> items;
    int resource;

    /**
     * The list is not handed to the superclass, so ArrayAdapter's own storage stays empty; the
     * overrides below are what make rows appear.
     */
    public LiqServicioAdapter(Context context, int resource,List<BeanPagoServ> items) {
        super(context,resource);
        this.items = items;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BeanPagoServ item = getItem(position);

        LinearLayout nuevaVista;
        // A fresh row is a LinearLayout with the resource inflated and attached as its child; a
        // recycled row is cast back, so it must be such a wrapper from this adapter.
        if (convertView == null) {
            nuevaVista = new LinearLayout(getContext());
            inflater.inflate(resource, nuevaVista, true);
        } else {
            nuevaVista = (LinearLayout) convertView;
        }

        TextView txtIdServicio = (TextView) nuevaVista.findViewById(R.id.txtIdServicioLiq);
        TextView txtCliente = (TextView) nuevaVista.findViewById(R.id.txtClienteLiq);
        TextView txtDireccion = (TextView) nuevaVista.findViewById(R.id.txtDireccionLiq);
        TextView txtFechaAtencion = (TextView) nuevaVista.findViewById(R.id.txtFechaServicioLiq);
        TextView txtMontoServicio = (TextView) nuevaVista.findViewById(R.id.txtMontoServicioLiq);
        TextView txtMontoLiquidar = (TextView) nuevaVista.findViewById(R.id.txtMontoConductorLiq);
        TextView txtMontoFacturar = (TextView) nuevaVista.findViewById(R.id.txtMontoFacturarLiq);

        txtIdServicio.setText("Servicio: "+item.getIdServicio());
        txtCliente.setText("Cliente: "+item.getClienteServicio());
        txtDireccion.setText("Dirección: "+item.getDireccionServicio());
        txtFechaAtencion.setText("Fecha: "+item.getFechaSubePasajero());
        txtMontoServicio.setText("Mto.Serv: "+item.getMontoServicio());
        // The label depends on the service type: "PP" gives "Mto.Devol: " and anything else gives
        // "Mto.Cobrar: "; for example, type "PP" with an amount of 15 shows "Mto.Devol: 15". A
        // null type throws here.
        txtMontoLiquidar.setText("Mto."+ (item.getTipoServicio().equals("PP")?"Devol":"Cobrar")+": "+item.getMontoLiquidar());
        txtMontoFacturar.setText("Mto.Fact: "+item.getMontoFacturar());

        return nuevaVista;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BeanPagoServ getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
