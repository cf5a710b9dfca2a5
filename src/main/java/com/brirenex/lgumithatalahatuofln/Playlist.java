package com.brirenex.lgumithatalahatuofln;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its metadata and its tracks.
 */
public class Playlist {

    public String id;
    public String title;
    public String description;
    public String link;
    public String author;
    public String imageUrl;
    public final List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Writes a playlist to, or reads one from, a file in the app's files dir: the playlist's
     * fields and its tracks. The file's modification time is the time it was written.
     */
    public static class PlaylistLoader {

        public enum LoaderState { IDLE, READING, WRITING, DONE, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.IDLE;
        /** When the file read or written was last written, in milliseconds since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Throws FileNotFoundException when the file is missing. A cancel during the read leaves
         * the state CANCELLED and no playlist.
         */
        public void read(Context context, String filename) throws IOException {
            state = LoaderState.READING;
            try (DataInputStream in = new DataInputStream(
                    new BufferedInputStream(context.openFileInput(filename)))) {
                Playlist p = new Playlist(readString(in), readString(in));
                p.description = readString(in);
                p.link = readString(in);
                p.author = readString(in);
                p.imageUrl = readString(in);
                for (int n = in.readInt(); n > 0; n--) {
                    if (state == LoaderState.CANCELLED) {
                        return;
                    }
                    p.tracks.add(new AudioItem(readString(in), readString(in), readString(in),
                            readString(in)));
                }
                timestamp = context.getFileStreamPath(filename).lastModified();
                playlist = p;
                finish();
            } catch (IOException e) {
                fail();
                throw e;
            }
        }

        public void write(Context context, String filename) throws IOException {
            state = LoaderState.WRITING;
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                for (String s : new String[] {playlist.id, playlist.title, playlist.description,
                        playlist.link, playlist.author, playlist.imageUrl}) {
                    writeString(out, s);
                }
                out.writeInt(playlist.tracks.size());
                for (AudioItem item : playlist.tracks) {
                    writeString(out, item.title);
                    writeString(out, item.description);
                    writeString(out, item.url);
                    writeString(out, item.trackType);
                }
            } catch (IOException e) {
                fail();
                throw e;
            }
            // Read once the stream is closed, so the time is that of the last write.
            timestamp = context.getFileStreamPath(filename).lastModified();
            finish();
        }

        /** The playlist that the last read gave, or the one that was written. */
        public Playlist createPlaylist(Context context) {
            return playlist;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isReading() {
            return state == LoaderState.READING;
        }

        public boolean isWriting() {
            return state == LoaderState.WRITING;
        }

        private void finish() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.DONE;
            }
        }

        private void fail() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.FAILED;
            }
        }

        private static void writeString(DataOutputStream out, String s) throws IOException {
            out.writeBoolean(s != null);
            if (s != null) {
                out.writeUTF(s);
            }
        }

        private static String readString(DataInputStream in) throws IOException {
            return in.readBoolean() ? in.readUTF() : null;
        }
    }

    /**
     * Builds a playlist's tracks from four parallel arrays: track files, titles, descriptions and
     * track types, index by index.
     */
    public static class PlaylistExpander {

        private enum State { PENDING, RUNNING, DONE, CANCELLED }

        private final Playlist playlist;
        private volatile State state = State.PENDING;
        public String description;
        public String link;
        public String author;
        public String imageUrl;

        public PlaylistExpander(String id, String title) {
            playlist = new Playlist(id, title);
        }

        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
                String[] trackTypes) {
            if (state != State.PENDING) {
                return this;
            }
            state = State.RUNNING;
            playlist.description = description;
            playlist.link = link;
            playlist.author = author;
            playlist.imageUrl = imageUrl;
            for (int i = 0; i < files.length && state == State.RUNNING; i++) {
                playlist.tracks.add(new AudioItem(titles[i], descriptions[i], files[i],
                        trackTypes[i]));
            }
            if (state == State.RUNNING) {
                state = State.DONE;
            }
            return this;
        }

        /** The expanded playlist, or null when the expansion was cancelled or has not run. */
        public Playlist getPlaylist() {
            return state == State.DONE ? playlist : null;
        }

        public void cancel() {
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }
    }
}
