/*
 * Holds static string and stream helpers: null-tolerant conversions such as stringNullToBlank,
 * parseChar and stringToShort, character removal and leading-zero stripping, and reading an
 * InputStream fully into a String or byte array. The two stream readers share one pattern:
 * 1024-byte chunks copied into a ByteArrayOutputStream, the content printed to standard output,
 * and the buffer reset in finally. tokenize splits text on runs of spaces. The private constructor
 * keeps the class from being instantiated.
 */
package pe.com.melvono.sonrisasdriver.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	public static final char HUNDREDS_DELIMITER=',';
	
	public static final int CARACTER_PX=7;
	
	private StringUtils(){
	}

	/**
	 * Removes every occurrence of ch in place; the i-- re-checks the index that the next character
	 * shifts into, so "aab" minus 'a' gives "b".
	 */
	public static void remove(StringBuffer buff,char ch){
		for(int i=0;i<buff.length();i++){
			if(buff.charAt(i)==ch){
				buff.deleteCharAt(i--);
			}
		}
	}

	/**
	 * Null or empty gives 0; text outside the short range or non-numeric text throws
	 * NumberFormatException.
	 */
	public static short stringToShort(String val){
		val = (val==null || "".equals(val)?"0":val);
		return Short.parseShort(val);
	}

    public static String replace(String cad,char old,char newl){
        cad = (cad==null?"":cad);
        return cad.replace(old, newl);
    }

	public static String stringNullToBlank(String cad){
		return cad == null?"":cad;
	}

	/**
	 * Returns the first character, or a space for null or empty input.
	 */
	public static char parseChar(String cad){
		char c = ' ';
		if(cad!=null && cad.length()>0){
			c = cad.charAt(0);
		}
		return c;
	}

	/**
	 * Reads the stream to its end and returns it decoded with the platform charset; the stream
	 * itself is left open.
	 */
	public static String leerInput(InputStream in) throws IOException{
		ByteArrayOutputStream loRespuesta = new ByteArrayOutputStream(); // Objeto que almacenará la respuesta
		try {
			int len;
			byte arrByte[] = new byte[1024];
			while ((len = in.read(arrByte)) != -1) {
				// The bytes are gathered first and decoded once with the platform charset, so a
				// multibyte character split across 1024-byte chunks stays whole.
				loRespuesta.write(arrByte, 0, len);
			}
			System.out.println(loRespuesta.toString());
			return loRespuesta.toString();
		} finally {
			loRespuesta.reset();
			System.gc();
		}
	}
	
	public static byte[] parsearInput(InputStream in) throws IOException{
		System.out.println("parsearInput");
		ByteArrayOutputStream loRespuesta = new ByteArrayOutputStream(); // Objeto que almacenará la respuesta
		try {
			int len;
			byte arrByte[] = new byte[1024];
			while ((len = in.read(arrByte)) != -1) {
				loRespuesta.write(arrByte, 0, len);
			}
			System.out.println(loRespuesta.toString());
			// The raw bytes are returned as read, binary or non-ASCII data included.
			return loRespuesta.toByteArray();
		} finally {
			loRespuesta.reset();
			System.gc();
		}
	}

    /**
     * Prints the active thread count and total and free heap in kilobytes, using integer division,
     * then requests garbage collection.
     */
    public static void getStaticsMemoria() {
        System.out.println("Thread: " + Thread.activeCount());
        System.out.println("Total Memory: " + Runtime.getRuntime().totalMemory() / 1024 + " kb");
        System.out.println("Free Memory: " + Runtime.getRuntime().freeMemory() / 1024 + " kb");
        System.gc();
    }

    public static void printLog(String log,boolean flgActivo){
        if(flgActivo){
            System.out.println(log);
        }
    }

    /**
     * Drops only leading '0' characters: flag turns to 1 at the first other character, after which
     * zeros are kept, so "00100" gives "100", "000" gives "" and null gives null.
     */
    public static String quitarCerosIzquierda(String cadena){
        if (cadena != null) {
            StringBuffer retCad = new StringBuffer();
            char[] arryCad = cadena.toCharArray();
            byte flag = 0;
            for (int i = 0; i < cadena.length(); i++) {
                if (!(arryCad[i] == '0' && flag == 0)) {
                    flag = 1;
                    retCad.append(arryCad[i]);
                }
            }
            return retCad.toString();
        }
        return null;
    }

    /**
     * Splits on runs of space characters only, not tabs; e.g. "ab  cd" gives ["ab", "cd"].
     */
    private static String[] tokenize(String cad){
        List<String> lstString = new ArrayList<String>();
        String token;
        String caracter;
        String caracterSig;
        int posIni=0,posFin=0;

        for(int i=0; i<cad.length(); i++){
            caracter = String.valueOf(cad.charAt(i));
            if(i != cad.length()-1)
                caracterSig = String.valueOf(cad.charAt(i+1));
            else
                caracterSig = " ";
            // A space followed by a non-space marks the start of the next token at i+1.
            if(caracter.equals(" ") && !caracterSig.equals(" ")){
                posIni = i+1;
                continue;
            }

            // A non-space followed by a space, or by the end of the text, which reads as a space,
            // marks the token end.
            if(!caracter.equals(" ") && caracterSig.equals(" ")){
                posFin = i+1;
            }

            if(posFin > posIni){
                token = cad.substring(posIni, posFin);
                // Resetting posFin to -1 keeps the test from firing again until a new end is
                // found.
                posFin=-1;
                posIni=0;
                lstString.add(token);
            }
        }

        String[] tokens = new String[lstString.size()];
        for(int j=0; j<lstString.size(); j++)
        {
            tokens[j]=lstString.get(j);
        }

        return tokens;
    }
}
