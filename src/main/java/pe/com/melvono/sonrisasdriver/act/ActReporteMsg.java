/*
 * Lists the messages stored on the device for the current driver. subSetControles greets the
 * driver by the name in the stored user JSON and loads messages through DalGeneral.fnSelMensajes.
 * It binds those messages to a MensajeAdapter. Both action bar items and the back key lead to
 * onBackPressed, which returns to ActMenuLista.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;

import java.util.ArrayList;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.adapter.MensajeAdapter;
import pe.com.melvono.sonrisasdriver.bean.BeanMensaje;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DalGeneral;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActReporteMsg extends NexActivity {
	private final int CONSICOBACK = 0;
	/**
	 * This info item is handled exactly like back: it leaves the screen for the menu list.
	 */
	private final int CONSICOEMERGENCIA = 1;
	private TextView txtNombreConductor;

    private ListView lstMensajes;
	private MensajeAdapter adapter;
	private ArrayList<BeanMensaje> listaMensajes;
	private BeanUsuario ioBeanUsuario = new BeanUsuario();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void subSetControles() {
		setActionBarContentView(R.layout.reporte_mensajes);
		txtNombreConductor = (TextView) findViewById(R.id.txtNombreConductorMsg);
        lstMensajes = (ListView) findViewById(R.id.lstMensajes);
		String lsBeanUsuario = this.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("BeanUsuario", "");
		// Parsing the user sits outside the try below, so an exception here is not handled in this
		// method.
		ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);
		txtNombreConductor.setText(Html.fromHtml("<b>BIENVENIDO: </b>" + ioBeanUsuario.getNombreConductor()));

		try {
			DalGeneral loDalGeneral = new DalGeneral(this);
			// If the query throws, listaMensajes keeps its previous value, which is null on first
			// creation, and that value is still handed to the adapter.
			listaMensajes = loDalGeneral.fnSelMensajes();

		} catch (Exception e) {
			Log.w("Error obteniendo mensajes", e.getMessage());
		}
        adapter = new MensajeAdapter(this, R.layout.mensaje_item, listaMensajes);
        lstMensajes.setAdapter(adapter);
	};
    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        switch (item.getItemId()) {
            case CONSICOBACK:
                onBackPressed();
                return true;
            case CONSICOEMERGENCIA:
                onBackPressed();
                return true;
            default:
                return super.onHandleActionBarItemClick(item, position);

        }
    }

    @Override
    public void onBackPressed() {

        Intent loIntent=new Intent(this,ActMenuLista.class);
        // CLEAR_TOP returns to an existing ActMenuLista in the task and clears the screens above
        // it. Calling finish before startActivity still lets the new intent start.
        loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        finish();
        startActivity(loIntent);

    }

    @Override
    public void subIniActionBar() {
        getActionBarGD().setTitle("Reporte Mensajes");
        addActionBarItem(ActionBarItem.Type.Info,CONSICOEMERGENCIA);
        addActionBarItem(ActionBarItem.Type.Nex_Back, CONSICOBACK);

    }
}
