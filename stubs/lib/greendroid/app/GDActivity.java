/*
 * Stand-in for GreenDroid's GDActivity (outside code no registry serves): an activity with an
 * action bar on top and the screen's own layout below it. Only the members the project calls.
 */
package greendroid.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import greendroid.widget.ActionBarGD;
import greendroid.widget.ActionBarItem;

public class GDActivity extends Activity {

    private ActionBarGD ioActionBar;
    private FrameLayout ioContenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout loRaiz = new LinearLayout(this);
        loRaiz.setOrientation(LinearLayout.VERTICAL);
        ioActionBar = new ActionBarGD(this);
        ioContenido = new FrameLayout(this);
        loRaiz.addView(ioActionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loRaiz.addView(ioContenido, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(loRaiz);
    }

    public ActionBarGD getActionBarGD() {
        return ioActionBar;
    }

    /** Adds a button for the item to the bar; its click reaches onHandleActionBarItemClick. */
    public ActionBarItem addActionBarItem(ActionBarItem.Type poType, int piItemId) {
        return ioActionBar.addItem(poType, piItemId);
    }

    /** Fills the area below the bar with the layout. */
    public void setActionBarContentView(int piLayoutId) {
        ioContenido.removeAllViews();
        getLayoutInflater().inflate(piLayoutId, ioContenido);
    }

    protected FrameLayout getContentArea() {
        return ioContenido;
    }

    public boolean onHandleActionBarItemClick(ActionBarItem poItem, int piPosition) {
        return false;
    }
}
