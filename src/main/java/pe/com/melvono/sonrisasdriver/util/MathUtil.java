/*
 * Performs decimal arithmetic and comparisons on numbers held as strings, accepting either a comma
 * or a point as the decimal separator. sumar, restar, multiplicar, dividir and abs swap commas for
 * points, parse to double and round each operand to PRECISION places through setPrecision. They
 * return the double's string form, so callers get text such as "3.5" or "1.0E-4". Null or empty
 * operands are handled per method: sumar and restar hand back the other operand, multiplicar and
 * dividir treat them as zero, and abs and setScale return null. porcentaje chains dividir into
 * multiplicar, and compareFloat answers with the FLOAT_ constants.
 */
package pe.com.melvono.sonrisasdriver.util;

import java.math.BigDecimal;

public class MathUtil {
	public static char SIMBOLO_DECIMAL = '.';
	
	/**
	 * Number of decimal places every operand is rounded to before arithmetic, so 1.23456789012
	 * enters as 1.2345678901.
	 */
	private static final int PRECISION=10;
	/**
	 * Return codes of compareFloat: -1 when the first value is smaller, 1 when larger, 0 when
	 * equal.
	 */
	public static final int FLOAT_MINOR = -1;
	public static final int FLOAT_MAJOR = 1;
	public static final int FLOAT_EQUALS = 0;
			
	/**
	 * Returns true when the text, with a comma read as a point, parses as a double; a lone "." or
	 * "," and null or empty text give false, while forms that Double.parseDouble accepts, such as
	 * "1e3" or "NaN", give true.
	 */
	public static boolean isNumber(String texto){
		boolean resultado = false;
		if (texto != null && !"".equals(texto)){
            String numero = texto.replace(',', '.');
			if (!".".equals(numero))
				try{
					Double.parseDouble(numero);
					resultado = true;
				}catch(Exception excepcion){
					// A parse failure is printed to standard output along with its stack trace,
					// then false is returned.
					System.out.println("b=" + numero);
					excepcion.printStackTrace();
				}
		}
		return resultado;
	}

    /**
     * Adds two numeric strings, for example "1,5" and "2" give "3.5"; if one operand is null or
     * empty the other is returned exactly as given, commas included, and if both are, operando1
     * comes back.
     */
    public static String sumar(String operando1, String operando2) {
        String resultado;
        if (operando2 == null || "".equals(operando2)) {
            resultado = operando1;
        } else if (operando1 == null || "".equals(operando1)) {
            resultado = operando2;
        } else {
            operando2 = operando2.replace(',', '.');
            double numero1 = Double.parseDouble(operando1.replace(',', '.'));
            double numero2 = Double.parseDouble(operando2);
            numero1 = setPrecision(numero1, PRECISION);
            numero2 = setPrecision(numero2, PRECISION);
            // Concatenating with "" uses Double.toString, so whole results still carry ".0", e.g.
            // "4.0".
            resultado = numero1 + numero2 + "";
        }
        return resultado;
    }

    /**
     * Subtracts operando2 from operando1, e.g. "5" and "1,5" give "3.5"; an empty operando2
     * returns operando1 as given and an empty operando1 returns operando2 unchanged, with no sign
     * change.
     */
    public static String restar(String operando1, String operando2) {
        String resultado;
        if (operando2 == null || "".equals(operando2)) {
            resultado = operando1;
        } else if (operando1 == null || "".equals(operando1)) {
            resultado = operando2;
        } else {
            operando2 = operando2.replace(',', '.');
            double numero1 = Double.parseDouble(operando1.replace(',', '.'));
            double numero2 = Double.parseDouble(operando2);
            numero1 = setPrecision(numero1, PRECISION);
            numero2 = setPrecision(numero2, PRECISION);
            resultado = numero1 - numero2 + "";
        }
        return resultado;
    }

    /**
     * Multiplies after turning null or empty operands into "0", so "" times "7" gives "0.0"; a
     * non-numeric operand makes Double.parseDouble throw NumberFormatException.
     */
    public static String multiplicar(String operando1, String operando2) {
        if (operando2 == null || "".equals(operando2)) {
            operando2 = "0";
        }
        if (operando1 == null || "".equals(operando1)) {
            operando1 = "0";
        }
        operando2 = operando2.replace(',', '.');
        double numero1 = Double.parseDouble(operando1.replace(',', '.'));
        double numero2 = Double.parseDouble(operando2);
        numero1 = setPrecision(numero1, PRECISION);
        numero2 = setPrecision(numero2, PRECISION);
        String resultado = (numero1 * numero2) + "";
        return resultado;
    }

