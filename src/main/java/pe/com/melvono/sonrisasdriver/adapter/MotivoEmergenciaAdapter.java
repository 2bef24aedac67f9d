/*
 * Lists emergency reasons, one row per BeanGeneral showing its description, and starts a send task
 * when a row is tapped. The tapped item is stored in the shared motivo field before the task runs.
 * The task shows a blocking progress dialog and reads the GPS position into lat and lon. It then
 * reports through a toast chosen by resultado and, on success, closes the hosting Activity.
 */
package pe.com.melvono.sonrisasdriver.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanGeneral;
import pe.com.torlalin.android.util.Gps;

public class MotivoEmergenciaAdapter extends ArrayAdapter<BeanGeneral> {

    private List<BeanGeneral> items;
    int resource;
    /**
     * Coordinates start as "0" and, being adapter fields, keep the last value read if a later GPS
     * read fails.
     */
    String lat = "0";
    String lon = "0";
    boolean resultado;
    BeanGeneral motivo;
    /**
     * Must be an Activity, because onPostExecute casts it in order to finish the screen.
     */
    Context context;

    public MotivoEmergenciaAdapter(Context context, int resource,List<BeanGeneral> items) {
        super(context,resource);
        this.items = items;
        this.resource = resource;
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final BeanGeneral item = getItem(position);

        LinearLayout nuevaVista;
        if (convertView == null) {
            nuevaVista = new LinearLayout(getContext());
            inflater.inflate(resource, nuevaVista, true);
        } else {
            nuevaVista = (LinearLayout) convertView;
        }

        TextView txtEmergencia = (TextView)nuevaVista.findViewById(R.id.txtEmergencia);
        txtEmergencia.setText(item.getDescripcion());

        LinearLayout linEmergencia = (LinearLayout)nuevaVista.findViewById(R.id.linEmergencia);
        // The listener is set on each bind and replaces any earlier one on a recycled row, so a
        // tap always refers to the item now shown.
        linEmergencia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                motivo = item;
                new enviarEmergenencia().execute();
            }
        });
        return nuevaVista;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BeanGeneral getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class enviarEmergenencia extends AsyncTask<Void,Void,Void>{


        private ProgressDialog Dialog;

        /**
         * Runs on the UI thread before the background step; the user cannot dismiss the dialog,
         * and it stays up until onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            Dialog = new ProgressDialog(getContext());
            Dialog.setCancelable(false);
            Dialog.setMessage("Enviando Emergencia...");
            Dialog.show();

            // Any failure while reading the location, such as Gps.getLocation returning null, is
            // only logged and leaves lat and lon unchanged.
            try {
                lat = String.valueOf(Gps.getLocation().getLatitude());
                lon = String.valueOf(Gps.getLocation().getLongitude());
            }catch (Exception e){
                Log.e("MotivoEmergenciaAdapter-onPreExecute",e.toString());
            }
        }


        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
        /**
         * Runs on the UI thread after doInBackground; the dialog is dismissed last, after the
         * toast and any finish call.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(resultado){
                Toast.makeText(context,"Emergencia enviada",Toast.LENGTH_SHORT).show();
                ((Activity)context).finish();
                Log.i("RESULTADO", "SUCCESS");
            }else{
                Toast.makeText(context,"Error al enviar la emergencia",Toast.LENGTH_SHORT).show();
                Log.i("RESULTADO","ERROR");
            }

            Dialog.dismiss();
        }
    }
}
