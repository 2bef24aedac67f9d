/*
 * Billing-order form. subSetControles loads the BeanFacturacion saved as JSON in the Actual
 * preferences, or a blank one, shows its service id and amount, and prefills the editable fields.
 * subRegistrar copies the trimmed fields back into the same bean, adds the driver and vehicle ids
 * from the stored BeanUsuario, and sends the bean with HttpRegistrarDatosFacturacion. After a
 * success dialog is dismissed, the screen ends with RESULT_OK; other outcomes keep it open.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.bean.BeanFacturacion;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.http.HttpRegistrarDatosFacturacion;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;

/**
 * Orden de facturacion del servicio: muestra los datos de facturacion consultados
 * (BeanFacturacion), el conductor los corrige y se registran; registrada, vuelve con RESULT_OK.
 */
public class ActOrdenFacturacion extends NexActivity {

	/**
	 * The same bean is used for loading and for sending. The form edits only five customer fields;
	 * the service id, amount and any other fields are sent back as loaded.
	 */
	private BeanFacturacion ioBeanFacturacion;
	private EditText txtRuc, txtRazonSocial, txtDireccion, txtCorreo, txtGlosa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setMsgOk("FACTURACION OK");
		this.setMsgError("ERROR");
	}

	@Override
	protected void subSetControles() {
		this.setActionBarContentView(R.layout.orden_facturacion);
		ioBeanFacturacion = BeanMapper.fromJson(
				getSharedPreferences("Actual", MODE_PRIVATE).getString("BeanFacturacion", ""), BeanFacturacion.class);
		// A blank bean keeps the screen working when nothing is stored or the JSON does not parse.
		if (ioBeanFacturacion == null)
			ioBeanFacturacion = new BeanFacturacion();
		((TextView) findViewById(R.id.txtServicioFactura)).setText("Servicio: " + ioBeanFacturacion.idServicio);
		((TextView) findViewById(R.id.txtImporteFactura)).setText("Importe S/. " + ioBeanFacturacion.importeDocumento);
		txtRuc = (EditText) findViewById(R.id.txtRuc);
		txtRazonSocial = (EditText) findViewById(R.id.txtRazonSocial);
		txtDireccion = (EditText) findViewById(R.id.txtDireccionFactura);
		txtCorreo = (EditText) findViewById(R.id.txtCorreo);
		txtGlosa = (EditText) findViewById(R.id.txtGlosa);
		txtRuc.setText(ioBeanFacturacion.rucCliente);
		txtRazonSocial.setText(ioBeanFacturacion.razonSocial);
		txtDireccion.setText(ioBeanFacturacion.direccionCliente);
		txtCorreo.setText(ioBeanFacturacion.correoCliente);
		txtGlosa.setText(ioBeanFacturacion.glosaDocumento);
		((Button) findViewById(R.id.btnRegistrarFactura)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				subRegistrar();
			}
		});
	}

	@Override
	protected void subIniActionBar() {
		getActionBarGD().setTitle("ORDEN DE FACTURACIÓN");
	}

	private void subRegistrar() {
		BeanUsuario loBeanUsuario = BeanMapper.fromJson(
				getSharedPreferences("Actual", MODE_PRIVATE).getString("BeanUsuario", ""), BeanUsuario.class);
		// Trimmed values overwrite the loaded ones, so clearing a field sends an empty string
		// rather than the original value.
		ioBeanFacturacion.rucCliente = txtRuc.getText().toString().trim();
		ioBeanFacturacion.razonSocial = txtRazonSocial.getText().toString().trim();
		ioBeanFacturacion.direccionCliente = txtDireccion.getText().toString().trim();
		ioBeanFacturacion.correoCliente = txtCorreo.getText().toString().trim();
		ioBeanFacturacion.glosaDocumento = txtGlosa.getText().toString().trim();
		// Driver and vehicle ids come from the BeanUsuario stored at login, which is read again on
		// every submit.
		ioBeanFacturacion.idConductor = loBeanUsuario.getIdConductor();
		ioBeanFacturacion.idMovil = loBeanUsuario.getIdMovil();
		new HttpRegistrarDatosFacturacion(ioBeanFacturacion, this, fnTipactividad()).execute();
	}

	@Override
	protected void subAccDesMensaje() {
		// RESULT_OK reaches the screen that started this one for a result. An error (-1) leaves
		// the form open so it can be corrected and sent again.
		if (getIdHttpResultado() == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
