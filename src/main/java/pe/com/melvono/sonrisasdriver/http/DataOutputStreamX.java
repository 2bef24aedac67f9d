/*
 * Writes strings as a length prefix (int, short or byte) followed by writeChars, which writes two
 * bytes per char. For example, writeStringShort("ab") writes 00 02 and then 4 bytes.
 */
package pe.com.melvono.sonrisasdriver.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataOutputStreamX extends DataOutputStream {

    public DataOutputStreamX(OutputStream os) {
        super(os);
    }

    public void writeString(String psValue) throws IOException {
        writeInt(psValue.length());
        writeChars(psValue);
    }

    public void writeStringShort(String psValue) throws IOException {
        writeShort(psValue.length());
        writeChars(psValue);
    }

    public void writeStringByte(String psValue) throws IOException {
        writeByte(psValue.length());
        writeChars(psValue);
    }

}
