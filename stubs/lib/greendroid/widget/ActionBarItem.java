/*
 * Stand-in for GreenDroid's action bar item (outside code no registry serves): the item's type,
 * shown as a word on its button, and its id. Only the members the project calls.
 */
package greendroid.widget;

public class ActionBarItem {

    public enum Type {
        Compose("Registrar"), Info("Info"), Locate("Mapa"), LocateMyself("Centrar"), Settings("Ajustes"),
        Nex_Back("Volver"), Nex_Exit("Salir");

        private final String isPalabra;

        Type(String psPalabra) {
            isPalabra = psPalabra;
        }

        public String getPalabra() {
            return isPalabra;
        }
    }

    private final Type ioType;
    private final int iiItemId;

    public ActionBarItem(Type poType, int piItemId) {
        ioType = poType;
        iiItemId = piItemId;
    }

    public int getItemId() {
        return iiItemId;
    }

}
