/*
 * Lists the tracked channels read from BaseListOfChannel, opens ChannelViewActivity for a tapped
 * row, and removes a channel when its row's delete button is pressed. The channel item list and
 * the adapter's titles are kept parallel by position: both are filled in the same order, and a
 * removal drops the same index from each. A removal also deletes the database row and tells
 * ChannelService through ACTION_REMOVE_CHANNEL.
 */
package rgv.project.youtubesearch;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import rgv.project.youtubesearch.adapters.TrackinListViewAdapter;
import rgv.project.youtubesearch.bases.BaseListOfChannel;

public class TrackingActivity extends AppCompatActivity {
    ListView lv;
    TrackinListViewAdapter adapter;
    ArrayList<BaseListOfChannel.ChannelListItem> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trackingactivity_layout);

        BaseListOfChannel base = new BaseListOfChannel(this);
        list = base.readchannels();
        // The database helper is closed right after reading; a null result becomes an empty list
        // so later code can index and size it.
        base.close();
        if (list == null)
            list = new ArrayList<>();

        adapter = new TrackinListViewAdapter(this);
        ArrayList<String> titles = new ArrayList<>();
        for (BaseListOfChannel.ChannelListItem item : list) {
            titles.add(item.channeltitle);
        }
        adapter.addAll(titles);

        lv = findViewById(R.id.lv);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TrackingActivity.this, ChannelViewActivity.class);
                // position indexes list directly, relying on list and adapter sharing the same
                // order.
                intent.putExtra("channelid", list.get(position).channelid);
                intent.putExtra("channeltitle", list.get(position).channeltitle);
                startActivity(intent);
            }
        });

        adapter.setRemoveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button tag holds the row position
                int index = (int) v.getTag();
                // Ignores stale tags; for example, a tag of 3 when only three channels remain
                // returns here.
                if (index < 0 || index >= list.size())
                    return;
                adapter.remove(list.get(index).channeltitle);
                adapter.notifyDataSetChanged();
                BaseListOfChannel dataBaseHandler = new BaseListOfChannel(TrackingActivity.this);
                dataBaseHandler.deleteChannel(list.get(index).baseid);
                dataBaseHandler.close();
                // Read before list.remove, because the removal shifts later items down by one.
                String channelid = list.get(index).channelid;
                list.remove(index);

                Intent intent = new Intent(TrackingActivity.this, ChannelService.class);
                intent.setAction(ChannelService.ACTION_REMOVE_CHANNEL);
                intent.putExtra("channelid", channelid);
                // From Android O on, the service is started with startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(intent);
                else startService(intent);
            }
        });


    }


}
