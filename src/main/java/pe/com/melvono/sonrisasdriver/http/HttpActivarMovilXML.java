/*
 * Sends the current BeanUsuario to the server as an XML POST and reports the outcome to the
 * calling screen. fnConectar runs subConHttp, which first checks the signal. It then serializes
 * the bean with writeXMLObject, posts it to the ACTIVAR address that Configuracion.fnUrl builds
 * from the stored IP1 preference, and parses the reply back into a BeanUsuario with XMLDAO. The
 * outcome is not returned: a message and an id (1 for success, -1 for failure) are pushed into the
 * context, but only when its exact class is ActMenuLista or ActUpdateEstado.
 */
package pe.com.melvono.sonrisasdriver.http;

import android.content.Context;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pe.com.melvono.sonrisasdriver.R;
import pe.com.melvono.sonrisasdriver.act.ActMenuLista;
import pe.com.melvono.sonrisasdriver.act.ActUpdateEstado;
import pe.com.melvono.sonrisasdriver.bean.BeanUsuario;
import pe.com.melvono.sonrisasdriver.util.Configuracion;
import pe.com.melvono.sonrisasdriver.util.XMLDAO;
import pe.com.torlalin.android.http.HttpConexion;
import pe.com.torlalin.android.util.ConfiguracionNextel;
import pe.com.torlalin.android.util.Utilitario;

public class HttpActivarMovilXML extends HttpConexion {

    private BeanUsuario ioBeanUsuario;
    private Context ioContext;

    public HttpActivarMovilXML(BeanUsuario poBeanUsuario, Context poContext, ConfiguracionNextel.EnumTipActividad poEnumTipActividad) {
        // The hhtpactualizar_unidad string resource and the activity type go to HttpConexion. The
        // context is kept for resources, preferences and delivering results.
        super(poContext, poContext.getString(R.string.hhtpactualizar_unidad), poEnumTipActividad);
        this.ioBeanUsuario = poBeanUsuario;
        this.ioContext = poContext;
    }

    @Override
    public String fnConectar() {
        subConHttp();
        // Always returns null; callers read the outcome from what subConHttp set on the context.
        return null;
    }

    private void subConHttp() {
        // Without signal no request is made, and -1 is reported with the out-of-coverage message.
        if (!Utilitario.fnVerSignal(ioContext)) {
            // getClass() == matches only these exact classes, so a subclass or any other context
            // receives no result.
            if (this.ioContext.getClass() == ActMenuLista.class) {
                ((ActMenuLista) this.ioContext).setHttpResultado(this.ioContext.getString(R.string.msg_fueracobertura));
                ((ActMenuLista) this.ioContext).setIdHttpResultado(-1);
            } else if (this.ioContext.getClass() == ActUpdateEstado.class) {
                ((ActUpdateEstado) this.ioContext).setHttpResultado(this.ioContext.getString(R.string.msg_fueracobertura));
                ((ActUpdateEstado) this.ioContext).setIdHttpResultado(-1);
            }
        } else {

            try {
                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                int timeoutConnection = 120000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 120000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient loHttpClient = new DefaultHttpClient(httpParameters);
                // Cargamos el objeto en el body de nuestro Request
                StringEntity loStringXmlEntity = new StringEntity(ioBeanUsuario.writeXMLObject());
                loStringXmlEntity.setContentType("text/xml");
                // The server IP is read from the Actual preferences under key IP1, falling back to
                // the text 1 when it is unset.
                String ip1 = ioContext.getSharedPreferences("Actual", Context.MODE_PRIVATE).getString("IP1", "1");
                HttpPost loHttpPostRequest = new HttpPost(Configuracion.fnUrl(ioContext, Configuracion.EnumUrl.ACTIVAR,ip1));
                loHttpPostRequest.setEntity(loStringXmlEntity);

                // y hacemos la llamada por POST
                HttpResponse loHttpResponse = loHttpClient.execute(loHttpPostRequest);
                // Obtenemos el contenido del body de la respuesta
                InputStream loInputStream = loHttpResponse.getEntity().getContent();
                String lsObjeto = IOUtils.toString(loInputStream);
                // The body is read fully into a string before shutdown, because shutting down the
                // connection manager releases the connection the stream reads from.
                loHttpClient.getConnectionManager().shutdown();
                // Convertimos el XML de la respuesta en un BeanUsuario
                BeanUsuario loBeanUsuario = (BeanUsuario) XMLDAO.fromXML(lsObjeto, BeanUsuario.class);
                int liIdHttprespuesta;
                String lsHttpRespuesta;
                // A reply that XMLDAO cannot turn into a BeanUsuario counts as failure. Any
                // non-null bean counts as success, and its fields are not inspected.
                if (loBeanUsuario == null) {
                    liIdHttprespuesta = -1;
                    lsHttpRespuesta = "Falló la actualización";
                } else {
                    liIdHttprespuesta = 1;
                    lsHttpRespuesta = "Se actualizó el estado con éxito";
                }
                if (this.ioContext.getClass() == ActMenuLista.class) {
                    ((ActMenuLista) this.ioContext).setHttpResultado(lsHttpRespuesta);
                    ((ActMenuLista) this.ioContext).setIdHttpResultado(liIdHttprespuesta);
                } else if (this.ioContext.getClass() == ActUpdateEstado.class) {
                    ((ActUpdateEstado) this.ioContext).setHttpResultado(lsHttpRespuesta);
                    ((ActUpdateEstado) this.ioContext).setIdHttpResultado(liIdHttprespuesta);
                }
            } catch (Exception ex) {
                // Any exception from building, sending, reading or parsing is reported as -1 with
                // "Error HTTP: " plus the exception message, which may be null.
                if (this.ioContext.getClass() == ActMenuLista.class) {
                    ((ActMenuLista) this.ioContext).setHttpResultado("Error HTTP: " + ex.getMessage());
                    ((ActMenuLista) this.ioContext).setIdHttpResultado(-1);
                } else if (this.ioContext.getClass() == ActUpdateEstado.class) {
                    ((ActUpdateEstado) this.ioContext).setHttpResultado("Error HTTP: " + ex.getMessage());
                    ((ActUpdateEstado) this.ioContext).setIdHttpResultado(-1);
                }
            }

        }

    }

}
