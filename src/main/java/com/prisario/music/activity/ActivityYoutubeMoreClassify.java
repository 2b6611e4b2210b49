/*
 * Lists a YoutubeItemGroup's items under the group's title. start packs the group into the intent
 * as a parcelable extra. onCreate reads it back, sets the title, and wires a vertical list with
 * its adapter and a size-1 divider in the given color before applying the background.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.youtube.YoutubeItemGroup;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.RecyclerItemBuilder;

import media.plus.music.musicplayer.R;

public class ActivityYoutubeMoreClassify extends BaseActivity {

    /**
     * The group travels under the key "key_items"; onCreate reads the same key and needs it
     * present, since it reads the title straight away.
     */
    public static void start(Context context, YoutubeItemGroup keys) {
        Intent intent = new Intent(context, ActivityYoutubeMoreClassify.class);
        intent.putExtra("key_items", keys);
        context.startActivity(intent);
    }


    TextView titleView;
    LinearLayout titleLayout;
    MusicRecyclerView recyclerView;

    YoutubeItemGroup group;

    private YoutubeItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the home layout, so the title bar and list ids are those of that screen.
        setContentView(R.layout.activity_home);
        setupStatusBar(savedInstanceState);
        titleView = (TextView) findViewById(R.id.main_title);
        titleLayout = (LinearLayout) findViewById(R.id.main_title_layout);
        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);

        group = getIntent().getParcelableExtra("key_items");
        titleView.setText(group.getTitle());

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.o();
        recyclerView.a(layoutManager);
        recyclerView.a();
        adapter = new YoutubeItemAdapter(this, this, group.getItems());
        recyclerView.a(adapter);
        recyclerView.a(((RecyclerItemBuilder) ((RecyclerItemBuilder) new RecyclerItemBuilder(this)
                .color(0x1affffff)).size(1)).build());
        applyBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.c();
    }

    /**
     * Click handler that closes the screen through the normal back path.
     */
    public void onViewClicked(View view) {
        this.onBackPressed();
    }
}
