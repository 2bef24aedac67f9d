/*
 * Stand-in for the app's ASP.NET backend, which can't be had here: a small working HTTP server on
 * this machine. It serves each page the app posts to, reads each request the way the app writes
 * it, and answers from a small store loaded from a plain data file (backend-datos.txt beside
 * this file by default); what the app posts changes the store.
 *
 * Data file: one row a line, "table|key=value|key=value..."; "#" starts a comment.
 * Run on its own: java -cp <test classes>:<jackson jars> standin.BackendServer [port] [data file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

public class BackendServer {

    public static final int PUERTO = 18080;
    public static final File DATOS = new File("stubs/server/backend-datos.txt");

    private static final Pattern TAG = Pattern.compile("<(\\w+)((?:\\s+[\\w:]+\\s*=\\s*\"[^\"]*\")*)\\s*/?>");
    private static final Pattern ATRIBUTO = Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"");
    private static final String[] ATRIBUTOS_S = { "is", "im", "ic", "pic", "moi", "n", "d", "r", "esa", "ie", "hr", "fa",
            "fp", "fc", "fr", "ff", "fre", "lac", "loc", "ts", "mse", "sph" };

    private final Map<String, List<Map<String, String>>> ioTablas = new LinkedHashMap<String, List<Map<String, String>>>();
    private final Map<String, String> ioPagosNotificados = new HashMap<String, String>();
    private final File ioCarpeta;
    private final ObjectMapper ioJson = new ObjectMapper();
    private final HttpServer ioServer;
    private int iiSecuencia = 1;

    public BackendServer(int piPuerto, File poDatos) throws IOException {
        ioCarpeta = poDatos.getAbsoluteFile().getParentFile();
        for (String lsLinea : Files.readAllLines(poDatos.toPath(), StandardCharsets.UTF_8)) {
            lsLinea = lsLinea.trim();
            if (lsLinea.isEmpty() || lsLinea.startsWith("#"))
                continue;
            String[] laPartes = lsLinea.split("\\|");
            Map<String, String> loFila = new LinkedHashMap<String, String>();
            for (int i = 1; i < laPartes.length; i++) {
                int liIgual = laPartes[i].indexOf('=');
                loFila.put(laPartes[i].substring(0, liIgual), laPartes[i].substring(liIgual + 1));
            }
            filas(laPartes[0]).add(loFila);
        }
        ioServer = HttpServer.create(new InetSocketAddress("127.0.0.1", piPuerto), 0);
        ioServer.createContext("/", this::atender);
    }

    public static BackendServer iniciar(int piPuerto, File poDatos) throws IOException {
        BackendServer loServer = new BackendServer(piPuerto, poDatos);
        loServer.ioServer.start();
        return loServer;
    }

    public void detener() {
        ioServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int liPuerto = args.length > 0 ? Integer.parseInt(args[0]) : PUERTO;
        iniciar(liPuerto, args.length > 1 ? new File(args[1]) : DATOS);
        System.out.println("Backend stand-in on http://127.0.0.1:" + liPuerto + "/");
    }

    /** The rows of a table, for the pages and for a run to read. */
    public synchronized List<Map<String, String>> filas(String psTabla) {
        List<Map<String, String>> loFilas = ioTablas.get(psTabla);
        if (loFilas == null) {
            loFilas = new ArrayList<Map<String, String>>();
            ioTablas.put(psTabla, loFilas);
        }
        return loFilas;
    }

    /** The first row of the table whose key has that value, null when none. */
    public synchronized Map<String, String> buscar(String psTabla, String psClave, String psValor) {
        for (Map<String, String> loFila : filas(psTabla)) {
            if (psValor != null && psValor.equalsIgnoreCase(loFila.get(psClave)))
                return loFila;
        }
        return null;
    }

    /** The amount noticed for a service's payment, null when none was. */
    public synchronized String pagoNotificado(String psServicio) {
        return ioPagosNotificados.get(psServicio);
    }

    private void atender(HttpExchange poExchange) throws IOException {
        String lsRuta = poExchange.getRequestURI().getPath();
        String lsPagina = lsRuta.substring(lsRuta.lastIndexOf('/') + 1);
        byte[] laCuerpo = leer(poExchange.getRequestBody());
        String lsTipo = "text/xml";
        byte[] laRespuesta;
        try {
            if (lsRuta.startsWith("/democonductor/fotos/")) {
                File loFoto = new File(new File(ioCarpeta, "fotos"), lsPagina);
                if (!loFoto.isFile()) {
                    poExchange.sendResponseHeaders(404, -1);
                    poExchange.close();
                    return;
                }
                laRespuesta = Files.readAllBytes(loFoto.toPath());
                lsTipo = "image/png";
            } else if (lsPagina.endsWith(".ashx")) {
                Map<?, ?> loPedido = ioJson.readValue(new String(laCuerpo, StandardCharsets.UTF_8), Map.class);
                laRespuesta = ioJson.writeValueAsString(paginaJson(lsPagina, loPedido)).getBytes(StandardCharsets.UTF_8);
                lsTipo = "text/plain; charset=UTF-8";
            } else {
                laRespuesta = paginaXml(lsPagina, new String(laCuerpo, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.US_ASCII);
            }
        } catch (Exception e) {
            laRespuesta = ("<e m=\"" + xml("Error del servidor: " + e) + "\"/>").getBytes(StandardCharsets.US_ASCII);
        }
        poExchange.getResponseHeaders().set("Content-Type", lsTipo);
        poExchange.sendResponseHeaders(200, laRespuesta.length);
        OutputStream loSalida = poExchange.getResponseBody();
        loSalida.write(laRespuesta);
        loSalida.close();
    }

    private synchronized String paginaXml(String psPagina, String psCuerpo) {
        List<Map<String, String>> loTags = tags(psCuerpo);
        Map<String, String> loU = loTags.isEmpty() ? new HashMap<String, String>() : loTags.get(0);
        Map<String, String> loConductor = buscar("conductor", "in", loU.get("in"));
        switch (psPagina) {
        case "loginAndroidNew.aspx":
            if (loConductor == null || !loConductor.get("dni").equals(loU.get("dni")))
                return "<e m=\"Usuario o clave incorrectos\"/>";
            return usuario(loConductor);
        case "ActivarEstadoUnidad.aspx":
            if (loConductor == null)
                return "<r m=\"Conductor desconocido\"/>";
            loConductor.put("es", loU.get("es"));
            return usuario(loConductor);
        case "ActualizacionEstado.aspx":
            if (loConductor == null)
                return "<r m=\"Conductor desconocido\"/>";
            loConductor.put("es", loU.get("es"));
            return "<r m=\"OK\"/>";
        case "RegistroPush.aspx":
            if (loConductor == null)
                return "<e m=\"Conductor desconocido\"/>";
            loConductor.put("ir", loU.get("ir"));
            return usuario(loConductor);
        case "SincroInicial.aspx":
            return sincronizacion(loConductor);
        case "AsignacionServicio.aspx":
            Map<String, String> loServicio = servicioAsignado(loConductor);
            return loServicio == null ? "<s is=\"-1\"/>" : servicio(loServicio);
        case "RegistrarServicioLibre.aspx":
            return servicioLibre(loConductor, loU);
        case "ActualizacionEstadoServicio.aspx":
            return actualizarServicios(loTags);
        case "ReporteServicios.aspx":
            return reporteServicios(loConductor);
        case "ReporteLiquidacion.aspx":
            return reporte("liquidacion", loConductor, "", new String[] { "is", "cl", "di", "ti", "fs", "ms", "ml", "mf", "tp" }, "s");
        case "ConsultaMensajes.aspx":
            return reporte("mensaje", loConductor, "", new String[] { "id", "co", "fl" }, "mensajes");
        case "ConsultaSanciones.aspx":
            return reporte("sancion", loConductor, "sanciones", new String[] { "f", "d", "e", "o" }, "dsancion");
        case "ConsultaTarifaNewSI2.aspx":
            return tarifas(loU.get("or"), loU.get("de"));
        default:
            return "<e m=\"Pagina desconocida: " + xml(psPagina) + "\"/>";
        }
    }

    private String usuario(Map<String, String> poConductor) {
        Map<String, String> loServicio = servicioAsignado(poConductor);
        StringBuilder loXml = new StringBuilder("<u");
        for (String lsClave : new String[] { "im", "in", "dni", "n", "ic" })
            atributo(loXml, lsClave, poConductor.get(lsClave));
        atributo(loXml, "is", loServicio == null ? "" : loServicio.get("is"));
        for (String lsClave : new String[] { "iu", "fl", "es", "ve", "tli", "mte", "mde", "mco", "itn", "ftn", "cph", "ptn", "ir" })
            atributo(loXml, lsClave, poConductor.get(lsClave));
        return loXml.append("/>").toString();
    }

    private String sincronizacion(Map<String, String> poConductor) {
        StringBuilder loXml = new StringBuilder("<DATOS><mensaje>");
        for (Map<String, String> loFila : delConductor("mensaje", poConductor))
            fila(loXml, "dmsg", loFila, "id", "co", "fl");
        loXml.append("</mensaje><general>");
        for (Map<String, String> loFila : filas("general"))
            fila(loXml, "dgen", loFila, "g", "c", "d", "t");
        loXml.append("</general><sanciones>");
        for (Map<String, String> loFila : delConductor("sancion", poConductor))
            fila(loXml, "dsancion", loFila, "f", "d", "e", "o");
        return loXml.append("</sanciones></DATOS>").toString();
    }

    private String reporte(String psTabla, Map<String, String> poConductor, String psContenedor, String[] paClaves, String psTag) {
        StringBuilder loXml = new StringBuilder("<DATOS>");
        if (!psContenedor.isEmpty())
            loXml.append('<').append(psContenedor).append('>');
        for (Map<String, String> loFila : delConductor(psTabla, poConductor))
            fila(loXml, psTag, loFila, paClaves);
        if (!psContenedor.isEmpty())
            loXml.append("</").append(psContenedor).append('>');
        return loXml.append("</DATOS>").toString();
    }

    private String reporteServicios(Map<String, String> poConductor) {
        StringBuilder loXml = new StringBuilder("<DATOS>");
        for (Map<String, String> loFila : filas("servicio")) {
            if (poConductor != null && poConductor.get("iu").equals(loFila.get("iu")) && "07".equals(loFila.get("ie"))) {
                Map<String, String> loReporte = new HashMap<String, String>(loFila);
                loReporte.put("hr", valor(loFila.get("fl")));
                fila(loXml, "s", loReporte, "is", "n", "d", "hr", "ff", "fa");
            }
        }
        return loXml.append("</DATOS>").toString();
    }

    private String tarifas(String psOrigen, String psDestino) {
        StringBuilder loXml = new StringBuilder("<DATOS><tarifas>");
        for (Map<String, String> loFila : filas("tarifa")) {
            boolean lbIda = loFila.get("or").equals(psOrigen) && loFila.get("de").equals(psDestino);
            boolean lbVuelta = loFila.get("or").equals(psDestino) && loFila.get("de").equals(psOrigen);
            if (lbIda || lbVuelta)
                fila(loXml, "t", loFila, "ta", "pr");
        }
        return loXml.append("</tarifas></DATOS>").toString();
    }

    private Map<String, String> servicioAsignado(Map<String, String> poConductor) {
        if (poConductor == null)
            return null;
        for (Map<String, String> loFila : filas("servicio")) {
            String lsEstado = loFila.get("ie");
            if (poConductor.get("iu").equals(loFila.get("iu"))
                    && (lsEstado.equals("01") || lsEstado.equals("05") || lsEstado.equals("09") || lsEstado.equals("02")))
                return loFila;
        }
        return null;
    }

    private String servicio(Map<String, String> poServicio) {
        Map<String, String> loServicio = new HashMap<String, String>(poServicio);
        loServicio.put("im", poServicio.get("iu"));
        StringBuilder loXml = new StringBuilder();
        fila(loXml, "s", loServicio, ATRIBUTOS_S);
        return loXml.toString();
    }

    private String servicioLibre(Map<String, String> poConductor, Map<String, String> poU) {
        if (poConductor == null)
            return "<s is=\"-1\"/>";
        Map<String, String> loServicio = new LinkedHashMap<String, String>();
        loServicio.put("is", "L" + (iiSecuencia++));
        loServicio.put("iu", poConductor.get("iu"));
        loServicio.put("ic", "");
        loServicio.put("n", "Servicio de calle");
        loServicio.put("esa", "N");
        loServicio.put("ie", "01");
        loServicio.put("fre", valor(poU.get("ir")));
        loServicio.put("lac", valor(poU.get("la")));
        loServicio.put("loc", valor(poU.get("lo")));
        loServicio.put("pic", "0.00");
        loServicio.put("mse", "0");
        loServicio.put("sph", "0");
        filas("servicio").add(loServicio);
        return servicio(loServicio);
    }

    /** Each "d" updates its service; the "dp" that follow it are its stops. */
    private String actualizarServicios(List<Map<String, String>> poTags) {
        Map<String, String> loActual = null;
        for (Map<String, String> loTag : poTags) {
            String lsTag = loTag.get("");
            if (lsTag.equals("d")) {
                loActual = buscar("servicio", "is", loTag.get("is"));
                if (loActual == null)
                    return "<r m=\"" + xml("El servicio ya no está disponible!.") + "\"/>";
                if (!loActual.get("iu").equals(loTag.get("im")))
                    return "<r m=\"El servicio ya fue tomado por otra unidad.\"/>";
                for (Map.Entry<String, String> loAtributo : loTag.entrySet()) {
                    if (!loAtributo.getKey().isEmpty() && !loAtributo.getKey().equals("im"))
                        loActual.put(loAtributo.getKey(), loAtributo.getValue());
                }
                loActual.put("paradas", "0");
            } else if (lsTag.equals("dp") && loActual != null) {
                loActual.put("paradas", String.valueOf(Integer.parseInt(loActual.get("paradas")) + 1));
            }
        }
        return "<r m=\"Ok\"/>";
    }

    private synchronized Object paginaJson(String psPagina, Map<?, ?> poPedido) {
        Map<String, Object> loRespuesta = new LinkedHashMap<String, Object>();
        switch (psPagina) {
        case "ActualizarCodigo.ashx": {
            Map<String, String> loConductor = buscar("conductor", "in", texto(poPedido, "tipoconsulta"));
            boolean lbOk = loConductor != null && loConductor.get("dni").equals(texto(poPedido, "tipoconsulta2"));
            if (lbOk)
                loConductor.put("dni", texto(poPedido, "datoconsulta"));
            loRespuesta.put("idResultado", lbOk ? 1 : -1);
            loRespuesta.put("resultado", lbOk ? "Clave actualizada" : "Clave incorrecta");
            return loRespuesta;
        }
        case "ConsultaUnidad.ashx": {
            String lsClave = "P".equals(texto(poPedido, "tipoconsulta")) ? "placa" : "iu";
            Map<String, String> loUnidad = buscar("unidad", lsClave, texto(poPedido, "datoconsulta"));
            Map<String, String> loConductor = loUnidad == null ? null : buscar("conductor", "iu", loUnidad.get("iu"));
            if (loConductor == null) {
                loRespuesta.put("idResultado", 0);
                loRespuesta.put("resultado", "Unidad no encontrada");
                return loRespuesta;
            }
            loRespuesta.put("nombre_conductor", loConductor.get("n"));
            loRespuesta.put("dni_conductor", loConductor.get("dni"));
            loRespuesta.put("telefono_conductor", loConductor.get("tel"));
            loRespuesta.put("placa_vehiculo", loUnidad.get("placa"));
            loRespuesta.put("unidad_vehiculo", loUnidad.get("iu"));
            loRespuesta.put("marca_vehiculo", loUnidad.get("marca"));
            loRespuesta.put("modelo_vehiculo", loUnidad.get("modelo"));
            loRespuesta.put("color_vehiculo", loUnidad.get("color"));
            loRespuesta.put("ruta_foto_conductor", "democonductor/fotos/" + loConductor.get("foto"));
            loRespuesta.put("idResultado", 2);
            loRespuesta.put("resultado", "Unidad encontrada");
            return loRespuesta;
        }
        case "ConsultaFacturacion.ashx": {
            Map<String, String> loCliente = buscar("cliente", "ic", texto(poPedido, "idCliente"));
            copiar(poPedido, loRespuesta);
            if (loCliente != null) {
                loRespuesta.put("rucCliente", loCliente.get("ruc"));
                loRespuesta.put("razonSocial", loCliente.get("rs"));
                loRespuesta.put("direccionCliente", loCliente.get("dir"));
                loRespuesta.put("correoCliente", loCliente.get("correo"));
            }
            loRespuesta.put("idResultado", loCliente != null ? 1 : 2);
            loRespuesta.put("resultado", loCliente != null ? "Cliente con datos de facturacion" : "Cliente sin datos de facturacion");
            return loRespuesta;
        }
        case "RegistroFacturacion.ashx": {
            Map<String, String> loFactura = new LinkedHashMap<String, String>();
            loFactura.put("ic", texto(poPedido, "idConductor"));
            loFactura.put("nro", "F001-" + (1000 + iiSecuencia++));
            loFactura.put("fecha", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()));
            loFactura.put("is", texto(poPedido, "idServicio"));
            loFactura.put("ruc", texto(poPedido, "rucCliente"));
            loFactura.put("rs", texto(poPedido, "razonSocial"));
            loFactura.put("dir", texto(poPedido, "direccionCliente"));
            loFactura.put("correo", texto(poPedido, "correoCliente"));
            loFactura.put("importe", texto(poPedido, "importeDocumento"));
            loFactura.put("glosa", texto(poPedido, "glosaDocumento"));
            filas("factura").add(loFactura);
            copiar(poPedido, loRespuesta);
            loRespuesta.put("nroDocumento", loFactura.get("nro"));
            loRespuesta.put("idResultado", 1);
            loRespuesta.put("resultado", "Orden registrada: " + loFactura.get("nro"));
            return loRespuesta;
        }
        case "ReporteFacturacion.ashx": {
            List<Map<String, Object>> loFacturas = new ArrayList<Map<String, Object>>();
            for (Map<String, String> loFila : filas("factura")) {
                if (!loFila.get("ic").equals(texto(poPedido, "idConductor")))
                    continue;
                Map<String, Object> loFactura = new LinkedHashMap<String, Object>();
                loFactura.put("idServicio", loFila.get("is"));
                loFactura.put("nroDocumento", loFila.get("nro"));
                loFactura.put("fechaDocumento", loFila.get("fecha"));
                loFactura.put("rucCliente", loFila.get("ruc"));
                loFactura.put("razonSocial", loFila.get("rs"));
                loFactura.put("direccionCliente", loFila.get("dir"));
                loFactura.put("importeDocumento", loFila.get("importe"));
                loFactura.put("glosaDocumento", loFila.get("glosa"));
                loFacturas.add(loFactura);
            }
            loRespuesta.put("idConductor", texto(poPedido, "idConductor"));
            loRespuesta.put("idResultado", 1);
            loRespuesta.put("resultado", loFacturas.size() + " documentos");
            loRespuesta.put("lstFacturas", loFacturas);
            return loRespuesta;
        }
        case "NotificarPago.ashx":
            ioPagosNotificados.put(texto(poPedido, "idServicio"), texto(poPedido, "montoServicio"));
            return "OK";
        case "ValidarPago.ashx": {
            String lsMonto = ioPagosNotificados.get(texto(poPedido, "idServicio"));
            boolean lbSi = lsMonto != null && new BigDecimal(lsMonto).compareTo(new BigDecimal(texto(poPedido, "montoServicio"))) == 0;
            return lbSi ? "SI" : "NO";
        }
        default:
            loRespuesta.put("idResultado", -1);
            loRespuesta.put("resultado", "Pagina desconocida: " + psPagina);
            return loRespuesta;
        }
    }

    private List<Map<String, String>> delConductor(String psTabla, Map<String, String> poConductor) {
        List<Map<String, String>> loFilas = new ArrayList<Map<String, String>>();
        for (Map<String, String> loFila : filas(psTabla)) {
            if (poConductor != null && (loFila.get("ic").equals("*") || loFila.get("ic").equals(poConductor.get("ic"))))
                loFilas.add(loFila);
        }
        return loFilas;
    }

    /** Start tags of a request, each a map of its attributes with the tag name under "". */
    static List<Map<String, String>> tags(String psXml) {
        List<Map<String, String>> loTags = new ArrayList<Map<String, String>>();
        Matcher loTag = TAG.matcher(psXml);
        while (loTag.find()) {
            Map<String, String> loAtributos = new LinkedHashMap<String, String>();
            loAtributos.put("", loTag.group(1));
            Matcher loAtributo = ATRIBUTO.matcher(loTag.group(2));
            while (loAtributo.find())
                loAtributos.put(loAtributo.group(1), desescapar(loAtributo.group(2)));
            loTags.add(loAtributos);
        }
        return loTags;
    }

    private static String desescapar(String psTexto) {
        Matcher loReferencia = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(psTexto);
        StringBuffer loSalida = new StringBuffer();
        while (loReferencia.find()) {
            int liCodigo = Integer.parseInt(loReferencia.group(2), loReferencia.group(1).isEmpty() ? 10 : 16);
            loReferencia.appendReplacement(loSalida, Matcher.quoteReplacement(new String(Character.toChars(liCodigo))));
        }
        loReferencia.appendTail(loSalida);
        return loSalida.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static void fila(StringBuilder poXml, String psTag, Map<String, String> poFila, String... paClaves) {
        poXml.append('<').append(psTag);
        for (String lsClave : paClaves)
            atributo(poXml, lsClave, poFila.get(lsClave));
        poXml.append("/>");
    }

    private static void atributo(StringBuilder poXml, String psClave, String psValor) {
        poXml.append(' ').append(psClave).append("=\"").append(xml(valor(psValor))).append('"');
    }

    /** Escapes the markup and writes each non-ASCII character as a numeric reference. */
    static String xml(String psTexto) {
        StringBuilder loSalida = new StringBuilder();
        for (char c : psTexto.toCharArray()) {
            if (c == '&') loSalida.append("&amp;");
            else if (c == '<') loSalida.append("&lt;");
            else if (c == '>') loSalida.append("&gt;");
            else if (c == '"') loSalida.append("&quot;");
            else if (c > 126) loSalida.append("&#").append((int) c).append(';');
            else loSalida.append(c);
        }
        return loSalida.toString();
    }

    private static String valor(String psValor) {
        return psValor == null ? "" : psValor;
    }

    private static String texto(Map<?, ?> poMapa, String psClave) {
        Object loValor = poMapa.get(psClave);
        return loValor == null ? "" : String.valueOf(loValor);
    }

    private static void copiar(Map<?, ?> poDesde, Map<String, Object> poHacia) {
        for (Map.Entry<?, ?> loEntrada : poDesde.entrySet())
            poHacia.put(String.valueOf(loEntrada.getKey()), loEntrada.getValue());
    }

    private static byte[] leer(InputStream poEntrada) throws IOException {
        ByteArrayOutputStream loBytes = new ByteArrayOutputStream();
        byte[] laBuffer = new byte[4096];
        int liLeidos;
        while ((liLeidos = poEntrada.read(laBuffer)) != -1)
            loBytes.write(laBuffer, 0, liLeidos);
        return loBytes.toByteArray();
    }
}
