/*
 * Plays preloaded audio clips through a background polling thread, using state held in static
 * fields shared by every instance. loadClips reads each resource fully into memory. play only
 * records a request (clip index, loop flag, a bumped request counter). Roughly every 50 ms the
 * thread started by setActive tears down the old Player, builds a new one from the stored bytes
 * and starts it. stop and setActive set killplayer, which makes the thread stop and close the
 * current player. pause and resume remember a looping clip so it can be restarted, and a
 * play-state value gates new requests.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Plays preloaded audio clips on a background thread, one clip at a time,
// optionally looping.
public final class SoundPlayer implements Runnable, Playable {
    private static String[] PATHS;
    private static boolean running;
    /**
     * Starts at 3; play refuses requests while it is 1, and a torn-down player resets a 2 back to
     * 3.
     */
    private static int play_state;
    private static boolean is_paused;
    /**
     * Hash of the thread that last entered run; a newer thread overwrites it, so an older loop
     * fails its check and exits.
     */
    private static int player_thread_id;
    private static Player media_player;
    private static int currently_playing_index;
    private static boolean is_looping;
    private static boolean want_resume;
    /**
     * Index of the most recently requested clip; set to −1 when preparing it fails.
     */
    private static int command;
    /**
     * Any positive value tells the thread a request is pending; several play calls between polls
     * collapse into the last command, and the counter is reset to 0 once it is handled.
     */
    private static int the_play_id;
    private static boolean want_loop;

    /**
     * Per-instance, unlike the shared static state; set to ask the thread to tear the player down.
     */
    private boolean killplayer;
    private static byte[][] audio_array;
    private static Thread oThread;

    public static Vector queue;

    private PlayerListener _listener;

    static {
        SoundPlayer.PATHS = new String[0];
        SoundPlayer.running = false;
        SoundPlayer.play_state = 3;
        SoundPlayer.is_paused = false;
        SoundPlayer.player_thread_id = -1;
        SoundPlayer.media_player = null;
        SoundPlayer.currently_playing_index = -1;
        SoundPlayer.is_looping = false;
        SoundPlayer.want_resume = false;
        SoundPlayer.command = 0;
        SoundPlayer.the_play_id = 0;
        SoundPlayer.want_loop = false;
        SoundPlayer.audio_array = null;
        SoundPlayer.oThread = null;
        SoundPlayer.queue = new Vector();
    }

    public SoundPlayer() {
        super();
        this.killplayer = false;
        this._listener = new PlaybackListener(this);
    }

    /**
     * Uses two passes: the first counts each resource's bytes by reading to the end, the second
     * fills arrays of exactly that size, so no growable buffer is needed. Returns true once it
     * finishes.
     */
    public final boolean loadClips(final String[] paths) {
        SoundPlayer.PATHS = paths;
        SoundPlayer.audio_array = new byte[paths.length][];
        for (int i = 0; i < SoundPlayer.PATHS.length; ++i) {
            int k = 0;
            InputStream in = this.getClass().getResourceAsStream(SoundPlayer.PATHS[i]);

            try {
                while (in.read() != -1) ++k;
            } catch (Exception ex) {
            }
            try {
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            SoundPlayer.audio_array[i] = new byte[k];
        }
        for (int i = 0; i < SoundPlayer.PATHS.length; ++i) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(this.getClass().getResourceAsStream(SoundPlayer.PATHS[i]));
                int k = 0;
                while (k < SoundPlayer.audio_array[i].length) {
                    // read may return fewer bytes than requested, so the loop keeps going until
                    // the array is full.
                    k += in.read(SoundPlayer.audio_array[i], k, SoundPlayer.audio_array[i].length - k);
                }

                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    in = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    in.close();
                } catch (Exception closeEx) {
                    closeEx.printStackTrace();
                }
                // Decrementing i retries the same clip on the next pass after a failure.
                --i;
            }
        }
        return true;
    }

    /**
     * Always flags the current clip to stop. Activating clears the pause, resets the state to 3
     * and starts a thread if none exists. Deactivating clears running so the thread loop exits and
     * closes the player; oThread is cleared so the next activation starts a new thread.
     */
    public final void setActive(final boolean active) {
        this.killplayer = true;
        currently_playing_index = -1;
        if (active) {
            is_paused = false;
            setPlayState(3);
        }
        SoundPlayer.running = active;
        if (SoundPlayer.running) {
            if (SoundPlayer.oThread == null) {
                (SoundPlayer.oThread = new Thread(this)).start();
            }
        } else {
            SoundPlayer.oThread = null;
        }
    }

    public final boolean isRunning() {
        return SoundPlayer.running;
    }

    public final void pause() {
        if (is_paused) {
            return;
        }
        is_paused = true;
        if (!SoundPlayer.running) {
            return;
        }
        // Only a looping clip is remembered for resume; a one-shot clip is simply stopped.
        if (is_looping && !this.killplayer) {
            want_resume = true;
        }
        stopPlayer();
    }

    public final void resume(final boolean is_resuming) {
        if (!is_paused) {
            return;
        }
        is_paused = false;
        setPlayState(3);
        if (!SoundPlayer.running) {
            return;
        }
        if (want_resume) {
            want_resume = false;
            // Restarts the last clip, always as a loop.
            play(currently_playing_index, true);
        }
    }

    public final boolean play(final int index, final boolean loop) {
        // Rejected when inactive, out of range, in state 1 or paused.
        if (!SoundPlayer.running || index < 0 || index >= SoundPlayer.PATHS.length || getPlayState() == 1 || is_paused) {
            return false;
        }
        // A request for the same looping clip that is already in state 2 returns true without
        // restarting it.
        if (loop && is_looping && index == currently_playing_index && getPlayState() == 2) {
            return true;
        }
        this.killplayer = false;
        SoundPlayer.command = index;
        want_loop = loop;
        // This counter is the only signal that run polls for new work.
        ++SoundPlayer.the_play_id;
        return true;
    }

    public final void run() {
        SoundPlayer.player_thread_id = Thread.currentThread().hashCode();
        while (SoundPlayer.running && SoundPlayer.player_thread_id == Thread.currentThread().hashCode()) {
            if (!this.killplayer) {
                if (SoundPlayer.the_play_id > 0) {
                    is_looping = false;
                    stopPlayer();
                    closePlayer();
                    media_player = null;
                    if (getPlayState() == 2) {
                        setPlayState(3);
                    }
                    // On success media_player holds a prefetched player for the command index.
                    if (prepareClip(SoundPlayer.command)) {
                        is_looping = want_loop;
                        try {
                            media_player.realize();
                            media_player.addPlayerListener(this._listener);
                            if (want_loop) {
                                // A loop count of −1 repeats the clip indefinitely; 1 plays it
                                // once.
                                media_player.setLoopCount(-1);
                            } else {
                                media_player.setLoopCount(1);
                            }
                            while (getPlayState() == 1 && is_paused) {
                                try {
                                    Thread.sleep(100L);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                currently_playing_index = SoundPlayer.command;
                                SoundPlayer.the_play_id = 0;
                            }
                            media_player.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Recorded even if realize or start threw, so resume and the duplicate
                        // check see this index.
                        currently_playing_index = SoundPlayer.command;
                        SoundPlayer.the_play_id = 0;
                    } else {
                        SoundPlayer.command = -1;
                        SoundPlayer.the_play_id = 0;
                    }
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            // Checked after the request block, so a stop flagged during the same pass tears down a
            // clip that was just started.
            if (this.killplayer) {
                is_looping = false;
                stopPlayer();
                closePlayer();
                media_player = null;
                if (getPlayState() == 2) {
                    setPlayState(3);
                }
                this.killplayer = false;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // On exit the player is released whether the loop ended through running or a newer thread.
        stopPlayer();
        closePlayer();
        media_player = null;
        this.killplayer = false;
    }

    /**
     * Wraps the clip's stored bytes in a stream and creates and prefetches a Player; any exception
     * makes it return false.
     */
    private static boolean prepareClip(final int index) {
        boolean prepared = true;
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(SoundPlayer.audio_array[index]));
        try {
            // Content type by file extension; MP3 retries as audio/mp3
            // when audio/mpeg is rejected, anything unknown is MIDI.
            String contentType;
            String mp3Fallback = null;
            if (PATHS[index].toLowerCase().endsWith(".wav")) {
                contentType = "audio/x-wav";
            } else if (PATHS[index].toLowerCase().endsWith(".mp3")) {
                contentType = "audio/mpeg";
                mp3Fallback = "audio/mp3";
            } else if (PATHS[index].toLowerCase().endsWith(".amr")) {
                contentType = "audio/amr";
            } else {
                contentType = "audio/midi";
            }
            try {
                SoundPlayer.media_player = Manager.createPlayer(in, contentType);
            } catch (MediaException mediaex) {
                if (mp3Fallback != null) {
                    SoundPlayer.media_player = Manager.createPlayer(in, mp3Fallback);
                }
            }
            // If no player was created, media_player is still null here (run clears it
            // beforehand), so this throws and the method returns false.
            SoundPlayer.media_player.prefetch();
        } catch (Exception ex) {
            prepared = false;
            ex.printStackTrace();
        }
        return prepared;
    }

    /**
     * Only sets a flag; the thread stops and closes the player on its next poll.
     */
    public final void stop() {
        this.killplayer = true;
    }

    private static void stopPlayer() {
        try {
            if (SoundPlayer.media_player != null) {
                SoundPlayer.media_player.stop();
                SoundPlayer.media_player.deallocate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void closePlayer() {
        try {
            if (SoundPlayer.media_player != null) {
                SoundPlayer.media_player.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Package-private and returns the value it stores, so other classes can set the state and use
     * the result directly.
     */
    static int setPlayState(final int play_state) {
        return SoundPlayer.play_state = play_state;
    }

    static int getPlayState() {
        return SoundPlayer.play_state;
    }
}
