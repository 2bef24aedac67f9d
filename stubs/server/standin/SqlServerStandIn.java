/*
 * Stand-in for SQL Server, which can't be had here: a plain server on this machine that speaks
 * just enough of SQL Server's wire protocol (TDS 7.1, as jTDS 1.3.1 uses it) for jTDS to log in,
 * run its start-up query and run the app's parameterised INSERT. It keeps the rows each INSERT
 * sends, per table, where a run can read them. It prepares nothing: sp_prepare gets no handle,
 * so jTDS sends the statement with its values through sp_executesql.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStandIn {

    public static final int PUERTO = 11433;

    private static final int SQL_BATCH = 1, RPC = 3, LOGIN7 = 16, RESPUESTA = 4;
    private static final int SP_EXECUTESQL = 10;
    private static final Pattern INSERT = Pattern.compile(
            "(?is)\\s*INSERT\\s+INTO\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*VALUES\\s*\\((.*)\\)\\s*");
    // Latin1_General_CI_AS
    private static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };

    private final ServerSocket ioServer;
    private final Map<String, List<Map<String, String>>> ioTablas = new LinkedHashMap<String, List<Map<String, String>>>();

    public SqlServerStandIn(int piPuerto) throws IOException {
        ioServer = new ServerSocket(piPuerto, 50, InetAddress.getByName("127.0.0.1"));
        Thread loAceptar = new Thread(this::aceptar, "sqlserver-standin");
        loAceptar.setDaemon(true);
        loAceptar.start();
    }

    public static void main(String[] args) throws IOException {
        int liPuerto = args.length > 0 ? Integer.parseInt(args[0]) : PUERTO;
        new SqlServerStandIn(liPuerto);
        System.out.println("SQL Server stand-in on 127.0.0.1:" + liPuerto);
    }

    public void detener() throws IOException {
        ioServer.close();
    }

    /** The rows inserted into a table so far. */
    public synchronized List<Map<String, String>> filas(String psTabla) {
        List<Map<String, String>> loFilas = ioTablas.get(psTabla.toUpperCase(Locale.ROOT));
        return loFilas == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(loFilas);
    }

    private void aceptar() {
        while (!ioServer.isClosed()) {
            try {
                final Socket loSocket = ioServer.accept();
                Thread loSesion = new Thread(() -> atender(loSocket), "sqlserver-standin-session");
                loSesion.setDaemon(true);
                loSesion.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void atender(Socket poSocket) {
        try (Socket loSocket = poSocket) {
            DataInputStream loEntrada = new DataInputStream(loSocket.getInputStream());
            OutputStream loSalida = loSocket.getOutputStream();
            while (true) {
                int[] laTipo = new int[1];
                ByteBuffer loMensaje = leerMensaje(loEntrada, laTipo);
                if (loMensaje == null)
                    return;
                ByteArrayOutputStream loTokens = new ByteArrayOutputStream();
                // Any LOGIN7 is answered with a successful login, with no check of the user name
                // or password, whereas SQL Server rejects a login it cannot authenticate.
                if (laTipo[0] == LOGIN7)
                    respuestaLogin(baseDeDatos(loMensaje), loTokens);
                else if (laTipo[0] == SQL_BATCH)
                    respuestaConsulta(loTokens);
                else if (laTipo[0] == RPC)
                    respuestaRpc(loMensaje, loTokens);
                else
                    done(loTokens, 0xFD, 0, 0);
                enviar(loSalida, loTokens.toByteArray());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** One message: the packets up to the one marked last, without their headers. */
    private static ByteBuffer leerMensaje(DataInputStream poEntrada, int[] paTipo) throws IOException {
        ByteArrayOutputStream loDatos = new ByteArrayOutputStream();
        while (true) {
            int liTipo = poEntrada.read();
            if (liTipo < 0)
                return null;
            int liEstado = poEntrada.readUnsignedByte();
            int liLargo = poEntrada.readUnsignedShort();
            poEntrada.skipBytes(4);
            byte[] laDatos = new byte[liLargo - 8];
            poEntrada.readFully(laDatos);
            loDatos.write(laDatos);
            paTipo[0] = liTipo;
            if ((liEstado & 1) != 0)
                return ByteBuffer.wrap(loDatos.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    private static void enviar(OutputStream poSalida, byte[] paTokens) throws IOException {
        ByteBuffer loPaquete = ByteBuffer.allocate(8 + paTokens.length).order(ByteOrder.BIG_ENDIAN);
        loPaquete.put((byte) RESPUESTA).put((byte) 1).putShort((short) (8 + paTokens.length)).putShort((short) 0)
                .put((byte) 1).put((byte) 0).put(paTokens);
        poSalida.write(loPaquete.array());
        poSalida.flush();
    }

    /** The database a LOGIN7 message asks for (its offset and length are at 68 and 70). */
    private static String baseDeDatos(ByteBuffer poLogin) {
        int liInicio = poLogin.getShort(68) & 0xFFFF;
        byte[] laNombre = new byte[2 * (poLogin.getShort(70) & 0xFFFF)];
        poLogin.position(liInicio);
        poLogin.get(laNombre);
        return new String(laNombre, StandardCharsets.UTF_16LE);
    }

    private static void respuestaLogin(String psBaseDeDatos, ByteArrayOutputStream poTokens) {
        // ENVCHANGE: the database, the collation (strings are then read as Cp1252)
        byte[] laBase = psBaseDeDatos.getBytes(StandardCharsets.UTF_16LE);
        poTokens.write(0xE3);
        corto(poTokens, 1 + 1 + laBase.length + 1);
        poTokens.write(1);
        poTokens.write(laBase.length / 2);
        poTokens.write(laBase, 0, laBase.length);
        poTokens.write(0);
        poTokens.write(0xE3);
        corto(poTokens, 1 + 1 + COLLATION.length + 1);
        poTokens.write(7);
        poTokens.write(COLLATION.length);
        poTokens.write(COLLATION, 0, COLLATION.length);
        poTokens.write(0);
        // LOGINACK: SQL, TDS 7.1, program name and version
        byte[] laPrograma = "Microsoft SQL Server".getBytes(StandardCharsets.UTF_16LE);
        poTokens.write(0xAD);
        corto(poTokens, 1 + 4 + 1 + laPrograma.length + 4);
        poTokens.write(1);
        poTokens.write(new byte[] { 0x07, 0x01, 0x00, 0x00 }, 0, 4);
        poTokens.write(laPrograma.length / 2);
        poTokens.write(laPrograma, 0, laPrograma.length);
        poTokens.write(new byte[] { 8, 0, 0x07, (byte) 0xD0 }, 0, 4);
        done(poTokens, 0xFD, 0, 0);
    }

    /** jTDS's start-up batch begins with SELECT @@MAX_PRECISION: one tinyint row, 38. */
    private static void respuestaConsulta(ByteArrayOutputStream poTokens) {
        // Every SQL batch gets this same one-row answer, whatever its text, whereas SQL Server
        // runs the statements it is sent.
        poTokens.write(0x81);
        corto(poTokens, 1);
        corto(poTokens, 0);
        corto(poTokens, 0);
        poTokens.write(0x30);
        poTokens.write(0);
        poTokens.write(0xD1);
        poTokens.write(38);
        done(poTokens, 0xFD, 0x10, 1);
    }

    private void respuestaRpc(ByteBuffer poMensaje, ByteArrayOutputStream poTokens) {
        int liProcedimiento = -1;
        int liNombre = poMensaje.getShort() & 0xFFFF;
        if (liNombre == 0xFFFF)
            liProcedimiento = poMensaje.getShort();
        else
            poMensaje.position(poMensaje.position() + 2 * liNombre);
        poMensaje.getShort();
        List<String> loParametros = new ArrayList<String>();
        while (poMensaje.hasRemaining()) {
            int liNombreParametro = poMensaje.get() & 0xFF;
            poMensaje.position(poMensaje.position() + 2 * liNombreParametro + 1);
            loParametros.add(leerValor(poMensaje));
        }
        int liFilas = 0;
        // Any RPC other than sp_executesql, sp_prepare included, only gets a DONEPROC with no rows
        // and no return value, whereas SQL Server runs the procedure and sp_prepare hands back a
        // handle.
        if (liProcedimiento == SP_EXECUTESQL && !loParametros.isEmpty())
            liFilas = insertar(loParametros.get(0), loParametros.subList(2, loParametros.size()));
        done(poTokens, 0xFE, liFilas > 0 ? 0x10 : 0, liFilas);
    }

    /** Runs "INSERT INTO t(cols) VALUES (@Pn, ..., getdate(), ...)" with the values sent. */
    private synchronized int insertar(String psSql, List<String> poValores) {
        Matcher loInsert = INSERT.matcher(psSql);
        // Text that is not a single INSERT of this shape is skipped with a count of 0 and no
        // error, whereas SQL Server runs it or reports why it can't.
        if (!loInsert.matches())
            return 0;
        String[] laColumnas = loInsert.group(2).split(",");
        String[] laValores = loInsert.group(3).split(",(?![^(]*\\))");
        Map<String, String> loFila = new LinkedHashMap<String, String>();
        for (int i = 0; i < laColumnas.length; i++) {
            String lsValor = laValores[i].trim();
            if (lsValor.startsWith("@P"))
                lsValor = poValores.get(Integer.parseInt(lsValor.substring(2)));
            else if (lsValor.equalsIgnoreCase("getdate()"))
                lsValor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            loFila.put(laColumnas[i].trim().toUpperCase(Locale.ROOT), lsValor);
        }
        // Any table name is accepted and starts empty on its first insert, and values are kept as
        // text with no column or type checks, whereas SQL Server raises an error for a table or
        // column that does not exist.
        ioTablas.computeIfAbsent(loInsert.group(1).toUpperCase(Locale.ROOT), k -> new ArrayList<Map<String, String>>()).add(loFila);
        return 1;
    }

    /** A parameter's value as text: n/varchar, n/text and int, the types jTDS sends here. */
    private static String leerValor(ByteBuffer poMensaje) {
        int liTipo = poMensaje.get() & 0xFF;
        switch (liTipo) {
        case 0x26: { // INTN
            poMensaje.get();
            int liLargo = poMensaje.get() & 0xFF;
            if (liLargo == 0)
                return null;
            return String.valueOf(liLargo == 8 ? poMensaje.getLong() : poMensaje.getInt());
        }
        case 0xE7: // NVARCHAR
        case 0xA7: { // VARCHAR
            poMensaje.getShort();
            poMensaje.position(poMensaje.position() + COLLATION.length);
            int liLargo = poMensaje.getShort() & 0xFFFF;
            return liLargo == 0xFFFF ? null : texto(poMensaje, liLargo, liTipo == 0xE7);
        }
        case 0x63: // NTEXT
        case 0x23: { // TEXT
            poMensaje.getInt();
            poMensaje.position(poMensaje.position() + COLLATION.length);
            return texto(poMensaje, poMensaje.getInt(), liTipo == 0x63);
        }
        default:
            // This exception is not an IOException, so it ends the session thread and closes its
            // socket, whereas SQL Server accepts parameters of these other types.
            throw new IllegalStateException("TDS type not handled: " + liTipo);
        }
    }

    private static String texto(ByteBuffer poMensaje, int piLargo, boolean pbUnicode) {
        byte[] laBytes = new byte[piLargo];
        poMensaje.get(laBytes);
        return new String(laBytes, pbUnicode ? StandardCharsets.UTF_16LE : Charset.forName("windows-1252"));
    }

    private static void done(ByteArrayOutputStream poTokens, int piToken, int piEstado, int piFilas) {
        poTokens.write(piToken);
        corto(poTokens, piEstado);
        corto(poTokens, 0);
        ByteBuffer loFilas = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(piFilas);
        poTokens.write(loFilas.array(), 0, 4);
    }

    private static void corto(ByteArrayOutputStream poTokens, int piValor) {
        poTokens.write(piValor & 0xFF);
        poTokens.write((piValor >> 8) & 0xFF);
    }
}
