/*
 * Binds a caller-owned list of BeanTarifa to list rows. Count and items come from the list given
 * to the constructor, not from ArrayAdapter's internal storage. getView writes the tariff name and
 * its price prefixed with the currency symbol.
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
import pe.com.melvono.sonrisasdriver.bean.BeanTarifa;

// Adaptador de la lista de tarifas
public class TarifaAdapter extends ArrayAdapter<BeanTarifa> {

    /**
     * getCount calls size() on this list directly, so the constructor needs a non-null list.
     */
    private List<BeanTarifa> items;
    int resource;

    public TarifaAdapter(Context context, int resource, List<BeanTarifa> items) {
        super(context, resource);
        this.items = items;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The price is shown as "S/. " followed by the stored text, so "12.50" becomes "S/.
        // 12.50".
        BeanTarifa item = getItem(position);

        LinearLayout nuevaVista;
        // A new row inflates the layout into a fresh LinearLayout. A recycled row is cast back to
        // that wrapper and refilled.
        if (convertView == null) {
            nuevaVista = new LinearLayout(getContext());
            inflater.inflate(resource, nuevaVista, true);
        } else {
            nuevaVista = (LinearLayout) convertView;
        }

        ((TextView) nuevaVista.findViewById(R.id.txtTarifa)).setText(item.getTarifa());
        ((TextView) nuevaVista.findViewById(R.id.txtPrecio)).setText("S/. " + item.getPrecio());

        return nuevaVista;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BeanTarifa getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
