/*
 * Receives GCM push messages and turns each one into a status-bar notification, a broadcast
 * through Configuracion.displayMessage, and two entries in the private "Actual" preferences. The
 * extra "tipo" drives every step. "P" carries a service id and a payment authorization, "C" a
 * cancelled service id and "M" a manual service, while other values such as "A" go to the default
 * branches. mostrarNotification also reads the "status_user" preference, so the screen a
 * notification opens depends on state written elsewhere. The registration and error callbacks only
 * log.
 */
package pe.com.melvono.sonrisasdriver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import pe.com.melvono.sonrisasdriver.act.ActConsultarServicio;
import pe.com.melvono.sonrisasdriver.act.ActMapaDetalle;
import pe.com.melvono.sonrisasdriver.act.ActMenuLista;
import pe.com.melvono.sonrisasdriver.util.Configuracion;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // Hands Configuracion.SENDER_ID to the base service as its GCM sender id.
        super(Configuracion.SENDER_ID);
    }


    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }


    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG , "Device registered");
    }


    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }


    @Override
    protected void onMessage(Context context, Intent intent) {
        try {
            Log.i(TAG, "Received message");
            Bundle extras = intent.getExtras();
            String idservicioCancel="";
            String autoriza="";

            // For "P" the second and third notification arguments carry the service id and the
            // authorization instead of the client and the date; any other type sends the client
            // name and the date.
            if (!extras.isEmpty()) {
                if (extras.getString("tipo").equals("P")) {
                    mostrarNotification(extras.getString("msg"), extras.getString("servicio"), extras.getString("autorizacion"), extras.getString("tipo"));
                }
                else{
                    mostrarNotification(extras.getString("msg"), extras.getString("clie"), extras.getString("fec"), extras.getString("tipo"));
                }
            }

            // Only "C" and "P" set a service id, and only "P" sets an authorization. For "M" and
            // other types both stay empty, so the write below clears any values left by an earlier
            // message.
            if (extras.getString("tipo").equals("M")) {
                Configuracion.displayMessage(context, extras.getString("tipo"));
            }else if (extras.getString("tipo").equals("C")) {
                idservicioCancel=extras.getString("servicio");
                Configuracion.displayMessage(context, extras.getString("tipo"));
            }else if (extras.getString("tipo").equals("P")) {
                autoriza=extras.getString("autorizacion");
                idservicioCancel=extras.getString("servicio");
                Configuracion.displayMessage(context, extras.getString("tipo"));
            }else{
                // For types other than M, C and P the broadcast carries the service id rather than
                // the type.
                Log.w("mensaje:::", extras.getString("servicio"));
                Configuracion.displayMessage(context, extras.getString("servicio"));
            }

            // commit writes synchronously, so the values are stored before the method returns.
            SharedPreferences loSharedPreferences = getApplicationContext().getSharedPreferences("Actual", MODE_PRIVATE);
            SharedPreferences.Editor loEditor = loSharedPreferences.edit();
            loEditor.putString("servicioCancel",idservicioCancel);
            loEditor.putString("autorizaPago",autoriza);
            loEditor.commit();

        } catch (Exception ex){
            // Any exception from the steps above, including one from a missing extra, ends here
            // and is only logged. If it happens before the commit, the stored preferences keep
            // their previous values.
            Log.e(TAG, "Error recepci\u00f3n notificacion: " + ex.getMessage());
        }
    }


    /**
     * Builds and posts one notification. Every call uses id 0, so each new message replaces the
     * one still shown.
     */
    private void mostrarNotification(String msg,String cliente,String fecha,String tipo){



        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        int icono = R.drawable.launcher;

        Intent notIntent;
        SharedPreferences loSharedPreferences = this.getSharedPreferences("Actual", MODE_PRIVATE);
        String lsStatus = loSharedPreferences.getString("status_user", "");
        // Choose the target screen according to the user's status
        if (!lsStatus.equals("A")) {
            // Unless status_user equals "A", every tap opens ActMenuLista, and a missing value
            // counts as empty. With "A", type "M" opens ActConsultarServicio and any other type
            // opens ActMapaDetalle.
            notIntent =  new Intent(this, ActMenuLista.class);
        }else{
            if (tipo.equals("M")) {
                notIntent =  new Intent(this, ActConsultarServicio.class);
            }else{
                notIntent =  new Intent(this, ActMapaDetalle.class);
            }
        }
        if(tipo.equals("P")){
            // For "P" the tap target wraps an empty Intent, so the notIntent chosen above goes
            // unused. This notification uses all default sound, vibration and lights and clears
            // itself when tapped.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(icono)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("Taxi Sonrisas")
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle("Sonrisas - "+msg);
            // Here cliente holds the service id that onMessage passes for type P.
            inboxStyle.addLine("Servicio: "+cliente);

            mBuilder.setStyle(inboxStyle);
            //Display notification
            mNotificationManager.notify(0,mBuilder.build());


        }else{

            PendingIntent contIntent = PendingIntent.getActivity(this, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Other types vibrate and flash lights, take their sound from a raw resource chosen
            // below, and stay shown after a tap.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(icono)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("Taxi Sonrisas")
                            .setContentIntent(contIntent)
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setAutoCancel(false);

            if(tipo != null){

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                // Three inbox lines: the message, then the client, then the date. For example,
                // type "C" gets the title "Sonrisas - Servicio Cancelado", the sound raw/cancelado
                // and these three lines.
                String[] events = new String[3];

                events[0] = new String(msg);
                events[1] = "Cliente: " + cliente;
                events[2] = "Fecha: " + fecha;

                // A type other than A, C or M gets no big title and no custom sound.
                if(tipo.equals("A")){
                    inboxStyle.setBigContentTitle("Sonrisas - Servicio Autom\u00e1tico");
                    mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/automatico"));
                }else if(tipo.equals("C")){
                    inboxStyle.setBigContentTitle("Sonrisas - Servicio Cancelado");
                    mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/cancelado"));
                }else if(tipo.equals("M")){
                    inboxStyle.setBigContentTitle("Sonrisas - Servicio Manual");
                    mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/manual"));
                }


                for (int i=0; i < events.length; i++)
                {
                    inboxStyle.addLine(events[i]);

                }
                mBuilder.setStyle(inboxStyle);
                //Display notification
                mNotificationManager.notify(0,mBuilder.build());

            }

        }



    }
}
