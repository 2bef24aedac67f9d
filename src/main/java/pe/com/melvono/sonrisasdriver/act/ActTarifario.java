/*
 * Lets the user pick an origin and a destination from autocomplete fields filled from the local
 * database, asks the server for the fare between them, and then lists the fares stored locally.
 * subSetControles loads the point names and the point beans from DalGeneral and wires the fields,
 * the clear buttons and the query button. Text watchers reset the resolved positions, so each
 * click matches the typed text against listaPuntos again. The click starts HttpConsultaTarifasXML.
 * When the base class calls subAccDesMensaje, it shows a toast for the result and procesarTarifas
 * reloads the list from DalGeneral.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import greendroid.widget.ActionBarItem;

import java.util.ArrayList;
import java.util.List;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.adapter.TarifaAdapter;
import pe.com.melvono.sonrisasdriver.bean.BeanGeneral;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanTarifa;
import pe.com.melvono.sonrisasdriver.dal.DalGeneral;
import pe.com.melvono.sonrisasdriver.http.HttpConsultaTarifasXML;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

public class ActTarifario extends NexActivity{
	
	private AutoCompleteTextView spinnerOrigen;
	private AutoCompleteTextView spinnerDestino;
	private ImageButton btnLimpiarOrigen, btnLimpiarDestino;
	
	private ListView lstTarifas;
	private Button btnConsultarTarifa;
	
	private TarifaAdapter adapter;
	
	private ArrayList<BeanTarifa> listaTarifas;
	private ArrayList<BeanGeneral> listaPuntos;
	
	/**
	 * Must equal the item id passed to addActionBarItem in subIniActionBar, so that
	 * onHandleActionBarItemClick sends the back item to onBackPressed.
	 */
	private final int CONSICOBACK =0;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setMsgOk("CONSULTA OK");
		this.setMsgError("ERROR");
		
	}
	
	@Override
	protected void subSetControles() {

		setActionBarContentView(R.layout.tarifario);
		//Find your ListView
		lstTarifas = (ListView) findViewById(R.id.lstTarifas); 
        
		spinnerOrigen = (AutoCompleteTextView) findViewById(R.id.spinnerOrigen);
		spinnerDestino = (AutoCompleteTextView) findViewById(R.id.spinnerDestino);
		
		btnLimpiarOrigen = (ImageButton) findViewById(R.id.imgBtClearOrigen);
		btnLimpiarDestino = (ImageButton) findViewById(R.id.imgBtClearDestino);
		
		btnConsultarTarifa = (Button) findViewById(R.id.btnConsultarTarifa);
		
		// Both start empty, so if the database read throws, the fields get an empty adapter and
		// every click ends in "Puntos invalidos".
		List<String> list = new ArrayList<String>();
		listaPuntos = new ArrayList<BeanGeneral>();
		
		try {
			DalGeneral loDalGeneral = new DalGeneral(this);
			Log.w("lista","antes de llenar");
			// The names feed the suggestions, but the click handler resolves typed text only
			// against the descriptions in listaPuntos, so a suggestion works only if it also
			// appears there.
			list = loDalGeneral.fnSelPuntos();
			listaPuntos = loDalGeneral.fnSelPuntosBean();
			Log.w("lista", "despues de llenar");
		} catch (Exception e) {
			Log.w("Error obteniendo servicios", e.getMessage());
		}
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.spinner_item,list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// With a threshold of 1, suggestions appear after the first typed character; both fields
		// share the same adapter and point list.
		spinnerOrigen.setThreshold(1);
		spinnerOrigen.setAdapter(adapter);
		
		spinnerDestino.setThreshold(1);
		spinnerDestino.setAdapter(adapter);
		
				
		spinnerOrigen.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit drops the previous match, so a stale index from earlier text is never
				// sent; the click handler resolves the text again.
				posOrigen = -1;
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		spinnerDestino.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				posDestino = -1;
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	


		
		btnConsultarTarifa.setFocusable(true);
		btnConsultarTarifa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//Recorrer los items para obtener las posiciones de los puntos
				for (int x=0;x<listaPuntos.size();x++){
					if(listaPuntos.get(x).getDescripcion().equalsIgnoreCase(spinnerOrigen.getText().toString())){
						posOrigen = x;
					}
					if(listaPuntos.get(x).getDescripcion().equalsIgnoreCase(spinnerDestino.getText().toString())){
						posDestino = x;
					}					
				}
				
				// Rejects text that matched nothing (-1) and identical points; for example, origin
				// and destination both resolving to index 3 shows "Puntos invalidos" and sends
				// nothing.
				if(posOrigen != posDestino && posOrigen != -1 && posDestino != -1){
					origen = listaPuntos.get(posOrigen).getCodigo();
					destino = listaPuntos.get(posDestino).getCodigo();
				Log.i("posOrigen",""+listaPuntos.get(posOrigen).getDescripcion());
				Log.i("posDestino", ""+listaPuntos.get(posDestino).getDescripcion());
				// The service id comes from recuperaServicio, which gives "0000" when no current
				// service is stored.
				new HttpConsultaTarifasXML(origen, destino, recuperaServicio().getIdServicio(), ActTarifario.this,fnTipactividad()).execute();				
				}else{
					Toast.makeText(getApplicationContext(), "Puntos invalidos", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnLimpiarOrigen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
					spinnerOrigen.setText("");				
			}
		});
		
		btnLimpiarDestino.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
					spinnerDestino.setText("");				
			}
		});
		
		
	}
	
	/**
	 * Reads the current service as JSON under "BeanServicio" in the "Actual" preferences. An empty
	 * string means there is no service, and a placeholder with client and service ids "0000" is
	 * built. A read or parse exception is shown to the user and produces the same placeholder.
	 */
	private BeanServicio recuperaServicio() {
		BeanServicio loBeanServicio;
    	try {
    		Log.w("Creacion controles", "recupera los beans generales");    	
    		SharedPreferences loPreferencias;
    		loPreferencias = getSharedPreferences("Actual", Context.MODE_PRIVATE);    		
    		String lsBeanServicio = loPreferencias.getString("BeanServicio", "");
    		if(lsBeanServicio.equals("")) {
    			Log.w("Creacion controles", "nuevo servicio null");
    			loBeanServicio = new BeanServicio();
    			loBeanServicio.setIdCliente("0000");
            	loBeanServicio.setIdServicio("0000");
        	}
    		else {
    			Log.w("Creacion controles", "servicio existente:"+lsBeanServicio);
    			loBeanServicio = BeanMapper.fromJson(lsBeanServicio,
				    					BeanServicio.class);
    		}
    	}catch(Exception loException) {
			loException.printStackTrace();
			subShowException(loException);
			loBeanServicio = new BeanServicio();
			loBeanServicio.setIdCliente("0000");
        	loBeanServicio.setIdServicio("0000");
		}
    	return loBeanServicio;
	}
	
	@Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
       
        // A handled id returns true; any other id is left to the superclass.
        switch (item.getItemId()) {            
            case CONSICOBACK:
            	onBackPressed();
            break;
            default:
            	return super.onHandleActionBarItemClick(item, position);

            }
        return true;
    }
	
	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing menu instance forward and removes the
		// activities above it, instead of stacking a new copy.
		finish();
		Intent loIntent = new Intent(this, ActMenuLista.class);
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loIntent);
	}
	
	@Override
    public void subIniActionBar() {
		getActionBarGD().setTitle("TARIFARIO");
		addActionBarItem(ActionBarItem.Type.Nex_Back, 0);
	}
	
	//Atributos del combo
	
	private String origen;
	/**
	 * origen and destino hold the codes of the last valid pair, and a position of -1 means the
	 * field text matches no point.
	 */
	private String destino;
	private int posOrigen = -1;
	private int posDestino =-1;
	

	@Override
	public void subAccDesMensaje() {		
		// Code 2 means success and -1 means no fare was found; any other code shows no toast. In
		// every case the list is rebuilt from whatever fares the database holds.
		if (this.getIdHttpResultado() == 2) //Ok
		{
			Toast.makeText(ActTarifario.this, "Tarifas obtenidas!",
					Toast.LENGTH_LONG).show();
		}
		else if (this.getIdHttpResultado() == -1) //Error
		{
			Toast.makeText(ActTarifario.this, "No se pudo encontrar el tarifario para lo puntos indicados!",
					Toast.LENGTH_LONG).show();
		}
		procesarTarifas();
	}
	
	/**
	 * Builds a new TarifaAdapter from the fares in the database on each call and makes the list
	 * visible; a database exception is only logged, and the previous list stays.
	 */
	void procesarTarifas(){
		try {						
				DalGeneral loDalGeneral = new DalGeneral(this);				
				listaTarifas= loDalGeneral.fnSelTarifasBean();
				adapter = new TarifaAdapter(getApplicationContext(),R.layout.tarifa_item, listaTarifas);
				lstTarifas.setAdapter(adapter);
				lstTarifas.setVisibility(View.VISIBLE);
					
			
		} catch (Exception e) {
			Log.w("Error al procesar tarifas", e.getMessage());
		}
	}

}
