/*
 * Stand-in for GreenDroid's action bar (outside code no registry serves): the screen's title and
 * one button per added item. Only the members the project calls.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.app.GDActivity;

public class ActionBarGD extends LinearLayout {

    public enum Type {
        Empty
    }

    private final TextView ioTitulo;
    private Type ioType = Type.Empty;

    public ActionBarGD(Context poContext) {
        super(poContext);
        setBackgroundColor(Color.rgb(0x1A, 0x23, 0x7E));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(12, 8, 8, 8);
        ioTitulo = new TextView(poContext);
        ioTitulo.setTextColor(Color.WHITE);
        ioTitulo.setTextSize(18);
        addView(ioTitulo, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Only stored, so the bar looks the same for every type, while GreenDroid's bar changes its
     * layout with its type.
     */
    public void setType(Type poType) {
        ioType = poType;
    }

    public void setTitle(CharSequence psTitulo) {
        ioTitulo.setText(psTitulo);
    }

    public ActionBarItem addItem(ActionBarItem.Type poType, int piItemId) {
        final ActionBarItem loItem = new ActionBarItem(poType, piItemId);
        final int liPosicion = getChildCount() - 1;
        Button loBoton = new Button(getContext());
        loBoton.setText(poType.getPalabra());
        loBoton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((GDActivity) getContext()).onHandleActionBarItemClick(loItem, liPosicion);
            }
        });
        addView(loBoton);
        return loItem;
    }
}
