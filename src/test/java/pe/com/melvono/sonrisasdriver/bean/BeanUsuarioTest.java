/*
 * Checks that the login XML a BeanUsuario writes can be read back by another BeanUsuario through
 * an Android pull parser, keeping the phone id and DNI.
 */
package pe.com.melvono.sonrisasdriver.bean;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class BeanUsuarioTest {

    /** The login body carries the user and key in "in"/"dni", and the reply's "u" is read back. */
    @Test
    public void loginBodyRoundTripsThroughTheReplyReader() throws Exception {
        BeanUsuario enviado = new BeanUsuario();
        enviado.setIdNextel("51987654321");
        enviado.setDNI("40506070");
        String xml = enviado.writeXMLObject();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Advances past the document start so readXMLObject begins on the root element.
        while (parser.next() != XmlPullParser.START_TAG) { }
        BeanUsuario leido = new BeanUsuario();
        leido.readXMLObject(parser);

        // readXMLObject leaves the parser on an event of the root u element, not beyond it.
        assertEquals("u", parser.getName());
        assertEquals("51987654321", leido.getIdNextel());
        assertEquals("40506070", leido.getDNI());
    }
}
