/*
 * Lets the user search for a unit by plate or by unit code and then opens its details.
 * subSetControles wires the text box, the filter radio group and the search button, and both the
 * button and the keyboard's Done action lead to subBuscar. subBuscar checks the text, packs it
 * with a one-letter filter type into ioBeanConsulta, and hands it to HttpConsultaDatosUnidad
 * together with this activity. When subAccDesMensaje sees result code 2, it opens ActDatosUnidad
 * and closes this screen. Back, from either the key or the action bar item, returns to
 * ActMenuLista.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.QwertyKeyListener;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import greendroid.widget.ActionBarItem;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanConsulta;
import pe.com.melvono.sonrisasdriver.http.HttpConsultaDatosUnidad;
import pe.com.torlalin.android.actividad.NexActivity;

public class ActBuscarUnidad extends NexActivity implements RadioGroup.OnCheckedChangeListener {
	@Override
	public void onCreate(Bundle pInicioBundle) {
		super.onCreate(pInicioBundle);
		this.setMsgOk("CONSULTA OK");
		this.setMsgError("ERROR");
		
	}

	private RadioButton rbtPlaca, rbtUnidad;
	private RadioGroup rbtGruFiltro;
	private EditText txtTexto;
	private Button btnBuscar;
	/**
	 * This item id is used when adding the back item in subIniActionBar and again when matching
	 * the click in onHandleActionBarItemClick, so both places must keep the same value.
	 */
	private final int CONSBACK = 0;
	private BeanConsulta ioBeanConsulta;

	@Override
	protected void subSetControles() {

		this.setActionBarContentView(R.layout.buscar_unidad);

		btnBuscar = (Button) this.findViewById(R.id.btnBuscar_unidad);
		txtTexto = (EditText) this.findViewById(R.id.txtunidad_buscar);
		rbtGruFiltro = (RadioGroup) this.findViewById(R.id.buscarunidad_rbtGruFiltro);
		rbtPlaca = (RadioButton) this.findViewById(R.id.buscar_rbtPlaca);
		rbtUnidad = (RadioButton) this.findViewById(R.id.buscar_rbtUnidad);

		rbtGruFiltro.setOnCheckedChangeListener(this);
		txtTexto.setOnEditorActionListener(new DoneOnEditorActionListener());
		rbtPlaca.setChecked(false);
		// The unit filter starts selected, so a search made without touching the radios is sent
		// with type "U".
		rbtUnidad.setChecked(true);

		btnBuscar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subBuscar();

			}
		});
		txtTexto.requestFocus();
	}

	private void subBuscar() {
		try {
			// Trimming happens before the length check, so "A " counts as one character and is
			// rejected with a toast, while "AB" is accepted.
			if (txtTexto.getText().toString().trim().length() < 2) {

				Toast.makeText(this, "¡Ingrese por lo menos 2 caracteres para iniciar la búsqueda!",
						Toast.LENGTH_LONG).show();
			} else {
				hideheyboard();
				ioBeanConsulta = new BeanConsulta();
				ioBeanConsulta.datoconsulta = txtTexto.getText().toString().trim();
				// The type is "P" only when the plate button is checked; any other state,
				// including neither button checked, gives "U".
				ioBeanConsulta.tipoconsulta = rbtPlaca.isChecked() ? "P" : "U";// P:
																				// Placa
																				// U:
																				// Unidad

				new HttpConsultaDatosUnidad(ioBeanConsulta, this, this.fnTipactividad()).execute();
			}
		} catch (Exception ex) {
			// Any exception here is only printed, and the user sees no message.
			ex.printStackTrace();
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// cierra el teclado y limpia el texto al cambiar el tipo de filtro

		InputMethodManager loInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		loInputMethodManager.getInputMethodList();
		// Changing the filter hides the keyboard and then clears the box, so text typed for one
		// filter type is not searched under the other.
		loInputMethodManager.hideSoftInputFromWindow(txtTexto.getWindowToken(), 0);

		txtTexto.setText("");
		{
			// teclado de texto sin mayusculas automaticas
			QwertyKeyListener loQwertyKeyListener = new QwertyKeyListener(
					TextKeyListener.Capitalize.NONE, false);
			// Both filter types get the same plain QWERTY entry with no automatic capitals, after
			// which the soft keyboard is forced open again.
			txtTexto.setKeyListener(loQwertyKeyListener);
			txtTexto.setRawInputType(InputType.TYPE_CLASS_TEXT);
			txtTexto.requestFocus();
			try {
				InputMethodManager loInputMethodManagerT = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// A failure while forcing the keyboard open is swallowed, so a filter change
				// cannot crash the screen.
				loInputMethodManagerT.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			} catch (Exception ex) {

			}
		}
	}

	class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the Done action starts a search and reports the event as handled; other actions
			// return false and keep their default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				subBuscar();
				handled = true;
			}
			return handled;
		}
	}

	protected void hideheyboard() {

		InputMethodManager imm = (InputMethodManager) txtTexto.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is hidden twice, first through the text box's window and then through the
		// focused view; getCurrentFocus can return null, and the catch absorbs that case.
		imm.hideSoftInputFromWindow(txtTexto.getWindowToken(), 0);
		// destruir teclados
		try {
			InputMethodManager input = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception ex) {

		} // end try
		try {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception ex) {

		} // end try
		super.onPause();

	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case CONSBACK:
			onBackPressed();
			return true;

		default:
			return super.onHandleActionBarItemClick(item, position);
		}
	}

	@Override
	public void onBackPressed() {
		Intent loIntent = new Intent(ActBuscarUnidad.this, ActMenuLista.class);
		// CLEAR_TOP brings an existing ActMenuLista forward and removes the activities above it,
		// and finish closes this screen as well.
		loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(loIntent);

		finish();

	}

	@Override
	public void subIniActionBar() {
		getActionBarGD().setTitle("CONSULTA UNIDADES");
		addActionBarItem(ActionBarItem.Type.Nex_Back, CONSBACK);

	}

	@Override
	public void subAccDesMensaje() {
		// Only result code 2 moves on; any other code leaves the user on the search screen to try
		// again.
		if (this.getIdHttpResultado() == 2) {

			Intent loIntent = new Intent(ActBuscarUnidad.this, ActDatosUnidad.class);
			loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loIntent);

			finish();
		}
	}
}
