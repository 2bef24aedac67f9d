package pe.com.torlalin.android.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.item.Item;
import greendroid.widget.item.ItextItem;
import greendroid.widget.itemview.ItemView;

/**
 * Item de lista con un texto y un encabezado opcional.
 */
public class HeadedTextItem extends Item implements ItextItem {

	private String isText;
	private String isHeaderText;

	public HeadedTextItem(String psText) {
		isText = psText;
	}

	public String getText() {
		return isText;
	}

	public void setText(String psText) {
		isText = psText;
	}

	public String getHeaderText() {
		return isHeaderText;
	}

	public void setHeaderText(String psHeaderText) {
		isHeaderText = psHeaderText;
	}

	@Override
	public ItemView newView(Context poContext, ViewGroup poParent) {
		return new Fila(poContext);
	}

	private static class Fila extends LinearLayout implements ItemView {
		private final TextView ioHeader;
		private final TextView ioText;

		Fila(Context poContext) {
			super(poContext);
			setOrientation(VERTICAL);
			ioHeader = new TextView(poContext);
			ioText = new TextView(poContext);
			addView(ioHeader);
			addView(ioText);
		}

		public void setObject(Item poItem) {
			HeadedTextItem loItem = (HeadedTextItem) poItem;
			ioHeader.setText(loItem.getHeaderText());
			ioHeader.setVisibility(loItem.getHeaderText() == null ? GONE : VISIBLE);
			ioText.setText(loItem.getText());
		}
	}
}
