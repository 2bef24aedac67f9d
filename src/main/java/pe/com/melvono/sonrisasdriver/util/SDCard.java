/*
 * Works with files under a fixed folder on external storage: zipping one file, copying a file
 * under a new extension, keeping daily log files and listing or deleting directory contents. Paths
 * are built by plain string concatenation, so directory arguments must already end with a
 * separator. writeLineLog ties several helpers together: Ruta(10) gives the log folder,
 * crearDirectorio makes sure it exists, getNameFilesDirectorio counts its files and
 * eliminarFileOld trims the oldest one. The copy and zip helpers derive the output name from the
 * text before the first dot of the input name.
 */
package pe.com.melvono.sonrisasdriver.util;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SDCard {

    public final static int IMG_VISITAS = 0;


    /**
     * Zips a single file into directorioDestino + nombreSalida with one entry named nombreArchivo,
     * and returns nombreSalida.
     */
    public static String comprimirFicheroNAME(
            String directorioOrigen,
            String nombreArchivo,
            String directorioDestino,
            String nombreSalida) throws Exception {

        String outputFilename = nombreSalida;
        File inputFile = new File(directorioOrigen + nombreArchivo);
        BufferedInputStream fis = new BufferedInputStream(new FileInputStream(inputFile));

        File outputFile = new File(directorioDestino + outputFilename);
        FileOutputStream fos = new FileOutputStream(outputFile);

        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

        try {
            int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The whole input is gathered in memory before the entry is written, so memory use
            // grows with the file size.
            for (;;) {
                int bytesLeidos = fis.read(buffer);
                if (bytesLeidos == -1) break;
                stream.write(buffer, 0, bytesLeidos);
            }
            byte[] bytes = stream.toByteArray();
            ZipEntry entry = new ZipEntry(nombreArchivo);
            zos.putNextEntry(entry);
            zos.write(bytes);
            zos.closeEntry();
        }
        finally {
            zos.close();
            fos.close();
            fis.close();
        }
        return outputFilename;
    }


    /**
     * Like comprimirFicheroNAME, but the output name is the text before the first dot plus
     * extension, e.g. "datos.v1.txt" with ".zip" gives "datos.zip"; the entry inside keeps the
     * full original name.
     */
    public static String comprimirFichero(
            String directorioOrigen, String nombreArchivo, String directorioDestino, String extension) throws Exception {

        String[] nombreArchivoSinExtencion = nombreArchivo.split("\\.");

        String nombreArchivoRar = nombreArchivoSinExtencion[0] + extension;

        String outputFilename = nombreArchivoRar;
        File inputFile = new File(directorioOrigen + nombreArchivo);
        BufferedInputStream fis = new BufferedInputStream(new FileInputStream(inputFile));

        File outputFile = new File(directorioDestino + outputFilename);

        FileOutputStream fos = new FileOutputStream(outputFile);

        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

        try {
            int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (;;) {
                int bytesLeidos = fis.read(buffer);
                if (bytesLeidos == -1) break;
                stream.write(buffer, 0, bytesLeidos);
            }
            byte[] bytes = stream.toByteArray();
            ZipEntry entry = new ZipEntry(nombreArchivo);
            zos.putNextEntry(entry);
            zos.write(bytes);
            zos.closeEntry();
        }
        finally {
            zos.close();
            fos.close();
            fis.close();
        }
        return outputFilename;
    }


    /**
     * Maps a location code to a folder below the external storage base: 10 gives the log folder
     * and 11 the photo folder, and any other code gives the base path alone.
     */
    private static String leer_rutas(int ubicacion){
        String linea="";
        String ruta=Environment.getExternalStorageDirectory() + "/NextelApp/sesgareparto/";
        String resultado="";
        try
        {
            if (ubicacion == 10)
            {
                linea = "/LOG/";
            }
            else if (ubicacion == 11)
            {
                linea = "/Foto/";
            }
            resultado=ruta+linea;
            return resultado;
        }
        catch(Exception e)
        {
        }
        return resultado;
    }

    public static boolean existsFile(String ruta){
        File file = new File(ruta);
        if(file.exists())
            return true;
        else
            return false;
    }

    public static String Ruta(int _ubicacion){
        return leer_rutas(_ubicacion);
    }

    /**
     * mkdirs also creates missing parent folders; its boolean result is ignored, so a failure
     * surfaces only when a later file operation fails.
     */
    public static void crearDirectorio(String ruta) {
        File directorio = new File(ruta);
        if (!directorio.exists()) {
            directorio.mkdirs();
        }
    }

    /**
     * Returns true when any entry name in the directory contains cadena as a substring; a path
     * that is not a directory gives false.
     */
    public static boolean buscarCoincidenciaFile(String ruta, String cadena){
        File directorio = new File(ruta);
        if(directorio.isDirectory()){
            for (int i = 0; i < directorio.list().length; i++) {
                String nameFile = directorio.list()[i];
                if(nameFile.contains(cadena)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes the direct entries of the directory; File.delete does not remove a non-empty
     * subdirectory, so nested content stays.
     */
    public static void eliminarFilesToDirectory(String ruta){
        File directorio = new File(ruta);
        if (!directorio.exists() || !directorio.isDirectory()) {
            return;
        }
        File[] files = getFilesDirectorio(ruta);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            file.delete();
        }
    }

    /**
     * Deletes the file whose name, before the first dot, is the smallest integer, as ruta + number
     * + ".txt"; eight-digit names such as those from writeLineLog fit below the 99999999 start
     * value, and a name that is not an integer throws NumberFormatException.
     */
    public static void eliminarFileOld(String ruta){
        int fechaMax = 99999999;

        File directorio = new File(ruta);
        if (!directorio.exists() || !directorio.isDirectory()) {
            return;
        }

        File[] files = getFilesDirectorio(ruta);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String lsFileSinExt = file.getName().split("\\.")[0];

            if(Integer.parseInt(lsFileSinExt) < fechaMax)
                fechaMax = Integer.parseInt(lsFileSinExt);
        }
        eliminarFile(ruta + String.valueOf(fechaMax) + ".txt");
    }

    public static void eliminarFile(String ruta){
        File file = new File(ruta);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Appends cadena to today's log file, named by yyyyMMdd with ".txt", prefixed by the 24-hour
     * time, and echoes it to Logcat.
     */
    public static void writeLineLog(String cadena){
        try {
            Calendar loCalendario = Calendar.getInstance();
            Date loDate = loCalendario.getTime();
            String fechaddMMyyyy = DateFormat.format("yyyyMMdd", loDate).toString();
            SDCard.crearDirectorio(SDCard.Ruta(10));
            File file = new File(SDCard.Ruta(10) + fechaddMMyyyy + ".txt");
            // The count is taken before today's file is created, so a new day's file is not yet
            // included.
            String[] archivos = SDCard.getNameFilesDirectorio(SDCard.Ruta(10));
            int cant = (archivos == null? 0 : archivos.length);
            if (!file.exists()){
                file.createNewFile();
            }
            // With more than five files present, the one with the lowest numeric name, the
            // earliest day, is removed, capping how many daily logs accumulate.
            if(cant > 5){
                SDCard.eliminarFileOld(SDCard.Ruta(10));
            }
            // FileWriter in append mode keeps earlier lines of the day.
            BufferedWriter bW = new BufferedWriter(new FileWriter(file, true));
            bW.write(DateFormat.format("kk:mm:ss", Calendar.getInstance().getTime()).toString()+": "+cadena);
            Log.v("Log", cadena);
            bW.newLine();
            bW.flush();
            bW.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the directory's File entries, or null when the path is not a directory.
     */
    public static File[] getFilesDirectorio(String ruta){
        File directorio = new File(ruta);
        if(directorio.isDirectory()){
            return directorio.listFiles();
        }
        return null;
    }

    /**
     * Returns null unless the path names an existing regular file.
     */
    public static File getFile(String ruta){
        File file = new File(ruta);
        if(!file.isFile())
            file = null;
        return file;
    }

    /**
     * Size in bytes as a double; a missing path or a directory gives 0.
     */
    public static double getSizeFile(String ruta){
        File file = new File(ruta);
        if(file.exists()){
            if(file.isFile()){
                return file.length();
            }
        }
        return 0;
    }

    public static String[] getNameFilesDirectorio(String ruta){
        File directorio = new File(ruta);
        if(directorio.isDirectory()){
            return directorio.list();
        }
        return null;
    }

    /**
     * Copies a file into directorioDestino, creating that folder first, under the name before the
     * first dot plus puntoExtension, e.g. "foto.jpg" with ".bak" gives "foto.bak", and returns
     * that name.
     */
    public static String generarCopiaFile(String directorioOrigen, String fileNameOrigen, String directorioDestino, String puntoExtension) throws Exception {

        String[] fileNameOrigenSinExt = fileNameOrigen.split("\\.");

        String fileNameDestino = fileNameOrigenSinExt[0] + puntoExtension;

        String outputFilename = fileNameDestino;

        crearDirectorio(directorioDestino);
        File outputFile = new File(directorioDestino + outputFilename);

        if (!outputFile.exists()) {
            outputFile.createNewFile();
        }

        File inputFile = new File(directorioOrigen + fileNameOrigen);
        BufferedInputStream fis = new BufferedInputStream(new FileInputStream(inputFile));

        FileOutputStream fos = new FileOutputStream(outputFile);

        BufferedOutputStream bufferOut = new BufferedOutputStream(fos);

        try {
            int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            for (;;) {
                int bytesLeidos = fis.read(buffer);
                if (bytesLeidos == -1) break;
                bufferOut.write(buffer, 0, bytesLeidos);
            }
            // The flush is needed because only fos is closed, not bufferOut, so bytes still held
            // in bufferOut would otherwise never reach the file.
            bufferOut.flush();
        }
        finally {
            fos.close();
            fis.close();
        }
        return outputFilename;

    }


    /**
     * Reads the whole file into a byte array, taking at most 1 MB per read as sized by
     * available(); the loop stops once read returns 0 or -1.
     */
    public static byte[] leerImagen(String pathToFile) throws IOException{
        File file = new File(pathToFile);
        int maxBufferSize = 1024 * 1024;
        FileInputStream fileInputStream = new FileInputStream(file);
        int bytesAvailable = fileInputStream.available();
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while (bytesRead > 0) {
            // Only the bytes actually read are copied; a short read fills part of the buffer.
            outputStream.write(buffer, 0, bytesRead);
            bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }
        fileInputStream.close();
        return outputStream.toByteArray();
    }

}
