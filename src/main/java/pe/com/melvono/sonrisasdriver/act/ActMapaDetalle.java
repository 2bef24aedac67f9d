/*
 * Drives the driver's detail screen for the service being attended, showing it on a map, running
 * it through its states and collecting payment. recuperaPrincipal must run first: it reads the
 * user and the current service as JSON from the "Actual" SharedPreferences, and every later step
 * reads those two beans. popular then lays out panels and buttons for the service type ("calle" or
 * "push") and its state. Each state change writes to the bean, stores it back as JSON and hands
 * off to another activity, finishing this one. A broadcast receiver reloads or restarts the screen
 * when messages arrive, and a bound SinchService places VoIP calls to the client.
 */
package pe.com.melvono.sonrisasdriver.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dsbmobile.dsbframework.util.DateUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;

import greendroid.widget.ActionBarItem;
import greendroid.widget.ActionBarItem.Type;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import pe.com.melvono.sonrisasdriver.GPSService;
import pe.com.melvono.sonrisasdriver.Manifest;
import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.SinchService;
import pe.com.melvono.sonrisasdriver.UbicacionService;
import pe.com.melvono.sonrisasdriver.adapter.TarifaAdapter;
import pe.com.melvono.sonrisasdriver.bean.BeanCoordenada;
import pe.com.melvono.sonrisasdriver.bean.BeanFacturacion;
import pe.com.melvono.sonrisasdriver.bean.BeanGeneral;
import pe.com.melvono.sonrisasdriver.bean.BeanMensaje;
import pe.com.melvono.sonrisasdriver.bean.BeanNotificaPago;
import pe.com.melvono.sonrisasdriver.bean.BeanServicio;
import pe.com.melvono.sonrisasdriver.bean.BeanTarifa;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.dal.DalGeneral;
import pe.com.melvono.sonrisasdriver.http.HttpConsultaDatosFacturacion;
import pe.com.melvono.sonrisasdriver.util.AudioPlayer;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.Configuracion.EnumUrl;
import pe.com.melvono.sonrisasdriver.util.CustomDialogParadas;
import pe.com.melvono.sonrisasdriver.util.DateUtils;
import pe.com.melvono.sonrisasdriver.util.ElapsedTimer;
import pe.com.melvono.sonrisasdriver.util.MathUtil;
import pe.com.melvono.sonrisasdriver.util.WakeLocker;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.actividad.NexActivity;
import pe.com.torlalin.android.bean.BeanMapper;
import pe.com.torlalin.android.util.Utilitario;

/**
 * Receives location updates as a LocationListener and learns when the Sinch binding starts in
 * onCreate connects or drops, as a ServiceConnection.
 */
