/*
 * Stand-in for GreenDroid's GDListActivity (outside code no registry serves): a GDActivity whose
 * area below the bar is a list. Only the members the project calls.
 */
package greendroid.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class GDListActivity extends GDActivity {

    private ListView ioListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ioListView = new ListView(this);
        ioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(ioListView, view, position, id);
            }
        });
        getContentArea().addView(ioListView);
    }

    public ListView getListView() {
        return ioListView;
    }

    public void setListAdapter(ListAdapter poAdapter) {
        ioListView.setAdapter(poAdapter);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