    /**
     * Divides dividendo by divisor; a null or empty divisor short-circuits to the string "0",
     * whereas a divisor of "0" reaches the double division and yields "Infinity" or "NaN" instead
     * of throwing.
     */
    public static String dividir(String dividendo, String divisor) {
        String resultado;
        if (divisor == null || "".equals(divisor)) {
            resultado = "0";
        } else {
            if (dividendo == null || "".equals(dividendo)) {
                dividendo = "0";
            }
            divisor = divisor.replace(',', '.');
            double numero1 = Double.parseDouble(dividendo.replace(',', '.'));
            double numero2 = Double.parseDouble(divisor);
            numero1 = setPrecision(numero1, PRECISION);
            numero2 = setPrecision(numero2, PRECISION);
            resultado = numero1 / numero2 + "";
        }
        return resultado;
    }

    /**
     * Returns the absolute value as text, e.g. "-2,5" gives "2.5"; null or empty input gives null.
     */
    public static String abs(String valor) {
        String resultado;
        if (valor == null || "".equals(valor)) {
            resultado = null;
        } else {
            double numero = Double.parseDouble(valor.replace(',', '.'));
            numero = setPrecision(numero, PRECISION);
            resultado = Math.abs(numero) + "";
        }
        return resultado;
    }

    /**
     * Rounds half up to escala decimal places, e.g. "3,14159" with 2 gives "3.14"; the result is a
     * double again, so trailing zeros are dropped ("2.50" becomes "2.5").
     */
    public static String setScale(String valor, int escala) {
        String resultado;
        if (valor == null || "".equals(valor)) {
            resultado = null;
        } else {
            double numero = Double.parseDouble(valor.replace(',', '.'));
            numero = setPrecision(numero, escala);
            resultado = numero + "";
        }
        return resultado;
    }

    /**
     * Same steps as setScale, routed through setPrecisionCassinelli, which rounds the same way as
     * setPrecision.
     */
    public static String setScaleCassinelli(String valor, int escala) {
        String resultado;
        if (valor == null || "".equals(valor)) {
            resultado = null;
        } else {
            double numero = Double.parseDouble(valor.replace(',', '.'));
            numero = setPrecisionCassinelli(numero, escala);
            resultado = numero + "";
        }
        return resultado;
    }

    /**
     * Strictly-greater test with empty-operand rules: a null or empty operando2 yields true
     * whatever operando1 holds, so two empty values also give true, and an empty operando1
     * otherwise gives false.
     */
    public static boolean esMayor(String operando1, String operando2) {
        boolean resultado = true;
        if (operando2 == null || "".equals(operando2)) {
            //se considerara mayor operando1
        } else if (operando1 == null || "".equals(operando1)) {
            resultado = false;
        } else {
            String numero2 = operando2.replace(',', '.');
            if (!(Double.parseDouble(operando1.replace(',', '.')) > Double.parseDouble(numero2))) {
                resultado = false;
            }
        }
        return resultado;
    }

    /**
     * Same rules as esMayor but with >=, so "2" against "2,0" gives true.
     */
    public static boolean esMayorIgual(String operando1, String operando2) {
        boolean resultado = true;
        if (operando2 == null || "".equals(operando2)) {
            //se considerara mayor operando1
        } else if (operando1 == null || "".equals(operando1)) {
            resultado = false;
        } else {
            String numero2 = operando2.replace(',', '.');
            if (!(Double.parseDouble(operando1.replace(',', '.')) >= Double.parseDouble(numero2))) {
                resultado = false;
            }
        }
        return resultado;
    }

    /**
     * Compares as float, with null or empty treated as "0"; e.g. null against "-1" gives
     * FLOAT_MAJOR, and a "NaN" operand fails both == and >, so it gives FLOAT_MINOR.
     */
    public static int compareFloat(String value1, String value2){
		int toReturn = 0;
		float operador1 , operador2;
		value1 = (value1==null || "".equals(value1)?"0":value1);
		value2 = (value2==null || "".equals(value2)?"0":value2);
        value1 = value1.replace(',', '.');
        value2 = value2.replace(',', '.');
		operador1 = Float.parseFloat(value1);
		operador2 = Float.parseFloat(value2);
		toReturn = operador1==operador2?MathUtil.FLOAT_EQUALS:(operador1>operador2?MathUtil.FLOAT_MAJOR:MathUtil.FLOAT_MINOR);
		return toReturn;
	}

    public static String porcentaje(String porcentaje, String entero) {
        // The percentage is computed as porcentaje / entero * 100; for example "25" and "200" give
        // "12.5". An empty or zero entero gives "0.0" through dividir's "0" result.
        return (multiplicar(dividir(porcentaje, compareFloat(entero, "0") == FLOAT_EQUALS ? "" : entero), "100"));
    }

    /**
     * new BigDecimal(double) takes the exact binary value of the double, which is then rounded
     * half up to the given scale and converted back to double.
     */
    private static double setPrecision(double valor, int precision) {
        return new BigDecimal(valor).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static double setPrecisionCassinelli(double valor, int precision) {
        return new BigDecimal(valor).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