@SuppressLint("InflateParams")
public class ActMapaDetalle extends NexActivity implements LocationListener,
        ServiceConnection {

    /**
     * Request code given to the Google Play services error dialog that checkPlayServices shows for
     * a recoverable error.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Position of the latest stored GPS row, kept as text. Stays "0" until obtenerCoordenadas
     * runs. Each state change copies these into the service bean.
     */
    private String lat = "0";
    private String lon = "0";
    /**
     * Speed that goes with lat and lon. obtenerCoordenadas and actualizarCoordenadas both
     * overwrite it.
     */
    private String vel = "0";

    private TextView txtCliente, txtDireccion, txtReferencia, txtHora, txtRecepcion, txtServicio, txtContent, txtTServicio, txtMServicio;

    /**
     * Shows the waiting time since arrival. Its base is moved back by the time already spent, so
     * it reads as elapsed minutes and seconds rather than starting from zero.
     */
    private Chronometer chrTEspera;

    private Button btnOcupar;
    private Button btnLiberar, btnConsultar;
    private Button btninsistir, btnParada;
    private Button btnPrimero, btnSegundo;

    /**
     * Action panels shown or hidden by popular according to the service type and state.
     */
    private LinearLayout linServicio,
            linServicioLlegoPunto, linServicioParada, linServicioConsulta, linServicioLibre, linLiberarUnidad;

    /**
     * Sliding panels for service details, message content and an active call. Each has an
     * "Izquierda" tab that is shown while the panel is collapsed, and tapping the tab brings the
     * panel back.
     */
    private LinearLayout linFlecha, linContent, linContentIzquierda, linBotones, linServicioIzquierda, linCall, linCallIzquierda;
    private LinearLayout linFlechaContent, linCallContent;

    private ImageView imgFlecha, imgFlechaContent, imgCall;

    /**
     * Two animations per sliding panel. Each is loaded as its own instance so it can carry its own
     * end listener, which sets the visibility and arrow icon of the panel it is played on.
     */
    Animation animSlideRight, animSlideLeft, animSlideRightContent, animSlideLeftContent, animSlideRightCall, animSlideLeftCall;

    /**
     * The ids given here (1 for Compose, 0 for Info, 2 for LocateMyself) are the values that
     * onHandleActionBarItemClick switches on.
     */
    @Override
    protected void subIniActionBar() {
        this.getActionBarGD().setTitle(this.getString(R.string.actmenu_bartitulo));
        this.addActionBarItem(Type.Compose, 1);
        this.addActionBarItem(Type.Info, 0);
        this.addActionBarItem(Type.LocateMyself, 2);
    }

    /**
     * Builds the whole screen. It loads the stored message, restores the user and service beans,
     * finds the views, wires the sliding panels and the state buttons, fills the texts through
     * popular and then sets up the map with the taxi and passenger markers.
     */
    @Override
    protected void subSetControles() {
        this.setActionBarContentView(R.layout.mapa_menu);

        final DalGeneral dboMensaje = new DalGeneral(this);

        // The latest message comes from the local database. On any failure an empty bean is used
        // instead, so popular still has a message object to read.
        try {
            currentMensaje = dboMensaje.fnSelMensajeBean();
        } catch (Exception ex) {
            currentMensaje = new BeanMensaje();

            Log.w("Error al obtener el mensaje", ex.getMessage());
        }

        // Obteniendo datos de SharedPreferences
        recuperaPrincipal();

        // Sincronizar reproduccion de audio (llamada voip)
        mAudioPlayer = new AudioPlayer(this);

        // Reads ioBeanUsuario, so recuperaPrincipal must already have run.
        this.getActionBarGD().setTitle("Mov: " + ioBeanUsuario.getIdUnidad());

        linServicio = (LinearLayout) findViewById(R.id.linServicio);

        linFlecha = (LinearLayout) findViewById(R.id.linFlecha);

        txtServicio = (TextView) findViewById(R.id.txtServicio);
        txtCliente = (TextView) findViewById(R.id.txtCliente);
        txtDireccion = (TextView) findViewById(R.id.txtDireccion);
        txtReferencia = (TextView) findViewById(R.id.txtReferencia);
        txtHora = (TextView) findViewById(R.id.txtHora);
        txtRecepcion = (TextView) findViewById(R.id.txtFechaRecep);
        txtTServicio = (TextView) findViewById(R.id.txtTipoServicio);
        txtMServicio = (TextView) findViewById(R.id.txtModoServicio);
        chrTEspera = (Chronometer) findViewById(R.id.chr_tiempo_espera);


        linBotones = (LinearLayout) findViewById(R.id.linBotones);

        btninsistir = (Button) findViewById(R.id.btnConfirmaS);

        btnPrimero = (Button) findViewById(R.id.btnPrimero);
        btnSegundo = (Button) findViewById(R.id.btnSegundo);

        btnConsultar = (Button) findViewById(R.id.btnConsultaS);
        btnOcupar = (Button) findViewById(R.id.btnServicioC); // SERVICIO EN CALLE
        btnLiberar = (Button) findViewById(R.id.btnLiberarU);
        btnParada = (Button) findViewById(R.id.btnParada);

        imgFlecha = (ImageView) findViewById(R.id.imgFlecha);

        txtContent = (TextView)findViewById(R.id.txtContent);

        mCallDuration = (TextView) findViewById(R.id.callDuration);
        mCallerName = (TextView) findViewById(R.id.remoteUser);
        mCallState = (TextView) findViewById(R.id.callState);

        linServicioIzquierda = (LinearLayout)findViewById(R.id.linServicioIzquierda);
        linContentIzquierda = (LinearLayout)findViewById(R.id.linContentIzquierda);
        linCallIzquierda = (LinearLayout)findViewById(R.id.linLlamadaIzquierda);

        linContent = (LinearLayout)findViewById(R.id.linContent);
        linCall = (LinearLayout)findViewById(R.id.linLlamada);
        linServicioLlegoPunto = (LinearLayout) findViewById(R.id.linServicioLlegoPunto);
        linServicioParada = (LinearLayout) findViewById(R.id.linAddParadaServicio);
        linServicioConsulta = (LinearLayout) findViewById(R.id.linConsultaServicio);
        linServicioLibre = (LinearLayout) findViewById(R.id.linServicioCalle);
        linLiberarUnidad = (LinearLayout) findViewById(R.id.linLiberarUni);

        linFlechaContent = (LinearLayout)findViewById(R.id.linFlechaContent);
        linCallContent = (LinearLayout)findViewById(R.id.linImgEndCall);

        imgFlechaContent = (ImageView)findViewById(R.id.imgFlechaContent);
        imgCall = (ImageView)findViewById(R.id.imgEndCall);

        // Left and right slides of the service panel.
        animSlideRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        animSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);

        // Left and right slides of the message panel. The "right" animations are crossed between
        // panels: animSlideRight is played on linContent and animSlideRightContent on linServicio,
        // which is why each right-slide listener resets the other panel's arrow name.
        animSlideRightContent = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        animSlideLeftContent = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);

        animSlideRightCall = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        animSlideLeftCall = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);

        // When the service panel finishes sliding left it is hidden and its collapsed tab is
        // shown. The arrow switches to point right so the user can bring it back.
        animSlideLeft.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(final Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(final Animation arg0) {

            }

            @Override
            public void onAnimationEnd(final Animation arg0) {
                imgFlecha.setImageResource(R.drawable.derecha);
                linServicio.setVisibility(LinearLayout.GONE);
                linServicioIzquierda.setVisibility(LinearLayout.VISIBLE);
            }
        });

        animSlideRight.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(final Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(final Animation arg0) {

            }

            // Played on linContent (the message panel), so it resets the message arrow to point
            // left once the panel is back.
            @Override
            public void onAnimationEnd(final Animation arg0) {
                imgFlechaContent.setImageResource(R.drawable.izquierda);
            }
        });

        animSlideLeftContent.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(final Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(final Animation arg0) {

            }

            // After the message panel slides out it is replaced by its collapsed tab, the same
            // pattern used for the service panel.
            @Override
            public void onAnimationEnd(final Animation arg0) {
                imgFlechaContent.setImageResource(R.drawable.derecha);
                linContent.setVisibility(LinearLayout.GONE);
                linContentIzquierda.setVisibility(LinearLayout.VISIBLE);
            }
        });

        animSlideRightContent.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(final Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(final Animation arg0) {

            }

            // Played on linServicio when it returns from its tab, so it restores the service
            // arrow.
            @Override
            public void onAnimationEnd(final Animation arg0) {
                imgFlecha.setImageResource(R.drawable.izquierda);
            }
        });

        animSlideLeftCall.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // After the call panel slides out it is replaced by the collapsed call tab, whose
            // image is the hang-up icon.
            @Override
            public void onAnimationEnd(Animation animation) {
                imgCall.setImageResource(R.drawable.colgar);
                linCall.setVisibility(LinearLayout.GONE);
                linCallIzquierda.setVisibility(LinearLayout.VISIBLE);
            }
        });

        animSlideRightCall.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgFlecha.setImageResource(R.drawable.izquierda);
            }
        });

        // A street ("calle") service has no pickup data, so the client line becomes a free-service
        // notice with the unit and the current time, and the address, reference, times, type, mode
        // and waiting chronometer are hidden. A "push" service only refreshes the stored
        // coordinates here.
        if (currentServicio != null) {
            if (currentServicio.getIdTipoServicio().equals("calle")) {
                Log.w("Tipo Servicio", "CALLE");
                txtCliente.setText("Unidad " + ioBeanUsuario.getIdUnidad() + " se le ASIGNA SERVICIO LIBRE" + "\nHora: "
                        + DateUtils.getHoraActual());

                txtDireccion.setVisibility(TextView.GONE);
                txtReferencia.setVisibility(TextView.GONE);
                txtHora.setVisibility(TextView.GONE);
                txtRecepcion.setVisibility(TextView.GONE);

                txtTServicio.setVisibility(TextView.GONE);
                txtMServicio.setVisibility(TextView.GONE);

                chrTEspera.setVisibility(Chronometer.GONE);
            } else if (currentServicio.getIdTipoServicio().equals("push")) {
                obtenerCoordenadas();
            }
        }

        // Disabling the arrow stops a second tap from replaying the slide while the panel is
        // already leaving. The collapsed tab's click enables it again.
        linFlecha.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                linServicio.startAnimation(animSlideLeft);
                linFlecha.setEnabled(false);
            }
        });

        linServicioIzquierda.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The end listener left the panel GONE, so it has to be made visible before the
                // slide-in animation can be seen.
                linServicioIzquierda.setVisibility(LinearLayout.GONE);
                linServicio.setVisibility(LinearLayout.VISIBLE);
                linServicio.startAnimation(animSlideRightContent);
                linFlecha.setEnabled(true);
            }
        });

        linFlechaContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same collapse pattern as the service panel, applied to the message panel.
                linContent.startAnimation(animSlideLeftContent);
                linFlechaContent.setEnabled(false);
            }
        });

        linContentIzquierda.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                linContentIzquierda.setVisibility(LinearLayout.GONE);
                linContent.setVisibility(LinearLayout.VISIBLE);
                linContent.startAnimation(animSlideRight);
                linFlechaContent.setEnabled(true);
            }
        });

        linCallContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hangs up through the Sinch interface and slides the call panel away.
                endCall();
            }
        });

        linCallIzquierda.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a VoIP call to the current client. It only works once onServiceConnected
                // has set the Sinch interface.
                inicall();
            }
        });

        // Runs after every view is found, because it sets texts and visibilities on almost all of
        // them.
        popular();

        txtReferencia.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

            }
        });

        // For push services it records the arrival coordinates and speed and moves to LLEGA_PUNTO.
        // Unlike the CONFIRMAR branch of btnPrimero it writes no arrival time.
        btninsistir.setOnClickListener(new OnClickListener() {
            public void onClick(final View arg0) {
                if (currentServicio.getIdTipoServicio().equals("push")) {
                    currentServicio.setLatllego(lat);
                    currentServicio.setLonllego(lon);
                    currentServicio.setVelocidadllego(vel);
                    currentServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_LLEGA_PUNTO);
                    actualizarEstadoServicio();
                }
            }
        });

        btnConsultar.setOnClickListener(new OnClickListener() {
            public void onClick(final View arg0) {
                    // Marks the next lookup as a "BASE" query before leaving for the service
                    // consultation screen.
                    SharedPreferences loSharedPreferences = getApplicationContext().getSharedPreferences(
                            "Actual", Context.MODE_PRIVATE);
                    SharedPreferences.Editor loEditor = loSharedPreferences.edit();
                    loEditor.putString("tipo", "BASE");
                    loEditor.commit();

                    consultarServicio();
            }
        });



        // Frees the unit by storing FLAG_ACTIVAR as its last state. actualizarEstadoUnidad reads
        // the coordinates again itself.
        btnLiberar.setOnClickListener(new OnClickListener() {
            public void onClick(final View arg0) {
                    obtenerCoordenadas();
                    actualizarEstadoUnidad(Configuracion.FLAG_ACTIVAR); // Liberar Unidad
            }
        });

        // Opens a free street service only if the stored service has no real id. Any id other than
        // "" or "-1" counts as a service in progress and stops the action with a toast.
        btnOcupar.setOnClickListener(new OnClickListener() {
            public void onClick(final View arg0) {
                try {
                    String lsBeanServicio = getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("BeanServicio", "");

                    if (!lsBeanServicio.equals("")) {
                        currentServicio = BeanMapper.fromJson(lsBeanServicio, BeanServicio.class);

                        if (!currentServicio.getIdServicio().equals("")
                                && !currentServicio.getIdServicio().equals("-1")) {
                            Toast.makeText(
                                    ActMapaDetalle.this,
                                    "Está atendiendo un servicio, debe concluirlo para iniciar un servicio libre.",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    final Intent loIntent = new Intent(ActMapaDetalle.this,
                            ActServicioCalle.class);

                    // CLEAR_TOP together with finish() leaves only the new screen on the back
                    // stack, so back does not return to this one.
                    loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    SharedPreferences loSharedPreferences = getSharedPreferences("Actual", Context.MODE_PRIVATE);
                    SharedPreferences.Editor loEditor = loSharedPreferences.edit();

                    // Clears the stored service before opening the street-service screen, so that
                    // screen starts from an empty service.
                    loEditor.putString("BeanServicio", "");
                    loEditor.commit();

                    ActMapaDetalle.this.startActivity(loIntent);
                    ActMapaDetalle.this.finish();
                } catch (final Exception e) {
                    ActMapaDetalle.this.subShowException(e);
                }
            }
        });



        // The stops dialog cannot be dismissed by back or by tapping outside, so it has to be
        // closed through its own controls.
        btnParada.setOnClickListener(new OnClickListener() {
            public void onClick(final View arg0) {
                CustomDialogParadas dlgParadas = new CustomDialogParadas(ActMapaDetalle.this);

                dlgParadas.setCancelable(false);
                dlgParadas.show();
            }
        });

        // Main action button, whose meaning depends on type and state. For "calle" it finishes the
        // service. For "push" it advances ASIGNADO to CONFIRMAR to LLEGA_PUNTO to SUBE_PASAJERO,
        // and from SUBE_PASAJERO or TERMINAR it opens the payment dialog. Each step stamps the
        // time and position, then persists the bean through actualizarEstadoServicio.
        btnPrimero.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerCoordenadas();

                if (currentServicio.getIdTipoServicio().equals("calle")) {
                    Date fechaActual = new Date();
                    // This pattern must match the one used to parse these timestamps in
                    // recalcularMontoServicio, iniciarCronometroEspera and mostrarTiempoEspera. A
                    // different format would make those parses fail and zero the waiting time.
                    DateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                    currentServicio.setFechaHoraFinaliza(String.valueOf(formatoFechaHora.format(fechaActual)));
                    currentServicio.setLatFinaliza(lat);
                    currentServicio.setLonFinaliza(lon);
                    currentServicio.setVelocidadFinaliza(vel);

                    currentServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_TERMINAR);

                    actualizarEstadoServicio();
                } else if (currentServicio.getIdTipoServicio().equals("push")) {
                    // Controla los botones segun Estados
                    if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_ASIGNADO)) {
                        // Obtiene la fecha y hora del dispositivo
                        Date fechaActual = new Date();
                        // Confirmation also records which user (idNextel) accepted the service.
                        DateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                        currentServicio.setFechaHoraConfirma(String.valueOf(formatoFechaHora.format(fechaActual)));
                        // Obtiene las coordenadas
                        currentServicio.setLatConfirma(lat);
                        currentServicio.setLonConfirma(lon);
                        currentServicio.setUsuario(ioBeanUsuario.getIdNextel());
                        currentServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_CONFIRMAR);
                        actualizarEstadoServicio();
                    } else if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_CONFIRMAR)) {
                        Date fechaActual = new Date();
                        DateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                        // The arrival time written here is later the start of both the waiting
                        // chronometer and the waiting surcharge.
                        currentServicio.setFechaHorallego(String.valueOf(formatoFechaHora.format(fechaActual)));
                        currentServicio.setLatllego(lat);
                        currentServicio.setLonllego(lon);
                        currentServicio.setVelocidadllego(vel);
                        currentServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_LLEGA_PUNTO);
                        actualizarEstadoServicio();

                    } else if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_LLEGA_PUNTO)) {
                        Date fechaActual = new Date();
                        DateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                        currentServicio.setLatSube(lat);
                        currentServicio.setLonSube(lon);
                        currentServicio.setVelocidadSube(vel);
                        // The boarding time ends the waiting interval that recalcularMontoServicio
                        // and mostrarTiempoEspera measure from the arrival time.
                        currentServicio.setFechaHoraSube(String.valueOf(formatoFechaHora.format(fechaActual)));
                        currentServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_SUBE_PASAJERO);
                        actualizarEstadoServicio();
                    } else if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_SUBE_PASAJERO)
                            || currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_TERMINAR)) {

                        // ACTUALIZAR CAMBIOS POR FINALIZACION

                        Date fechaActual = new Date();
                        // The finish time and position are only set in memory here. They are
                        // persisted only when btnFinalizarPago calls actualizarEstadoServicio, so
                        // closing the dialog discards them.
                        DateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                        currentServicio.setFechaHoraFinaliza(String.valueOf(formatoFechaHora.format(fechaActual)));
                        currentServicio.setLatFinaliza(lat);
                        currentServicio.setLonFinaliza(lon);
                        currentServicio.setVelocidadFinaliza(vel);

                        // The payment dialog is sized to 90% of the visible window frame. For
                        // example, a 1080x1920 frame gives a minimum of 972x1728.
                        final Dialog dgpago = new Dialog(ActMapaDetalle.this);
                        dgpago.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Rect displayRectangle = new Rect();
                        Window window = ActMapaDetalle.this.getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.custom_dialog_pago, null);
                        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
                        layout.setMinimumHeight((int) (displayRectangle.height() * 0.9f));
                        dgpago.setContentView(layout);

                        TextView lblTitulo = (TextView) dgpago.findViewById(R.id.text_dialog_pago_cliente);
                        final EditText txtNroParadas = (EditText) dgpago.findViewById(R.id.txt_dialog_pago_nroparadas);
                        final ImageButton btnTarifaServicio = (ImageButton) dgpago.findViewById(R.id.imgBt_dialog_pago_tarifario);
                        // These controls are kept in fields rather than locals because
                        // recalcularMontoServicio, the broadcast receiver and the async tasks read
                        // or toggle them from outside this listener.
                        spMetodosPago = (Spinner) dgpago.findViewById(R.id.sp_dialog_pago_metodos_pago);
                        chkNroBultos = (CheckBox) dgpago.findViewById(R.id.chk_dialog_pago_bultos);
                        txtMontoBultos = (EditText) dgpago.findViewById(R.id.txt_dialog_pago_monto_bultos);
                        chkTicketAeropuerto = (CheckBox) dgpago.findViewById(R.id.chk_dialog_pago_ticket_aeropuerto);
                        txtMontoTicket = (EditText) dgpago.findViewById(R.id.txt_dialog_pago_ticket_aeropuerto);
                        chkServDelivery = (CheckBox) dgpago.findViewById(R.id.chk_dialog_pago_delivery);
                        txtMontoDelivery = (EditText) dgpago.findViewById(R.id.txt_dialog_pago_delivery);
                        chkServCompra = (CheckBox) dgpago.findViewById(R.id.chk_dialog_pago_servicio_compra);
                        txtMontoCompra = (EditText) dgpago.findViewById(R.id.txt_dialog_pago_servicio_compra);
                        chkExcesoTEspera = (CheckBox)dgpago.findViewById(R.id.chk_dialog_pago_tespera);
                        txtTarifa = (EditText) dgpago.findViewById(R.id.txt_dialog_pago_monto_servicio);
                        lblMontoTotal = (TextView)dgpago.findViewById(R.id.lbl_dialog_pago_monto_total);
                        btnNotificarPago = (Button)dgpago.findViewById(R.id.btn_dialog_pago_notif_pago);
                        btnInsistirNotif = (Button)dgpago.findViewById(R.id.btn_dialog_pago_valida_pago);
                        btnFinalizarPago = (Button)dgpago.findViewById(R.id.btn_dialog_pago_pagar_servicio);
                        btnFacturacion = (Button)dgpago.findViewById(R.id.btn_dialog_pago_orden_facturacion);
                        lnNoficaPago = (LinearLayout)dgpago.findViewById(R.id.ln_dialog_pago_botones_notif);
                        lnEnviarPago = (LinearLayout)dgpago.findViewById(R.id.ln_dialog_pago_boton_pago);

                        // Aqui empieza configuracion de controles
                        lblTitulo.setText(currentServicio.getNombreCliente()); // CLIENTE

                        // The stop count is the size of the service's list of stop details, e.g.
                        // "3 Paradas".
                        txtNroParadas.setText(currentServicio.getListDetaParadas().size() + " Paradas"); // PARADAS

                        // Servicios EAP o automaticos de tipo S requieren notificar el pago antes de enviarlo;
                        // el resto muestra directamente el boton de pago
                        lnNoficaPago.setVisibility(currentServicio.getTipoServicio().equals("EAP") ? View.VISIBLE : (currentServicio.getEsAutomatico().equals("S") && currentServicio.getTipoServicio().equals("S") ? View.VISIBLE : View.GONE));
                        // The complement of the line above: the pay button is hidden exactly when
                        // the notify buttons are shown. For example, type "EAP" shows notify and
                        // hides pay. A non-automatic type "S" hides notify and shows pay.
                        lnEnviarPago.setVisibility(currentServicio.getTipoServicio().equals("EAP") ? View.GONE : (currentServicio.getEsAutomatico().equals("S") && currentServicio.getTipoServicio().equals("S") ? View.GONE : View.VISIBLE));

                        // Proceso y presentacion de servicio x Horas
                        if (currentServicio.getServicioXHoras().equals("1")) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                // Night start and end are time-of-day strings from the user bean,
                                // joined to today's date so they can be compared as full
                                // timestamps.
                                Date horaIniNoche = sdf.parse(DateUtils.getFechaActual() + " " + ioBeanUsuario.getIniturnoNoche());
                                Date horaFinNoche = sdf.parse(DateUtils.getFechaActual() + " " + ioBeanUsuario.getFinturnoNoche());
                                Date horaLlegaPunto = sdf.parse(currentServicio.getFechaHorallego());
                                Date horaFinaliza = sdf.parse(currentServicio.getFechaHoraFinaliza());
                                NumberFormat format = new DecimalFormat("#,###.00");

                                double costoServHora = 0.0;

                                // The surcharge applies if the finish is at or after night start,
                                // or if the current time is at or before night end (early
                                // morning). Otherwise the base cost is used. For example, a cost
                                // of 20 with a 25% night rate gives 20 + 20*25/100 = 25.
                                if (horaFinaliza.getTime() >= horaIniNoche.getTime()) {
                                    // INDICA HORA DE NOCTURNIDAD ACTIVADA
                                    costoServHora = Double.parseDouble(ioBeanUsuario.getCostoXHora()) + (Double.parseDouble(ioBeanUsuario.getCostoXHora()) * Double.parseDouble(ioBeanUsuario.getPorcentajeNoche()) / 100);
                                } else if (System.currentTimeMillis() <= horaFinNoche.getTime()) {
                                    // INDICA HORA DE MADRUGADA
                                    costoServHora = Double.parseDouble(ioBeanUsuario.getCostoXHora()) + (Double.parseDouble(ioBeanUsuario.getCostoXHora()) * Double.parseDouble(ioBeanUsuario.getPorcentajeNoche()) / 100);
                                } else {
                                    costoServHora = Double.parseDouble(ioBeanUsuario.getCostoXHora());
                                }

                                // The difference in seconds is divided by 60 with integer
                                // division, so partial minutes are dropped. Up to 60 minutes bills
                                // one full hour.
                                int tiempoTotal = Integer.parseInt(new ElapsedTimer().calculateTimeSecondsDifference(horaLlegaPunto.getTime(), horaFinaliza.getTime())) / 60;
                                if (tiempoTotal <= 60) {
                                    txtTarifa.setText(format.format(costoServHora));
                                } else {
                                    // Whole hours times the cost plus the remaining minutes as a
                                    // fraction of an hour. For example, 150 minutes at 20 gives
                                    // 2*20 + (30/60)*20 = 50.
                                    double montoTarifaHoras = ((tiempoTotal / 60) * costoServHora) + (((tiempoTotal % 60) / (double) 60) * costoServHora);
                                    txtTarifa.setText(format.format(montoTarifaHoras));
                                }
                            } catch (Exception e) {
                                // Any parse or number failure leaves the tariff empty. The pay and
                                // billing buttons then refuse to continue until a value is
                                // entered.
                                Log.e("Error XHoras", e.getMessage());
                                txtTarifa.setText("");
                            }

                            btnTarifaServicio.setEnabled(false);
                            chkExcesoTEspera.setEnabled(false);
                            chkServCompra.setEnabled(false);
                            chkServDelivery.setEnabled(false);
                        }
                        else{
                            // La tarifa se elige desde el tarifario
                            txtTarifa.setText("");
                        }
                        // The text watchers are attached further down, so these resets do not
                        // trigger a recalculation. The explicit call right after computes the
                        // starting total from the tariff alone.
                        txtMontoCompra.setText("0.00");
                        txtMontoDelivery.setText("0.00");
                        txtMontoBultos.setText("0.00");
                        txtMontoTicket.setText("0.00");
                        recalcularMontoServicio();

                        // Unchecking disables the field and recalculates, which already leaves the
                        // unchecked amount out. Resetting the text to "0.00" then fires the
                        // watcher and recalculates once more.
                        chkNroBultos.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((CheckBox) v).isChecked()) {
                                    txtMontoBultos.setEnabled(true);
                                } else {
                                    txtMontoBultos.setEnabled(false);
                                    recalcularMontoServicio();
                                    txtMontoBultos.setText("0.00");
                                }
                            }
                        });

                        // Purchase and delivery surcharges exclude each other. Checking one fills
                        // its amount from the user's configured increment, then unchecks, disables
                        // and zeroes the other.
                        chkServCompra.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((CheckBox) v).isChecked()) {
                                    txtMontoCompra.setText(ioBeanUsuario.getIncrementoCompra());
                                    chkServDelivery.setChecked(false);
                                    chkServDelivery.setEnabled(false);
                                    txtMontoDelivery.setText("0.00");
                                    txtMontoDelivery.setEnabled(false);
                                    recalcularMontoServicio();
                                } else {
                                    txtMontoCompra.setEnabled(false);
                                    chkServDelivery.setEnabled(true);
                                    recalcularMontoServicio();
                                    txtMontoCompra.setText("0.00");
                                }
                            }
                        });

                        chkServDelivery.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((CheckBox) v).isChecked()) {
                                    txtMontoDelivery.setText(ioBeanUsuario.getIncrementoDelivery());
                                    chkServCompra.setChecked(false);
                                    chkServCompra.setEnabled(false);
                                    txtMontoCompra.setText("0.00");
                                    txtMontoCompra.setEnabled(false);
                                    recalcularMontoServicio();
                                } else {
                                    txtMontoDelivery.setEnabled(false);
                                    chkServCompra.setEnabled(true);
                                    recalcularMontoServicio();
                                    txtMontoDelivery.setText("0.00");
                                }
                            }
                        });

                        // Toggles whether the waiting surcharge montoTEspera is added to the
                        // total.
                        chkExcesoTEspera.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                recalcularMontoServicio();
                            }
                        });

                        chkTicketAeropuerto.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (((CheckBox) v).isChecked()) {
                                    txtMontoTicket.setEnabled(true);
                                } else {
                                    txtMontoTicket.setEnabled(false);
                                    recalcularMontoServicio();
                                    txtMontoTicket.setText("0.00");
                                }
                            }
                        });

                        // Every edit to an amount field recomputes the total, so the label always
                        // follows what is typed.
                        txtMontoCompra.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                recalcularMontoServicio();
                            }
                        });

                        txtMontoBultos.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                recalcularMontoServicio();
                            }
                        });

                        txtMontoTicket.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                recalcularMontoServicio();
                            }
                        });

                        txtMontoDelivery.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                recalcularMontoServicio();
                            }
                        });

                        txtTarifa.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                recalcularMontoServicio();
                            }
                        });

                        // Opens the tariff picker. Origin and destination are cleared first, so an
                        // earlier choice cannot leak into a new lookup.
                        btnTarifaServicio.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                posOrigen = -1;
                                posDestino = -1;
                                origen = "";
                                destino = "";
                                final Dialog dgtarifa = new Dialog(ActMapaDetalle.this);
                                dgtarifa.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dgtarifa.setContentView(R.layout.tarifario_pago);

                                lstTarifas = (ListView) dgtarifa.findViewById(R.id.lst_dialog_tarifa_Tarifas);

                                pgbTarifa = (ProgressBar) dgtarifa.findViewById(R.id.pgb_dialog_tarifa_progreso);

                                final AutoCompleteTextView spinnerOrigen = (AutoCompleteTextView) dgtarifa.findViewById(R.id.sp_dialog_tarifa_origen);
                                final AutoCompleteTextView spinnerDestino = (AutoCompleteTextView) dgtarifa.findViewById(R.id.sp_dialog_tarifa_destino);

                                ImageButton btnLimpiarOrigen = (ImageButton) dgtarifa.findViewById(R.id.imgBt_dialog_tariga_ClearOrigen);
                                ImageButton btnLimpiarDestino = (ImageButton) dgtarifa.findViewById(R.id.imgBt_dialog_tarifa_ClearDestino);

                                Button btnConsultarTarifa = (Button) dgtarifa.findViewById(R.id.btn_dialog_tarifa_ConsultarTarifa);
                                Button btnSelectTarifa = (Button) dgtarifa.findViewById(R.id.btn_dialog_tarifa_ObtenerTarifa);

                                List<String> list = new ArrayList<String>();

                                // Fresh lists for every opening. If the database read fails they
                                // stay empty, and every lookup then reports "Puntos invalidos".
                                listaPuntos = new ArrayList<BeanGeneral>();

                                listaTarifas = new ArrayList<BeanTarifa>();

                                try {
                                    DalGeneral loDalGeneral = new DalGeneral(ActMapaDetalle.this);

                                    list = loDalGeneral.fnSelPuntos();
                                    listaPuntos = loDalGeneral.fnSelPuntosBean();
                                } catch (Exception e4) {
                                    Log.w("Error obteniendo ptos", e4.getMessage());
                                }

                                ArrayAdapter<String> adapterPto = new ArrayAdapter<String>(ActMapaDetalle.this, R.layout.spinner_item, list);

                                adapterPto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                // Suggestions appear after the first typed character. Both fields
                                // share one adapter over the point names.
                                spinnerOrigen.setThreshold(1);
                                spinnerOrigen.setAdapter(adapterPto);

                                spinnerDestino.setThreshold(1);
                                spinnerDestino.setAdapter(adapterPto);

                                spinnerOrigen.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Any edit invalidates the resolved origin. It is matched
                                        // again by name when the consult button is pressed.
                                        posOrigen = -1;
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                btnConsultarTarifa.setFocusable(true);
                                // Consulta las tarifas entre el origen y destino elegidos
                                btnConsultarTarifa.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // Names are matched by linear scan, ignoring case. If two
                                        // points share a description, the later index wins.
                                        for (int x = 0; x < listaPuntos.size(); x++) {
                                            if (listaPuntos.get(x).getDescripcion().equalsIgnoreCase(spinnerOrigen.getText().toString()))
                                                posOrigen = x;

                                            if (listaPuntos.get(x).getDescripcion().equalsIgnoreCase(spinnerDestino.getText().toString()))
                                                posDestino = x;
                                        }

                                        // Both points must resolve and must differ. For example,
                                        // the same name typed in both fields gives equal positions
                                        // and is rejected.
                                        if (posOrigen != posDestino && posOrigen != -1 && posDestino != -1) {
                                            origen = listaPuntos.get(posOrigen).getCodigo();
                                            destino = listaPuntos.get(posDestino).getCodigo();

                                            InputMethodManager imm = (InputMethodManager) spinnerDestino.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(spinnerDestino.getWindowToken(), 0);
                                            // getCurrentFocus() can return null, so this second
                                            // way of hiding the keyboard is wrapped so that such a
                                            // failure is ignored.
                                            try {
                                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                inputMethodManager.hideSoftInputFromWindow(ActMapaDetalle.this.getCurrentFocus().getWindowToken(), 0);

                                                ActMapaDetalle.this.getWindow().setSoftInputMode(
                                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                            } catch (Exception e) {
                                                // Se ignora si no se pudo ocultar el teclado
                                            }

                                            // Sends the two point codes and the service id. The
                                            // results fill listaTarifas and the list in the
                                            // dialog.
                                            new ConsultarTarifas().execute(origen, destino, currentServicio.getIdServicio());
                                        } else
                                            Toast.makeText(getApplicationContext(), "Puntos invalidos", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                btnLimpiarOrigen.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        spinnerOrigen.setText("");

                                    }
                                });

                                btnLimpiarDestino.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        spinnerDestino.setText("");
                                    }
                                });

                                btnSelectTarifa.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // With two or more tariffs, index 1 is used during the
                                        // night window (now at or after night start, or at or
                                        // before night end) and index 0 otherwise. With exactly
                                        // one tariff, index 0 is used. With none, "0.00".
                                        if (listaTarifas.size() > 1) {
                                            try {
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                                Date strDate = sdf.parse(DateUtils.getFechaActual() + " " + ioBeanUsuario.getIniturnoNoche());
                                                if (System.currentTimeMillis() >= strDate.getTime()) {
                                                    txtTarifa.setText(listaTarifas.size() > 0 ? listaTarifas.get(1).getPrecio() : "0.00");
                                                } else {
                                                    Date madrugada = sdf.parse(DateUtils.getFechaActual() + " " + ioBeanUsuario.getFinturnoNoche());
                                                    if (System.currentTimeMillis() <= madrugada.getTime()) {
                                                        txtTarifa.setText(listaTarifas.size() > 0 ? listaTarifas.get(1).getPrecio() : "0.00");
                                                    } else {
                                                        txtTarifa.setText(listaTarifas.size() > 0 ? listaTarifas.get(0).getPrecio() : "0.00");
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Log.e("Error en horario", e.getMessage());
                                                txtTarifa.setText("0.00");
                                            }
                                        } else {
                                            txtTarifa.setText(listaTarifas.size() > 0 ? listaTarifas.get(0).getPrecio() : "0.00");
                                        }

                                        // Setting txtTarifa already fires its watcher. This call
                                        // keeps the total current before the picker closes.
                                        recalcularMontoServicio();

                                        dgtarifa.dismiss();
                                    }
                                });

                                dgtarifa.show();
                            }
                        });

                        btnNotificarPago.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                // Sends montoTotal as last computed by recalcularMontoServicio,
                                // with the service id and the user's idNextel as the phone field.
                                new NotificarPago().execute(currentServicio.getIdServicio(), ioBeanUsuario.getIdNextel(), montoTotal);

                            }
                        });

                        btnInsistirNotif.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Asks the server whether the payment was authorized. On "SI" the
                                // pay button replaces the notify buttons.
                                new ValidarConfirmacion().execute(currentServicio.getIdServicio(), montoTotal);
                            }
                        });

                        // Finishes the service if the tariff is a positive number. The client
                        // increment is a fraction applied on top of each amount, and each extra is
                        // included only if its box is checked.
                        btnFinalizarPago.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (txtTarifa.getText().toString().isEmpty())
                                    Toast.makeText(ActMapaDetalle.this, "Ingrese un monto válido para el servicio!", Toast.LENGTH_SHORT).show();
                                else {
                                    double montoS = 0.0;
                                    double incrementoCliente = 0.0;
                                    // The tariff is parsed first. If only the increment fails to
                                    // parse, the tariff is kept and the increment stays 0.
                                    try {
                                        montoS = Double.parseDouble(txtTarifa.getText().toString());
                                        incrementoCliente = Double.parseDouble(currentServicio.getIncrementoCliente());
                                    } catch (Exception e) {
                                        Log.e("Monto Servicio", e.getMessage());
                                    }
                                    if (montoS > 0) {
                                        currentServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_TERMINAR);
                                        // For example, a tariff of 20 with an increment of 0.1
                                        // stores (1.0 + 0.1) * 20 = 22.0 as the service amount.
                                        currentServicio.setMontoServicio(new StringBuilder().append((1.0 + incrementoCliente) * montoS).toString());
                                        // Each extra is amount + amount*increment through
                                        // MathUtil. Unchecked extras are stored as "0.00".
                                        currentServicio.setMontoCompra(chkServCompra.isChecked() ? MathUtil.sumar(txtMontoCompra.getText().toString(), MathUtil.multiplicar(txtMontoCompra.getText().toString(), currentServicio.getIncrementoCliente())) : "0.00");
                                        currentServicio.setMontoDelivery(chkServDelivery.isChecked() ? MathUtil.sumar(txtMontoDelivery.getText().toString(), MathUtil.multiplicar(txtMontoDelivery.getText().toString(), currentServicio.getIncrementoCliente())) : "0.00");
                                        currentServicio.setMontoBultos(chkNroBultos.isChecked() ? MathUtil.sumar(txtMontoBultos.getText().toString(), MathUtil.multiplicar(txtMontoBultos.getText().toString(), currentServicio.getIncrementoCliente())) : "0.00");
                                        currentServicio.setMontoTicket(chkTicketAeropuerto.isChecked() ? MathUtil.sumar(txtMontoTicket.getText().toString(), MathUtil.multiplicar(txtMontoTicket.getText().toString(), currentServicio.getIncrementoCliente())) : "0.00");
                                        currentServicio.setMontoEspera(chkExcesoTEspera.isChecked() ? MathUtil.sumar(montoTEspera, MathUtil.multiplicar(montoTEspera, currentServicio.getIncrementoCliente())) : "0.00");
                                        currentServicio.setFormaPago((String) spMetodosPago.getSelectedItem());
                                        // The codes chosen in the tariff picker. They are null if
                                        // the picker was never opened in this activity instance.
                                        currentServicio.setPtoOrigen(origen);
                                        currentServicio.setPtoDestino(destino);
                                        actualizarEstadoServicio();
                                    } else
                                        Toast.makeText(ActMapaDetalle.this, "Ingrese un monto válido para el servicio!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        btnFacturacion.setOnClickListener(new OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if (txtTarifa.getText().toString().isEmpty())
                                    Toast.makeText(ActMapaDetalle.this, "Ingrese un monto válido para el servicio!", Toast.LENGTH_SHORT).show();
                                else {
                                    double montoS = 0.0;

                                    try {
                                        montoS = Double.parseDouble(txtTarifa.getText().toString());
                                    } catch (Exception e) {
                                        Log.e("Monto Servicio", e.getMessage());
                                    }
                                    // Billing sends montoTotal, not the raw tariff. The tariff
                                    // check here only ensures a positive value was entered.
                                    if (montoS > 0) {
                                        // INVOCAR SERVICIO DE FACTURACION
                                        BeanFacturacion beFacturacion = new BeanFacturacion();
                                        beFacturacion.idServicio = currentServicio.getIdServicio();
                                        beFacturacion.importeDocumento = montoTotal;
                                        beFacturacion.idCliente = currentServicio.getIdCliente();
                                        beFacturacion.tipoServicio = "SN";

                                        new HttpConsultaDatosFacturacion(beFacturacion, ActMapaDetalle.this, fnTipactividad()).execute();
                                    } else
                                        Toast.makeText(ActMapaDetalle.this, "Ingrese un monto válido para el servicio!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Metodos de pago
                        String[] ss;
                        // Company services in mode "1" can only be paid on credit. All others
                        // offer the methods from the string array.
                        if (currentServicio.getModoServicioEmp().equals("1"))
                            ss = new String[] { "Credito" };
                        else
                            ss = getResources().getStringArray(R.array.actpago_detalle_metodos);

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActMapaDetalle.this, android.R.layout.simple_spinner_item, ss);
                        adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
                        spMetodosPago.setAdapter(adapter);

                        // The tariff text is selected on focus, so typing replaces it instead of
                        // appending.
                        txtTarifa.setSelectAllOnFocus(true);

                        dgpago.show();
                    }
                }
            }
        });

        btnSegundo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerCoordenadas();
                if (currentServicio.getIdTipoServicio().equals("calle")) {
                    actualizarEstadoUnidad(Configuracion.FLAG_ACTIVAR); // LIBERAR
                    // UNIDAD
                } else if (currentServicio.getIdTipoServicio().equals("push")) {
                    alertBoton2();
                }
            }
        });

        // The passenger marker needs numeric coordinates. If parsing fails, fixed fallback
        // coordinates are used so the marker can still be drawn.
        if (currentServicio.getIdTipoServicio().equals("push")) {
            if (!currentServicio.getLatitud().equals("")) {
                try {
                    Log.w("Hay un servicio push", "id:" + currentServicio.getIdServicio());
                    latitudPasajero = Double.valueOf(currentServicio.getLatitud());
                    longitudPasajero = Double.valueOf(currentServicio.getLongitud());
                } catch (Exception e) {
                    Log.w("Error al obtener coordenada", e.getMessage());
                    latitudPasajero = -8.195179;
                    longitudPasajero = -79.134521;
                }
            }
        }


        // Fills the taxi coordinates before the map code reads them, so the marker is never built
        // from null Doubles.
        actualizarCoordenadas();

        // Si el usuario cuenta con los Google Play services entonces
        // se intenta instanciar el mapa
        if (checkPlayServices()) {
            try {
                // Se obtiene la instancia del objeto MapFragment y
                // se recupera el GoogleMap con el metodo getMap
                if (mapFragment == null) {
                    // The field named mapFragment holds the GoogleMap returned by getMap(), which
                    // can be null. It is loaded once per instance.
                    mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

                    markerIconBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.car); // ICONO DEL TAXI

                    if (mapFragment == null) {
                        Toast.makeText(this, "Lo sentimos no se pudo cargar el mapa!", Toast.LENGTH_SHORT).show();
                    } else {
                        mapFragment.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // Obteniendo coordenadas desde un proveedor
                        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        // Uses the best enabled provider under default criteria and asks for
                        // updates at least every second, with no minimum distance.
                        String provider = locationManager.getBestProvider(criteria, true);

                        // Actualiza la localizacion como minimo cada 1 seg (1000 ms), sin distancia minima
                        locationManager.requestLocationUpdates(provider, 1000,
                                0.0f, this);

                        // Obteniendo Latitud y Longitud
                        if (myLocationMarker != null) {
                            myLocationMarker.remove();
                        }

                        actualizarCoordenadas();

                        // The first marker comes from the stored GPS row. It is then replaced by
                        // the last known fix if one exists.
                        myLocationMarker = mapFragment.addMarker(new MarkerOptions()
                                .position(new LatLng(latitudGPSTaxista,
                                        longitudGPSTaxista))
                                .icon(markerIconBitmapDescriptor));

                        // Settings mapa
                        LatLng latLng = new LatLng(latitudGPSTaxista, longitudGPSTaxista);
                        // Centers on the taxi at zoom 17 and hides the built-in my-location button
                        // while still drawing the blue dot.
                        mapFragment.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        mapFragment.animateCamera(CameraUpdateFactory.zoomTo(17));
                        mapFragment.getUiSettings().setMyLocationButtonEnabled(false);
                        // Mostrar el punto azul que indica tu locacion en el mapa
                        mapFragment.setMyLocationEnabled(true);

                        // Passing the last known fix to onLocationChanged moves the taxi marker
                        // before the first live update arrives.
                        Location location = locationManager.getLastKnownLocation(provider);

                        if (location != null) {
                            // Initialize the location fields
                            onLocationChanged(location);
                        }

                        // The passenger marker is drawn only for push services that have
                        // coordinates and a real id (not "" or "-1").
                        if (currentServicio != null
                                && currentServicio.getIdTipoServicio().equals("push")
                                && !currentServicio.getLatitud().equals("")
                                && !currentServicio.getIdServicio().equals("-1")
                                && !currentServicio.getIdServicio().equals("")) {
                            markerIconBitmapDescriptorCliente = BitmapDescriptorFactory
                                    .fromResource(R.drawable.male); // ICONO DEL PASAJERO

                            mapFragment.addMarker(new MarkerOptions()
                                    .position(new LatLng(latitudPasajero,
                                            longitudPasajero)).icon(
                                            markerIconBitmapDescriptorCliente));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error al cargar mapa", e.getMessage());
            }
        }
    }

    /**
     * Variables para guardar referencias al objecto del mapa y objecto del marcador
     */
    private static BitmapDescriptor markerIconBitmapDescriptor, markerIconBitmapDescriptorCliente;
    private GoogleMap mapFragment;
    private Marker myLocationMarker;
    /**
     * Kept so onDestroy can remove this activity from the location updates.
     */
    LocationManager locationManager;

    TextView lblMontoTotal;

    ListView lstTarifas;
    TarifaAdapter adapter;
    AlertDialog loAlertDialog = null;
    boolean estadoUbicacion = false;
    LinearLayout lnEnviarPago, lnNoficaPago;
    Button btnNotificarPago, btnInsistirNotif, btnFinalizarPago, btnFacturacion;
    String lsRpta;

    ProgressDialog DialogNotifPago;

    CheckBox chkServCompra, chkServDelivery, chkNroBultos, chkExcesoTEspera, chkTicketAeropuerto;
    EditText txtMontoBultos, txtMontoCompra, txtMontoDelivery, txtMontoTicket;
    EditText txtTarifa;
    Spinner spMetodosPago;
    ArrayList<BeanGeneral> listaPuntos;
    ArrayList<BeanTarifa> listaTarifas;

    /**
     * Index in listaPuntos of the chosen origin and destination, or -1 while unresolved.
     */
    int posOrigen = -1, posDestino = -1;
    /**
     * Codes of the chosen points, copied into the service when it is paid.
     */
    String origen, destino;
    /**
     * Both are kept as text. montoTotal is the last computed total, sent when notifying,
     * validating and billing. montoTEspera is the waiting surcharge.
     */
    String montoTotal, montoTEspera;

    ProgressBar pgbTarifa;

    /**
     * Request code 1 comes from subAccDesMensaje. On success the billing button is hidden so the
     * order is not sent twice. btnFacturacion is assigned only when the payment dialog was built,
     * which is what the try guards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            Toast.makeText(this, "Se enviaron los datos para facturación!", Toast.LENGTH_SHORT).show();
            try {
                btnFacturacion.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
        } else {
            Toast.makeText(this, "No se registraron los datos para facturación", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recomputes the total from the tariff, the checked extras and the waiting surcharge. The
     * waiting time runs from arrival to boarding. Each stop longer than five minutes adds its
     * excess seconds. A failed date parse leaves the difference at "0" and, if the arrival date
     * failed, the limit at 0.
     */
    private void recalcularMontoServicio(){
        Log.w("Recalcularmonto", "ingresa aqui");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String diferenciaSegundos = "0"; // Time expressed in seconds
        int segundosAdicionales = 0, tiempoParada = 0;
        double bultos = 0, ticket = 0, delivery = 0, compra = 0, tarifa = 0, tiempoMaxEspera = 0;

        try {
            Date date1 = simpleDateFormat.parse(currentServicio.getFechaHorallego());
            Date date2 = simpleDateFormat.parse(currentServicio.getFechaHoraSube());

            // Maximum free waiting time in minutes, read from the user bean.
            tiempoMaxEspera = Double.parseDouble(ioBeanUsuario.getTiempoLimite());

            diferenciaSegundos = new ElapsedTimer().calculateTimeSecondsDifference(date1.getTime(), date2.getTime());
            Log.w("t. espera", diferenciaSegundos + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Tiempo adicional por PARADA
        try {
            for (int i = 0; i < currentServicio.getListDetaParadas().size(); i++) {
                // Realizar calculo con las paradas
                Date dateParada = simpleDateFormat.parse(currentServicio.getListDetaParadas().get(i).getFechaParada());
                Date dateContinuar = simpleDateFormat.parse(currentServicio.getListDetaParadas().get(i).getFechaContinuar());

                // For example, a stop of 420 s adds 420 - 300 = 120 s, while a stop of 200 s adds
                // nothing.
                tiempoParada = Integer.parseInt(new ElapsedTimer().calculateTimeSecondsDifference(dateParada.getTime(), dateContinuar.getTime()));
                // Solo si es mayor a 5 min
                segundosAdicionales += (300 > tiempoParada ? 0 : tiempoParada - 300);
            }
            Log.w("seg. adicionales", segundosAdicionales+"");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Se realizan los calculos
        try {
            bultos = (txtMontoBultos.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(txtMontoBultos.getText().toString()));
            ticket = (txtMontoTicket.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(txtMontoTicket.getText().toString()));
            delivery = (txtMontoDelivery.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(txtMontoDelivery.getText().toString()));
            compra = (txtMontoCompra.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(txtMontoCompra.getText().toString()));
            tarifa = (txtTarifa.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(txtTarifa.getText().toString()));
            // If whole waiting minutes exceed the limit, the charge is ((seconds - 60*limit) +
            // extra) / 60 rounded by setScale, times the increment. For example, 900 s with a 10
            // minute limit, 120 s extra and 0.5 gives (300 + 120)/60 = 7 and 7*0.5 = 3.5.
            // Otherwise only the stop seconds count, with integer division, e.g. 150/60 = 2 and
            // 2*0.5 = 1.0.
            montoTEspera = (Integer.parseInt(diferenciaSegundos) / 60) > tiempoMaxEspera ? String.valueOf((Double.parseDouble(MathUtil.setScale(String.valueOf(((Integer.parseInt(diferenciaSegundos) - (60 * tiempoMaxEspera)) + segundosAdicionales) / 60.0), 0)) * Double.parseDouble(ioBeanUsuario.getIncrementoTEspera()))) : String.valueOf((Double.parseDouble(MathUtil.setScale(String.valueOf(segundosAdicionales / 60), 0)) * Double.parseDouble(ioBeanUsuario.getIncrementoTEspera())));
            Log.w("monto espera", montoTEspera+"");
        } catch (Exception e) {
            Log.e("recalcularmontoservicio", "e: " + e.getMessage());
        }

        // Unchecked extras count as zero even when their fields hold values. The tariff is always
        // included.
        double montoFinal = (!chkNroBultos.isChecked() ? 0.0 : bultos) + (!chkTicketAeropuerto.isChecked() ? 0.0 : ticket) + (!chkServCompra.isChecked() ? 0.0 : compra) + (!chkServDelivery.isChecked() ? 0.0 : delivery) + tarifa;
        montoFinal += (chkExcesoTEspera.isChecked() ? Double.parseDouble(montoTEspera) : 0.0);
        montoTotal = String.valueOf(montoFinal);
        NumberFormat format = new DecimalFormat("#,###.00");

        // For example, a total of 1234.5 is shown as "Total S/.1,234.50".
        lblMontoTotal.setText("Total S/." + format.format(montoFinal));
    }

    public void onProviderDisabled(final String provider) {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Whichever provider triggers the callback, the prompt appears only while the GPS provider
        // itself is disabled.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    public void onProviderEnabled(final String provider) {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * Metodo para actualizar la ubicación en el mapa
     *
     */
    public void onLocationChanged(final Location loc) {
        // Replaces the taxi marker on every fix. The camera follows only while the service id is
        // empty, so an active service stays framed by the user. If reading the id throws, the
        // camera still follows. A null location falls back to the coordinates in the local
        // database.
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        Log.w("ActMapaDetalle - ACTUALIZACION", "INGRESA A LOCTION CHANGED");

        if (loc != null) {
            // Reads mapFragment, so this relies on the map having loaded.
            myLocationMarker = mapFragment.addMarker(new MarkerOptions()
                    .position(
                            new LatLng(loc.getLatitude(), loc
                                    .getLongitude())).icon(
                            markerIconBitmapDescriptor));

            Log.w("ActMapaDetalle - Location LAT", loc.getLatitude() + "");
            Log.w("ActMapaDetalle - Location LON", loc.getLongitude() + "");

            double latitud = loc.getLatitude();
            double longitud = loc.getLongitude();

            latitudGPSTaxista = loc.getLatitude();
            longitudGPSTaxista = loc.getLongitude();

            LatLng latLng = new LatLng(latitud, longitud);

            try {
                if (currentServicio.getIdServicio().equals("")) {
                    mapFragment.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    mapFragment.animateCamera(CameraUpdateFactory.zoomTo(17));

                }
            } catch (Exception ex) {
                Log.e("Location Changed", ex.getMessage());

                mapFragment.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mapFragment.animateCamera(CameraUpdateFactory.zoomTo(17));
            }
        } else {
            // No fix was given, so the last GPS row stored locally (or the fixed fallback) is used
            // instead.
            actualizarCoordenadas();

            myLocationMarker = mapFragment.addMarker(new MarkerOptions()
                    .position(new LatLng(latitudGPSTaxista, longitudGPSTaxista)).icon(markerIconBitmapDescriptor));

            LatLng latLng = new LatLng(latitudGPSTaxista, longitudGPSTaxista);

            try {
                if (currentServicio.getIdServicio().equals("")) {
                    mapFragment.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    mapFragment.animateCamera(CameraUpdateFactory.zoomTo(17));

                }
            } catch (Exception ex) {
                Log.e("Location Changed", ex.getMessage());

                mapFragment.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mapFragment.animateCamera(CameraUpdateFactory.zoomTo(17));
            }
        }
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-cancelable. "Si" opens the system location settings and "No" only closes the prompt.
        builder.setMessage("Tu GPS está desactivado, deseas habilitarlo?")
                .setCancelable(false)
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Boxed Doubles that stay null until actualizarCoordenadas fills them, which happens before
     * any marker is built.
     */
    Double latitudGPSTaxista, longitudGPSTaxista;
    Double latitudPasajero, longitudPasajero;

    // Revisa el estado de los servicios de Ubicacion y los inicia si no estan activos
    private void chekServiceUbicacion() {
        // Restarts either location service through its foreground start action if it is no longer
        // listed as running. A service that is already running is left untouched.
        if (isMyServiceRunning(GPSService.class)) {
            Log.w("Location Service...", "GPSService");
        } else {
            Log.e("Location Service...", "GPSService Died");

            Intent startIntent = new Intent(this, GPSService.class);
            startIntent.setAction(Configuracion.ACTION.STARTFOREGROUND_GPS_ACTION);
            startService(startIntent);
        }


        if (isMyServiceRunning(UbicacionService.class)) {
            Log.w("Servicio GPS...", "UbicacionService");
        } else {
            Log.e("Servicio GPS...", "UbicacionService Died");

            Intent startIntentUbi = new Intent(this, UbicacionService.class);
            startIntentUbi.setAction(Configuracion.ACTION.STARTFOREGROUND_UBIBD_ACTION);
            startService(startIntentUbi);
        }
    }

    /**
     * Scans every running service (limit Integer.MAX_VALUE) and compares class names. It returns
     * false when the list is empty.
     */
    private boolean isMyServiceRunning(final Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Secondary button for push services. In ASIGNADO it rejects, in CONFIRMAR it cancels, and in
     * LLEGA_PUNTO it marks the service lost. Each asks for confirmation, then stamps the time
     * (and, for cancel and lost, the coordinates that btnSegundo just refreshed) and persists
     * through actualizarEstadoServicio. Other states do nothing.
     */
    public void alertBoton2() {
        if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_ASIGNADO)) {      // RECHAZO
            loAlertDialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Rechazar Serv.")
                    .setMessage("Está seguro de rechazar el servicio?")
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .setPositiveButton("Si",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int which) {
                                    Date fechaActual = new Date();
                                    DateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                                    currentServicio.setFechaHoraRechazo(String.valueOf(formatoFechaHora.format(fechaActual)));
                                    currentServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_RECHAZAR);
                                    actualizarEstadoServicio();
                                }
                            }).show();
        } else if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_CONFIRMAR)) {      // CANCELAR
            loAlertDialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Cancelar Serv.")
                    .setMessage("Está seguro de cancelar el servicio?")
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .setPositiveButton("Si",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int which) {
                                    Date fechaActual = new Date();
                                    DateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                                    currentServicio.setFechaHoraCancela(String.valueOf(formatoFechaHora.format(fechaActual)));
                                    currentServicio.setLatCancela(lat);
                                    currentServicio.setLonCancela(lon);
                                    currentServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_CANCELAR);
                                    actualizarEstadoServicio();
                                }
                            }).show();
        } else if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_LLEGA_PUNTO)) {      // PERDIDO
            loAlertDialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Perder Serv.")
                    .setMessage("Está seguro de dar por perdido el servicio?")
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .setPositiveButton("Si",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int which) {
                                    Date fechaActual = new Date();
                                    DateFormat formatoFechaHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                                    currentServicio.setFechaHoraPerdido(String.valueOf(formatoFechaHora.format(fechaActual)));
                                    currentServicio.setLatPerdido(lat);
                                    currentServicio.setLonPerdido(lon);
                                    currentServicio.setIdEstadoServicio(Configuracion.FLAG_SERVICIO_PERDIDO);
                                    actualizarEstadoServicio();
                                }
                            }).show();
        }
    }

    /**
     * Lays out the screen from currentServicio. "calle" gets one TERMINAR button. "push" fills the
     * client fields and picks button labels by state. Any other type, or a push state outside the
     * four handled, shows the consult, free-service and release panels instead.
     */
    public void popular() {
        if (currentServicio.getIdTipoServicio().equals("calle")) {
            Log.w("Tipo de servicio", "el servicio es calle");
            // 0 is the value of View.VISIBLE.
            linServicio.setVisibility(0);
            // llama unico para todos los estados
            txtServicio.setText("Servicio: " + currentServicio.getIdServicio());

            linBotones.setVisibility(LinearLayout.VISIBLE);

            // botones para el proceso
            linServicioLlegoPunto.setVisibility(LinearLayout.GONE);
            btnPrimero.setText("TERMINAR");
            btnSegundo.setVisibility(Button.GONE);

            // For street and push services the message starts collapsed as its tab. The branch
            // with no service shows the full message panel instead.
            if(currentMensaje != null)
            {
                conMensaje = currentMensaje.getContenido();
                codMensaje = currentMensaje.getIdMensaje();

                linContentIzquierda.setVisibility(LinearLayout.VISIBLE);
                txtContent.setText("Codigo: " + codMensaje + "\n" + conMensaje);
            }

        } else if (currentServicio.getIdTipoServicio().equals("push")) {
            Log.w("Tipo de servicio", "el servicio es push");
            final String lsTipo = getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("tipo", "");
            Log.w("Tipo de servicio", "el servicio es push: " + lsTipo);
            // CONFIGURACION DE DETALLE DE SERVICIO PUSH
            txtCliente.setText("Cliente: " + currentServicio.getNombreCliente());

            txtDireccion.setText("Direccion: " + currentServicio.getDireccionRecojo());

            // Automatic services ("S") are labelled "APP:" and all others "BASE:".
            txtServicio.setText(!currentServicio.getEsAutomatico().equals("S") ? "BASE: " + currentServicio.getIdServicio() : "APP: " + currentServicio.getIdServicio());

            txtReferencia.setText(currentServicio.getReferencia().equals("") ? "" : currentServicio.getReferencia());
            txtReferencia.setVisibility(currentServicio.getReferencia().equals("") ? LinearLayout.GONE : LinearLayout.VISIBLE); // OCULTA LA REFERENCIA
            txtHora.setText(currentServicio.getHoraServicio().equals("") ? "" : currentServicio.getHoraServicio()); // HORA PREFERENCIAL
            txtHora.setVisibility(currentServicio.getHoraServicio().equals("") ? TextView.GONE : TextView.VISIBLE); // OCULTA LA HORA
            // PREFERENCIAL
            txtRecepcion.setText(currentServicio.getFechaHoraRecepcion().equals("") ? "" : "FR: " + currentServicio.getFechaHoraRecepcion());
            txtRecepcion.setVisibility(currentServicio.getFechaHoraRecepcion().equals("") ? TextView.GONE : TextView.VISIBLE); // OCULTA FECHA DE RECEPCION

            // An empty type reads "Serv.Cliente", "C" and "EAP" read "Serv.Empresarial", and any
            // other type reads "Serv.Cliente".
            txtTServicio.setText(currentServicio.getTipoServicio().equals("") ? "Serv.Cliente" : "Serv." + (currentServicio.getTipoServicio().equals("C") ? "Empresarial" : ((currentServicio.getTipoServicio().equals("EAP") ? "Empresarial" : "Cliente"))));
            txtMServicio.setText("Modo Pago: " + (currentServicio.getModoServicioEmp().equals("1") ? "Crédito" : "Efectivo"));

            txtTServicio.setVisibility(View.VISIBLE);
            txtMServicio.setVisibility(View.VISIBLE);
            linServicio.setVisibility(0);
            linBotones.setVisibility(LinearLayout.VISIBLE);

            // Controla los botones segun Estados
            if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_ASIGNADO)) {      // CONFIRMAR
                linServicioLlegoPunto.setVisibility(LinearLayout.GONE);
                linServicioParada.setVisibility(LinearLayout.GONE);

                btnPrimero.setText("CONFIRMAR");

                btnSegundo.setText("RECHAZAR");
                btnSegundo.setVisibility(Button.VISIBLE);
            } else if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_CONFIRMAR)) { // LLEGO AL PUNTO
                // From confirmation onward the call tab is shown so the driver can phone the
                // client.
                linCallIzquierda.setVisibility(LinearLayout.VISIBLE);
                linServicioLlegoPunto.setVisibility(LinearLayout.GONE);

                linServicioParada.setVisibility(LinearLayout.GONE);

                btnPrimero.setText("LLEGA PUNTO");

                btnSegundo.setText("CANCELAR");
                btnSegundo.setVisibility(Button.VISIBLE);
            } else if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_LLEGA_PUNTO)) { // SUBE PASAJERO
                chrTEspera.setVisibility(Chronometer.VISIBLE);
                linCallIzquierda.setVisibility(LinearLayout.VISIBLE);

                linServicioLlegoPunto.setVisibility(LinearLayout.VISIBLE);

                linServicioParada.setVisibility(LinearLayout.GONE);

                btnPrimero.setText("SUBE PASAJERO");

                btnSegundo.setText("PERDIDO");
                btnSegundo.setVisibility(Button.VISIBLE);

                // In LLEGA_PUNTO the passenger has not boarded yet, so the chronometer keeps
                // running from the arrival time.
                iniciarCronometroEspera();
            } else if (currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_SUBE_PASAJERO)
                    || currentServicio.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_TERMINAR)) {    // SERVICIO TERMINADO
                chrTEspera.setVisibility(Chronometer.VISIBLE);
                linServicioLlegoPunto.setVisibility(LinearLayout.GONE);
                linServicioParada.setVisibility(LinearLayout.VISIBLE);

                btnPrimero.setText("TERMINAR");

                btnSegundo.setVisibility(Button.GONE);

                // Once the passenger is on board the waiting interval is closed, so the
                // chronometer is only set to that value.
                mostrarTiempoEspera();
            } else {
                linServicioConsulta.setVisibility(LinearLayout.VISIBLE);
                linServicioLibre.setVisibility(LinearLayout.VISIBLE);
                linLiberarUnidad.setVisibility(LinearLayout.VISIBLE);
            }

            if(currentMensaje != null)
            {
                conMensaje = currentMensaje.getContenido();
                codMensaje = currentMensaje.getIdMensaje();

                linContentIzquierda.setVisibility(LinearLayout.VISIBLE);
                txtContent.setText("Codigo: " + codMensaje + "\n" + conMensaje);
            }

        } else {
            linServicioConsulta.setVisibility(LinearLayout.VISIBLE);
            linServicioLibre.setVisibility(LinearLayout.VISIBLE);
            linLiberarUnidad.setVisibility(LinearLayout.VISIBLE);

            if(currentMensaje != null)
            {
                conMensaje = currentMensaje.getContenido();
                codMensaje = currentMensaje.getIdMensaje();

                linContent.setVisibility(LinearLayout.VISIBLE);
                txtContent.setText("Codigo: " + codMensaje + "\n" + conMensaje);
            }
        }
    }

    /**
     * Starts the waiting chronometer from the time already spent since arrival. The seconds are
     * turned into "m:s" and split back into milliseconds. For example, 125 s becomes "2:5", which
     * is 120000 + 5000, so the base is now minus 125000 and the display shows 02:05. If the
     * arrival date does not parse, it starts from zero.
     */
    private void iniciarCronometroEspera() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String diferenciaSegundos = ""; // Time expressed in seconds
        String[] mstiempo;
        int seg = 0, minuts = 0;
        try {
            Date date1 = simpleDateFormat.parse(currentServicio.getFechaHorallego());
            Date date2 = DateUtility.getDate();

            diferenciaSegundos = new ElapsedTimer().calculateTimeSecondsDifference(date1.getTime(), date2.getTime());
            diferenciaSegundos = (Integer.parseInt(diferenciaSegundos) / 60) + ":" + (Integer.parseInt(diferenciaSegundos) % 60) + "";
            Log.w("t. espera", diferenciaSegundos);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Si no se calculo por alguna razón se toma el tiempo en 0 min:00seg
        if (diferenciaSegundos.equals("")) {
            chrTEspera.setBase(SystemClock.elapsedRealtime());
            chrTEspera.start();
        } else {
            // Se configura el tiempo (min:seg)
            mstiempo = diferenciaSegundos.split(":");
            try {
                minuts = Integer.parseInt(mstiempo[0]) * 60000;
                seg = Integer.parseInt(mstiempo[1]) * 1000;
                chrTEspera.setBase(SystemClock.elapsedRealtime() - (minuts + seg));
                chrTEspera.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the fixed arrival-to-boarding interval. setBase updates the display, and with no
     * start() the value stays frozen. If either date fails to parse, the chronometer is left as it
     * was.
     */
    private void mostrarTiempoEspera() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String diferenciaSegundos = ""; // Time expressed in seconds
        String[] mstiempo;
        int seg = 0, minuts = 0;
        try {
            Date date1 = simpleDateFormat.parse(currentServicio.getFechaHorallego());
            Date date2 = simpleDateFormat.parse(currentServicio.getFechaHoraSube());

            diferenciaSegundos = new ElapsedTimer().calculateTimeSecondsDifference(date1.getTime(), date2.getTime());
            diferenciaSegundos = (Integer.parseInt(diferenciaSegundos) / 60) + ":" + (Integer.parseInt(diferenciaSegundos) % 60) + "";
            Log.w("t. espera", diferenciaSegundos);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Si no se calculo por alguna razón no se modifica el cronometro
        if (!diferenciaSegundos.equals("")) {
            // Se configura el tiempo (min:seg)
            mstiempo = diferenciaSegundos.split(":");
            try {
                minuts = Integer.parseInt(mstiempo[0]) * 60000;
                seg = Integer.parseInt(mstiempo[1]) * 1000;
                chrTEspera.setBase(SystemClock.elapsedRealtime() - (minuts + seg));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back always returns to ActMenuLista with CLEAR_TOP and finishes this screen, instead of
        // going to the previous activity.
        final Intent loIntent = new Intent(ActMapaDetalle.this, ActMenuLista.class);

        loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loIntent);
        finish();
    }

    private AudioPlayer mAudioPlayer;
    private Timer mTimer;
    private UpdateCallDurationTask mDurationTask;
    private String mCallId;
    /**
     * Start time of the call in ms. 0 means no call has started, and updateCallDuration then
     * leaves the label alone.
     */
    private long mCallStart = 0;

    // Obtenemos coordenadas
    public void obtenerCoordenadas() {
        // Reads the latest GPS row from the local database into the text fields. With no rows,
        // fixed fallback coordinates and speed "0" are used. Any error sets "0.0" coordinates.
        try {
            DalGeneral loDalGeneral = new DalGeneral(getApplicationContext());
            int nfila = loDalGeneral.fnSelCountPosicionGPS();
            if (nfila > 0) {
                BeanCoordenada posicion = loDalGeneral.fnSelCoordenadaBean();
                lat = posicion.getLatitud();
                lon = posicion.getLongitud();
                vel = posicion.getVelocidad();
            } else {
                lat = "-8.111753";
                lon = "-79.027801";
                vel = "0";
            }
        } catch (Exception sqle) {
            lat = "0.0";
            lon = "0.0";
            vel = "0";
            Log.e("MapaActivity-obtenerCoordenadas", sqle.toString());
        }
    }

    // Obtenemos coordenadas del taxista para el mapa
    public void actualizarCoordenadas() {
        // Same source as obtenerCoordenadas, but fills the Double map coordinates and also
        // refreshes vel. Both the empty and the error cases use the same fixed fallback, so the
        // marker always has a position.
        try {
            DalGeneral loDalGeneral = new DalGeneral(getApplicationContext());
            int nfila = loDalGeneral.fnSelCountPosicionGPS();
            if (nfila > 0) {
                final BeanCoordenada posicion = loDalGeneral.fnSelCoordenadaBean();
                latitudGPSTaxista = Double.valueOf(posicion.getLatitud());
                longitudGPSTaxista = Double.valueOf(posicion.getLongitud());
                vel = posicion.getVelocidad();
            } else {
                latitudGPSTaxista = -8.111753;
                longitudGPSTaxista = -79.027801;
            }
            Log.w("UsuarioMenuActivity-actualizarCoordenadas", "latitud:" + latitudGPSTaxista + "; longitud:" + longitudGPSTaxista);
        } catch (Exception sqle) {
            latitudGPSTaxista = -8.111753;
            longitudGPSTaxista = -79.027801;
            Log.e("UsuarioMenuActivity-actualizarCoordenadas", sqle.toString());
        }
    }

    /**
     * Message shown in the content panel. conMensaje and codMensaje are copied from it in popular.
     */
    private BeanMensaje currentMensaje;
    private String conMensaje;
    private String codMensaje;

    public BeanServicio currentServicio;

    // obtencion de datos de shareprefence
    private BeanUsuario ioBeanUsuario;
    private final int CONSICOCONSULTAR = 0;
    private final int CONSICOREGISTROPUSH = 1;
    private final int CONSICOEMERGENCIA = 2;

    /**
     * An empty stored service becomes a blank bean, so later code has an object to read. A parse
     * failure is shown through subShowException.
     */
    private void recuperaPrincipal() {
        try {
            Log.w("Creacion controles", "recupera los beans generales");

            String lsBeanUsuario = getSharedPreferences("Actual",
                    Context.MODE_PRIVATE).getString("BeanUsuario", "");

            String lsBeanServicio = getSharedPreferences("Actual",
                    Context.MODE_PRIVATE).getString("BeanServicio", "");

            ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario,
                    BeanUsuario.class);

            if (lsBeanServicio.equals("")) {
                Log.w("Creacion controles", "nuevo servicio null");
                currentServicio = new BeanServicio();
            } else {
                Log.w("Creacion controles", "servicio existente:"
                        + lsBeanServicio);
                currentServicio = BeanMapper.fromJson(lsBeanServicio,
                        BeanServicio.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.subShowException(ex);
        }
    }

    private void consultarServicio() {
        // CLEAR_TOP plus finish replaces this screen with the service consultation.
        final Intent loIntent = new Intent(this, ActConsultarServicio.class);

        loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loIntent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("ActMapaDetalle - OnStop", "La app se detuvo...!!!");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("ActMapaDetalle - OnPause", "La app entro en pausa...!!!");
    }

    /**
     * Undoes the work of onCreate and of the map setup: it unregisters the receiver, unbinds Sinch
     * through the same application context and stops location updates. All three share one try, so
     * an exception in an earlier step skips the later ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("ActMapaDetalle - OnDestroy", "La app se destruye...!!!");

        try {
            unregisterReceiver(mHandleMessageReceiver);
            getApplicationContext().unbindService(this);

            // Remove updates
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        } catch (final Exception e1) {
            Log.e("UnRegister Receiver Error", "> " + e1.getMessage());
        }
    }

    /**
     * Null until onServiceConnected and again after a disconnect.
     */
    private SinchService.SinchServiceInterface mSinchServiceInterface;
    private TextView mCallerName;
    private TextView mCallState;
    private TextView mCallDuration;

    /**
     * Runs on the Timer's thread, so it posts the label update to the UI thread, where views must
     * be changed.
     */
    private class UpdateCallDurationTask extends TimerTask {
        @Override
        public void run() {
            ActMapaDetalle.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }

    private class SinchCallListener implements CallListener {
        @Override
        public void onCallEnded(Call call) {
            // Logs why the call ended, restores normal volume routing and then goes through
            // endCall to hang up, slide the panel away and stop the timer.
            CallEndCause cause = call.getDetails().getEndCause();
            Log.w("Llamada voIP", "Llamada terminada, razon: " + cause.toString());
            mAudioPlayer.stopProgressTone();
            ActMapaDetalle.this.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            final String endMsg = "Call ended: " + call.getDetails().toString();
            Log.w("Llamada voIP", "Detalle de finalización:" + endMsg);
            endCall();
        }

        @Override
        public void onCallEstablished(Call call) {
            Log.w("Llamada voIP", "Call established");
            mAudioPlayer.stopProgressTone();
            mCallState.setText(call.getState().toString());
            // While the call is established, the volume keys control the voice-call stream. The
            // duration is measured again from this moment.
            ActMapaDetalle.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            mCallStart = System.currentTimeMillis();
        }

        @Override
        public void onCallProgressing(Call call) {
            Log.w("Llamada voIP", "Call progressing");
            // The ringback tone plays until the call is established or ends.
            mAudioPlayer.playProgressTone();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Stores Origen "M" before any item runs, whichever item was tapped.
        boolean bd = true;

        SharedPreferences loSharedPreferences = getSharedPreferences("Actual", Context.MODE_PRIVATE);
        SharedPreferences.Editor loEditor = loSharedPreferences.edit();
        loEditor.putString("Origen", "M");
        loEditor.commit();

        // Ids come from subIniActionBar. Id 0 opens the tariff screen and then, with no break,
        // also runs the relocate code and the default handler. Id 2 relocates and then reaches the
        // default. Case 1 sits after default and is reached only by id 1.
        switch (item.getItemId()) {
            case 0: {
                chekServiceUbicacion();

                // Se inicia el tarifario
                Intent loIntent = new Intent(this, ActTarifario.class);
                loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loIntent);
                finish();
            }
            // sin break: continua con la ubicacion en el mapa
            case 2: {
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                }
                actualizarCoordenadas();

                // Redraws the taxi at the stored GPS position and animates the camera there at
                // zoom 17.
                myLocationMarker = mapFragment.addMarker(new MarkerOptions()
                        .position(new LatLng(latitudGPSTaxista, longitudGPSTaxista)).icon(markerIconBitmapDescriptor));
                LatLng latLng = new LatLng(latitudGPSTaxista, longitudGPSTaxista);
                mapFragment.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
            // sin break: continua con la accion por defecto
            default:
                bd = super.onHandleActionBarItemClick(item, position);
                break;
            case 1:
                // Registration needs Google Play services. Without them only a toast is shown and
                // the screen stays open.
                if (checkPlayServices()) {
                    // Se inicia una nueva Activity para registrarse
                    Intent loIntent = new Intent(this, ActRegistroGCM.class);
                    loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loIntent);
                    finish();
                } else {
                    Toast.makeText(this, "Primero debe instalar Google Play Services!", Toast.LENGTH_LONG).show();
                }
                break;
        }

        return bd;
    }

    // ACtualiza el estado del servicio
    private void actualizarEstadoServicio() {
        // Actualiza variable de servicio del sharePreferences
        try {
            // The bean is stored before leaving. If serialization fails a toast is shown, but the
            // screen still moves to ActUpdateServicio.
            final String lsServicio = BeanMapper.toJson(
                    currentServicio, false);
            // Update servicio en sharePreferences
            SharedPreferences loSharedPreferences = getSharedPreferences("Actual", Context.MODE_PRIVATE);
            SharedPreferences.Editor loEditor = loSharedPreferences.edit();
            loEditor.putString("BeanServicio", lsServicio);
            loEditor.commit();
        } catch (Exception e) {
            Log.e("Error al actualizar servicio", e.getMessage());
            Toast.makeText(ActMapaDetalle.this, "No se actualizó la variable del servicio", Toast.LENGTH_LONG).show();
        }


        // Envia la actualizacion del estado del servicio

        Intent loIntent = new Intent(this, ActUpdateServicio.class);
        loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loIntent);
        finish();
    }

    /**
     * Stores the new unit state with the current coordinates in the user bean, persists it and
     * hands off to ActUpdateEstado. As with services, a storage failure only produces a toast.
     */
    private void actualizarEstadoUnidad(final String newEstado) {
        // Actualiza variable de usuario del sharePreferences
        try {
            // Obtenemos las coordenadas y la velocidad del GPS y se actualiza el ultimo estado
            obtenerCoordenadas();
            ioBeanUsuario.setUltimoEstado(newEstado);
            ioBeanUsuario.setUltLatitud(lat);
            ioBeanUsuario.setUltLongitud(lon);

            final String lsUsuario = BeanMapper.toJson(
                    ioBeanUsuario, false);

            // Update usuario en sharePreferences
            SharedPreferences loSharedPref = getSharedPreferences("Actual", Context.MODE_PRIVATE);
            SharedPreferences.Editor loEd = loSharedPref.edit();
            loEd.putString("BeanUsuario", lsUsuario);
            loEd.commit();
        } catch (Exception e) {
            Log.e("Error al actualizar servicio", e.getMessage());
            Toast.makeText(ActMapaDetalle.this, "No se actualizó la variable del servicio", Toast.LENGTH_LONG).show();
        }

        Intent loIntent = new Intent(this, ActUpdateEstado.class);
        loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loIntent);
        finish();
    }


    /**
     * Obteniendo valores desde SharedPreferences para actualizar los servicios
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        // Reacts to a broadcast whose "message" extra is either a code or a service as JSON. With
        // no stored service, "M" opens the consultation and anything else is read as an incoming
        // service. With a stored service, "C" handles a cancellation and "P" a payment
        // authorization.
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");

            // Keeps the device awake while the message is handled. It is released after every
            // branch.
            WakeLocker.acquire(getApplicationContext());
            final String lsBeanServicio = ActMapaDetalle.this.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("BeanServicio", "");
            if(lsBeanServicio.equals(""))
            {
                if(newMessage.equals("M"))
                {
                    SharedPreferences loSharedPreferences = getApplicationContext().getSharedPreferences("Actual", Context.MODE_PRIVATE);
                    SharedPreferences.Editor loEditor = loSharedPreferences.edit();
                    loEditor.putString("tipo", "BASE");
                    loEditor.commit();

                    consultarServicio();
                }
                else
                {
                    try {
                        Log.w("Servicio recuperado", newMessage);
                        currentServicio = BeanMapper.fromJson(newMessage, BeanServicio.class);

                        Log.w("IdCliente:::", currentServicio.getIdCliente());

                        // A service with an empty id is ignored. Otherwise it is marked "push",
                        // stored with tipo "AUTOMATICO", and the screen restarts itself so
                        // subSetControles rebuilds from the stored service.
                        if(currentServicio.getIdServicio().equals(""))
                        {
                            currentServicio = new BeanServicio();
                        }
                        else{
                            currentServicio.setIdTipoServicio("push");
                            String lsServicio = BeanMapper.toJson(currentServicio, false);

                            SharedPreferences loSharedPreferences = getSharedPreferences("Actual", Context.MODE_PRIVATE);
                            SharedPreferences.Editor loEditor = loSharedPreferences.edit();
                            loEditor.putString("BeanServicio", lsServicio);
                            loEditor.putString("tipo", "AUTOMATICO");
                            loEditor.commit();

                            Intent loIntent = new Intent(ActMapaDetalle.this, ActMapaDetalle.class);
                            loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(loIntent);
                            ActMapaDetalle.this.finish();
                        }
                    } catch (Exception ex) {
                        Log.e("Error en deserializacion de servicio automático", ex.getMessage());
                        // A message that cannot be read as a service falls back to the
                        // consultation screen.
                        consultarServicio();
                    }
                }
            }
            else{
                if(newMessage.equals("C")) {
                    final String lsServicioCancel = getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("servicioCancel", "");
                    final String lsBeanUsuario = getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("BeanUsuario", "");

                    ioBeanUsuario = BeanMapper.fromJson(lsBeanUsuario, BeanUsuario.class);

                    try {
                        BeanServicio servicioAten = BeanMapper.fromJson(lsBeanServicio, BeanServicio.class);

                        // A cancellation applies only if the cancelled id matches the stored
                        // service and the passenger has not boarded (state not SUBE_PASAJERO or
                        // TERMINAR). The service is then cleared, the unit set to FLAG_ACTIVAR,
                        // and the screen restarted.
                        if (servicioAten.getIdServicio().equals(lsServicioCancel)) {
                            // Se autoriza cancelación de Servicio y se actualizan valores del detalle de Servicio
                            // Se libera el vehículo

                            if (!servicioAten.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_SUBE_PASAJERO) && !servicioAten.getIdEstadoServicio().equals(Configuracion.FLAG_SERVICIO_TERMINAR)) {

                                SharedPreferences loSharedPreferences = getApplicationContext().getSharedPreferences("Actual", Context.MODE_PRIVATE);
                                SharedPreferences.Editor loEditor = loSharedPreferences.edit();

                                ioBeanUsuario.setUltimoEstado(Configuracion.FLAG_ACTIVAR); // LIBERAR UNIDAD

                                loEditor.putString("BeanServicio", "");
                                loEditor.putString("BeanUsuario", BeanMapper.toJson(ioBeanUsuario, false));
                                loEditor.commit();

                                Intent loIntent = new Intent(ActMapaDetalle.this, ActMapaDetalle.class);
                                loIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(loIntent);
                                ActMapaDetalle.this.finish();
                            }
                        }
                    } catch (Exception ex) {
                        Log.w("Error en proceso de cancelación de servicio", ex.getMessage());
                    }
                } else if(newMessage.equals("P")){
                    // The service id for payment is read from the same "servicioCancel" key used
                    // for cancellations, together with "autorizaPago".
                    final String lsServicioPago = getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("servicioCancel", "");
                    final String lsAutoriza = getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("autorizaPago", "");

                    if(currentServicio.getIdServicio().equals(lsServicioPago))
                    {
                        // Only "SI" authorizes payment, which swaps the notify buttons for the pay
                        // button if the dialog has been built.
                        if(lsAutoriza.equals("SI"))
                        {
                            Toast.makeText(ActMapaDetalle.this, "Pago de servicio autorizado!", Toast.LENGTH_SHORT).show();

                            if(lnEnviarPago != null)
                                lnEnviarPago.setVisibility(LinearLayout.VISIBLE);
                            if(lnNoficaPago != null)
                                lnNoficaPago.setVisibility(LinearLayout.GONE);
                        }
                        else
                        {
                            Toast.makeText(ActMapaDetalle.this, "No se autoriza el pago del servicio!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            WakeLocker.release();
        }
    };

    /**
     * Needs a client id. It calls the client through Sinch; a null call means the service is not
     * active. On success it records the call id, updates the duration every 500 ms and swaps the
     * call tab for the call panel.
     */
    private void inicall() {
        Log.w("ingreso a inicial la llamada", "111");
        if (currentServicio.getIdCliente().equals(""))
            Toast.makeText(ActMapaDetalle.this, "El código del cliente no es válido", Toast.LENGTH_LONG).show();
        else {
            mCallerName.setText(currentServicio.getNombreCliente());
            try {
                // MissingPermissionException is caught below and its required permission is shown
                // in a toast.
                final Call call = mSinchServiceInterface.callUser(currentServicio.getIdCliente());
                if (call == null) {
                    Toast.makeText(ActMapaDetalle.this, "El servicio de llamada no está activo, favor de cerrar la aplicación y volver a ingresar.", Toast.LENGTH_LONG).show();
                } else {
                    mCallId = call.getCallId();
                    mCallStart = System.currentTimeMillis();

                    mTimer = new Timer();
                    mDurationTask = new UpdateCallDurationTask();
                    mTimer.schedule(mDurationTask, 0, 500);

                    call.addCallListener(new SinchCallListener());

                    mCallState.setText(call.getState().toString());
                    linCallIzquierda.setVisibility(TextView.GONE);
                    linCall.setVisibility(LinearLayout.VISIBLE);
                    linCall.startAnimation(animSlideRightCall);
                    linCallContent.setEnabled(true);
                    // The insist button is hidden while the call panel is up. endCall shows and
                    // enables it again.
                    btninsistir.setVisibility(Button.GONE);
                }
            } catch (MissingPermissionException ex) {
                Toast.makeText(ActMapaDetalle.this, ex.getRequiredPermission(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stops the tone, hangs up if Sinch still knows the call, slides the panel away and cancels
     * the duration task and timer that inicall created.
     */
    private void endCall() {
        mAudioPlayer.stopProgressTone();
        final Call call = mSinchServiceInterface.getCall(mCallId);
        if (call != null) {
            call.hangup();
        }

        linCall.startAnimation(animSlideLeftCall);
        btninsistir.setVisibility(Button.VISIBLE);
        btninsistir.setEnabled(true);

        mDurationTask.cancel();
        mTimer.cancel();
    }

    /**
     * Turns milliseconds into mm:ss. For example, 125000 ms is 125 s, which gives "02:05".
     */
    private String formatTimespan(long timespan) {
        final long totalSeconds = timespan / 1000;
        final long minutes = totalSeconds / 60;
        final long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private void updateCallDuration() {
        if (mCallStart > 0) {
            mCallDuration.setText(formatTimespan(System.currentTimeMillis() - mCallStart));
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Only the Sinch binding is handled. Once its interface arrives the call tab is enabled.
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
            linCallIzquierda.setEnabled(true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Clears the interface and disables the call tab, so no call is attempted without a
        // connected service.
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = null;
            linCallIzquierda.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Success and error texts that the base activity uses for its HTTP result dialogs.
        this.setMsgOk(this.getString(R.string.actmenu_dlghttpok));
        this.setMsgError("Error en Transacción");

        // Only senders holding the app's signature permission reach the receiver.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(Configuracion.DISPLAY_MESSAGE_ACTION), Manifest.permission.C2D_MESSAGE, null);

        // Makes sure both location services are running before the map reads stored GPS data.
        chekServiceUbicacion();

        // Binding through the application context matches the unbindService call in onDestroy.
        getApplicationContext().bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    /**
     * Verify the device to be sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A recoverable error shows the Play services dialog, and
        // any other error closes the screen. Both return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("MapaMenu", "Dispositivo no soportado.");
                finish();
            }
            return false;
        }
        return true;
    }

    // Los Toast deben crearse desde el hilo principal
    private void mostrarMensajeUi(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActMapaDetalle.this, mensaje, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Notifies the server of a payment. The parameters are service id, phone and amount, in that
     * order. A blocking progress dialog is shown first and dismissed in onPostExecute. The call
     * only runs when Utilitario reports a signal, and the response is not used.
     */
    public class NotificarPago extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DialogNotifPago = new ProgressDialog(ActMapaDetalle.this);
            DialogNotifPago.setCancelable(false);
            DialogNotifPago.setMessage(Html.fromHtml("<font color='#FFFFFF'>Notificando Pago...</font>"));
            DialogNotifPago.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            if (Utilitario.fnVerSignal(ActMapaDetalle.this)) {
                try {
                    //Creates a new rest template
                    RestTemplate restTemplate = new RestTemplate();
                    // The Jackson converter writes the bean as JSON. The String converter reads
                    // the plain text reply.
                    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

                    final String servicio = arg0[0];
                    final String celular = arg0[1];
                    final String monto = arg0[2];

                    final BeanNotificaPago beNotificacion = new BeanNotificaPago();
                    beNotificacion.idServicio = servicio;
                    beNotificacion.nroCelular = celular;
                    beNotificacion.montoServicio = monto;

                    //Sets up the REST URL
                    final String ip = getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("IP1", "1");
                    final String isURL = Configuracion.fnUrl(ActMapaDetalle.this, EnumUrl.NOTIFICARPAGO, ip);

                    restTemplate.postForObject(isURL, beNotificacion, String.class);
                } catch (final Exception e) {
                    // Errors are raised on the background thread, so they reach the user through
                    // mostrarMensajeUi.
                    mostrarMensajeUi(e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (DialogNotifPago != null) {
                DialogNotifPago.dismiss();
            }
        }
    }

    /**
     * Posts an XML request for the tariffs between two points with 120 s connect and read
     * timeouts. The response goes to XMLDAO.parseXMLTarifa, and the tariffs are then read back
     * from the local database into listaTarifas for the list in the dialog.
     */
    public class ConsultarTarifas extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pgbTarifa.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            if (Utilitario.fnVerSignal(ActMapaDetalle.this)) {
                try {
                    final String origen = arg0[0];
                    final String destino = arg0[1];
                    final String servicio = arg0[2];
                    final String ip = getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("IP1", "1");

                    final String isURL = Configuracion.fnUrl(ActMapaDetalle.this, EnumUrl.CONSULTATARIFASNEW, ip);

                    final HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000); // no se realiza el request se cae
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000); // despues de realizado el request el server se cae y no tenemos respuesta

                    final HttpClient loHttpClient = new DefaultHttpClient(httpParameters);

                    final StringEntity loStringXmlEntity = new StringEntity(new BeanUsuario().writeXMLTarifaCorp(origen, destino, servicio));
                    loStringXmlEntity.setContentType("text/xml");

                    final HttpPost loHttpPostRequest = new HttpPost(isURL);
                    loHttpPostRequest.setEntity(loStringXmlEntity);

                    final HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);

                    final InputStream loInputStream = loHttpResponse.getEntity().getContent();

                    // Se cierran las conexiones expiradas del cliente
                    loHttpClient.getConnectionManager().closeExpiredConnections();
                    XMLDAO.parseXMLTarifa(loInputStream, ActMapaDetalle.this);
                    loHttpClient.getConnectionManager().shutdown();

                    listaTarifas = new DalGeneral(ActMapaDetalle.this).fnSelTarifasBean();
                } catch (final ClientProtocolException e) {
                    mostrarMensajeUi(e.getMessage());
                } catch (final IOException e) {
                    mostrarMensajeUi(e.getMessage());
                } catch (final Exception e) {
                    mostrarMensajeUi(e.getMessage());
                }

                // Runs even after a failure. listaTarifas then keeps the empty list set when the
                // picker opened, so the list shows no rows.
                ActMapaDetalle.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (listaTarifas != null) {
                            adapter = new TarifaAdapter(getApplicationContext(), R.layout.tarifa_item, listaTarifas);

                            lstTarifas.setAdapter(adapter);

                            lstTarifas.setVisibility(ListView.VISIBLE);
                        }
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pgbTarifa.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Sends the service id and amount and asks whether payment is authorized. The reply is decoded
     * as a JSON string and stripped of quotes, so a reply of "\"SI\"" becomes SI.
     */
    public class ValidarConfirmacion extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DialogNotifPago = new ProgressDialog(ActMapaDetalle.this);
            DialogNotifPago.setCancelable(false);
            DialogNotifPago.setMessage(Html.fromHtml("<font color='#FFFFFF'>Verificando Confirmación...</font>"));
            DialogNotifPago.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            if (Utilitario.fnVerSignal(ActMapaDetalle.this)) {
                try {
                    RestTemplate restTemplate = new RestTemplate();
                    restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
                    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

                    final String servicio = arg0[0];
                    final String monto = arg0[1];

                    final BeanNotificaPago beNotificacion = new BeanNotificaPago();
                    beNotificacion.idServicio = servicio;
                    beNotificacion.montoServicio = monto;

                    final String ip = getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("IP1", "1");
                    final String isURL = Configuracion.fnUrl(ActMapaDetalle.this, EnumUrl.VALIDARPAGO, ip);

                    // lsRpta is a field so the UI runnable below can read it after this method has
                    // moved on.
                    lsRpta = restTemplate.postForObject(isURL, beNotificacion, String.class);
                    lsRpta = BeanMapper.fromJson(lsRpta, String.class);
                    lsRpta = lsRpta.replace("\"", "");

                    ActMapaDetalle.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (lsRpta.equals("SI")) {
                                Toast.makeText(ActMapaDetalle.this, "Pago de servicio autorizado!", Toast.LENGTH_LONG).show();

                                if (lnEnviarPago != null)
                                    lnEnviarPago.setVisibility(LinearLayout.VISIBLE);
                                if (lnNoficaPago != null)
                                    lnNoficaPago.setVisibility(LinearLayout.GONE);
                            } else {
                                Toast.makeText(ActMapaDetalle.this, "No se autoriza el pago del servicio!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, including a missing reply, shows one fixed error text.
                    mostrarMensajeUi("Error en verificación");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (DialogNotifPago != null) {
                DialogNotifPago.dismiss();
            }
        }
    }

    /**
     * When the base activity reports HTTP result 1 or 2, the billing order screen opens with
     * request code 1, which onActivityResult handles.
     */
    @Override
    public void subAccDesMensaje() {
        if (getIdHttpResultado() == 2 || getIdHttpResultado() == 1) {
            Intent lointentFacturacion = new Intent(ActMapaDetalle.this, ActOrdenFacturacion.class);
            startActivityForResult(lointentFacturacion, 1);
        }
    }
}
