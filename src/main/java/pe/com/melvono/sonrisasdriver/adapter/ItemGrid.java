package pe.com.melvono.sonrisasdriver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pe.com.melvono.sonrisasdriver.R;

/**
 * Grid cell built in code: a vertical, centered LinearLayout holding an image above a label.
 * Fields stay package-visible so MenuGridAdapter can rebind them on reuse.
 */
class ItemGrid extends LinearLayout {

    ImageView imageView;
    TextView textView;

    public ItemGrid(Context context, int imageResource, String textViewText) {
        super(context);

        // Establecemos la configuración del LinearLayout
        setPadding(5, 10, 5, 10);
        // Centering applies to both children since the layout stacks them vertically.
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);


        // ------------------
        // IMAGEN
        // ------------------

        // Declaramos un ImageView
        imageView = new ImageView(context);

        // Establecemos el layout
        imageView.setLayoutParams(new AbsListView.LayoutParams(105, 110));

        // Configuramos el tipo de scala
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Establecemos el padding que va a tener la imagen
        imageView.setPadding(5, 5, 5, 5);

        // Establecemos el background
        imageView.setBackgroundResource(R.drawable.bck_menugrid_item);


        // Establecemos el contenido de la imagen
        imageView.setImageResource(imageResource);

        // Establecemos la vista de imagen
        addView(imageView);


        // ------------------
        // TEXTVIEW
        // ------------------

        // Declaramos las propiedades del textview
        LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

        // Declaramos el TextView
        textView = new TextView(context);

        // Establecemos el contenido del TextView
        textView.setText(textViewText);

        // Establecemos el color del TextView
        textView.setTextColor(Color.parseColor("#585858"));


        // Centers the label text horizontally within the full cell width given by MATCH_PARENT.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Size is in scaled pixels, the single-argument setTextSize default.
        textView.setTextSize(13);

        // A null family keeps the default typeface and only applies the bold style.
        textView.setTypeface(null, Typeface.BOLD);

        // Establecemos las propiedades del TextView
        textView.setLayoutParams(paramsTextView);


        // Establecemos el TextView del ítem
        addView(textView);
    }
}
