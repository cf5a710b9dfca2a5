package com.brirenex.lgumithatalahatuofln;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The flow that every player screen shares: it shows the tracks of the playlist that
 * PlaylistManager loads, or expands from the track arrays and saves when no fresh file is saved.
 * Tapping a track loads it into the audio cache and shows its info. Each screen hands in its own
 * callbacks for that and pushes its own fields to the info dialog and the controls.
 */
public abstract class PlayerScreenActivity extends Activity {

    static final String PLAYLIST_FILENAME = "playlist";
    static final int SPAN_COUNT = 2;

    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_LOADING = 3;

    RecyclerView recyclerView;
    TextView controls;
    final List<AudioItem> tracks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Downloader downloader;
    private String trackInfoText = "";

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(intent.getAction())) {
                expandPlaylist();
            } else {
                showTracks(PlaylistManager.getCurrentPlaylist());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, SPAN_COUNT));
        recyclerView.setAdapter(new TrackAdapter());
        controls = new TextView(this);
        controls.setVisibility(View.GONE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(controls);
        layout.addView(recyclerView);
        setContentView(layout);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        Intent load = new Intent(PlaylistManager.ACTION_LOAD, null, this, PlaylistManager.class);
        load.putExtra(PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
        startService(load);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        stopLoading();
        super.onDestroy();
    }

    /** The screen's $16: gets the Downloader's answer for the item. */
    abstract Downloader.LoadCallback createLoadCallback(AudioItem item);

    /** The screen's $17: fills the screen's fields from the track info and shows it. */
    abstract TrackInfoCallback createTrackInfoCallback(AudioItem item);

    /** The screen's $18: shows the item's own fields where no track info can be had. */
    abstract Runnable createNoTrackInfoRunnable(AudioItem item);

    /** The screen's $19: tells that the track could not be loaded. */
    abstract Runnable createLoadFailedRunnable(AudioItem item);

    /** A tap on a track: dialog 3 while the track loads into the cache. */
    void onTrackSelected(AudioItem item) {
        stopLoading();
        showDialog(DIALOG_LOADING);
        downloader = new Downloader(this, item, createLoadCallback(item));
        downloader.start();
    }

    /**
     * The screens' result method: reads the track info from the cached file and posts the
     * screen's callback for it.
     */
    void onItemLoaded(AudioItem item, LoadResult result) {
        if (!result.isLoaded()) {
            handler.post(createLoadFailedRunnable(item));
            return;
        }
        final TrackInfo info = TrackInfo.read(result.path);
        if (info == null) {
            handler.post(createNoTrackInfoRunnable(item));
            return;
        }
        final TrackInfoCallback callback = createTrackInfoCallback(item);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTrackInfo(info);
            }
        });
    }

    /** Stops waiting for the track that is loading, if any. */
    void stopLoading() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }

    /** Sets the text of the track info dialog: the given fields that aren't empty, a line each. */
    void setTrackInfo(String... fields) {
        List<String> lines = new ArrayList<>();
        for (String field : fields) {
            if (!TextUtils.isEmpty(field)) {
                lines.add(field);
            }
        }
        trackInfoText = TextUtils.join("\n", lines);
        // The next showDialog creates the dialog anew with this text.
        removeDialog(DIALOG_TRACK_INFO);
        controls.setText(lines.isEmpty() ? "" : lines.get(0));
    }

    /** Shows the controls for the selected track, or hides them. */
    void setControlsVisible(boolean visible) {
        controls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOADING) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading_track_info));
            dialog.setIndeterminate(true);
            return dialog;
        } else if (id == DIALOG_TRACK_INFO) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    /** The saved playlist is missing or stale: expand it from the arrays, then save it. */
    private void expandPlaylist() {
        PlaylistManager.setCurrentPlaylist(
                new Playlist(getPackageName(), getString(R.string.playlist_title)));
        Intent expand = new Intent(PlaylistManager.ACTION_EXPAND, null, this,
                PlaylistManager.class);
        expand.putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.track_files);
        expand.putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.track_titles);
        expand.putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.track_descriptions);
        expand.putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.track_types);
        expand.putExtra(PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
        expand.putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(expand);
    }

    private void showTracks(Playlist playlist) {
        tracks.clear();
        if (playlist != null) {
            tracks.addAll(playlist.tracks);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private final class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setPadding(24, 24, 24, 24);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AudioItem item = tracks.get(position);
            ((TextView) holder.itemView).setText(item.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTrackSelected(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
