/*
 * Exercises SoundPlayer against MicroEmulator's media players through one shared instance loaded
 * with the game's clips plus an MP3. Tests run in name order, a to e, because each leaves the
 * player in the state the next one expects. Helpers poll SoundPlayer's static fields to wait for
 * its player thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Plays through ALSA's null device (stubs/alsa/asoundrc, set up by the pom).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundPlayerTest {
    /**
     * MP3 is one past the game's clips, the index of the added silence.mp3.
     */
    static final int LANE = 0, LOOP = GameMIDlet.LOOP_CLIP, MP3 = GameMIDlet.CLIPS.length;
    static final SoundPlayer sound = new SoundPlayer();

    @BeforeClass
    public static void start() {
        final String[] clips = new String[MP3 + 1];
        System.arraycopy(GameMIDlet.CLIPS, 0, clips, 0, MP3);
        clips[MP3] = "/silence.mp3";
        assertTrue(sound.loadClips(clips));
        sound.setActive(true);
    }

    // The Player that SoundPlayer plays through, once it is another than before.
    static Player nextPlayer(final Object before) throws Exception {
        // Spins with yield for up to 5 seconds until media_player holds a Player other than
        // before.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.yield()) {
            final Object p = Phone.field(SoundPlayer.class, "media_player");
            if (p != null && p != before) {
                return (Player) p;
            }
        }
        throw new AssertionError("no new Player");
    }

    // Plays a clip once the player thread is done with the request before and the clip before has
    // ended (MicroEmulator's list of players is not thread-safe), and returns its Player.
    static Player play(final int clip, final boolean loop) throws Exception {
        // Waits up to 500 times 10 ms for the_play_id to read 0, then a fixed 600 ms.
        for (int i = 0; i < 500 && !Integer.valueOf(0).equals(Phone.field(SoundPlayer.class, "the_play_id")); ++i) {
            Thread.sleep(10);
        }
        Thread.sleep(600);
        final Object before = Phone.field(SoundPlayer.class, "media_player");
        assertTrue(sound.play(clip, loop));
        return nextPlayer(before);
    }

    /**
     * Polls for up to 5 seconds.
     */
    static boolean await(final Vector events, final String event) throws InterruptedException {
        for (int i = 0; i < 100 && !events.contains(event); ++i) {
            Thread.sleep(50);
        }
        return events.contains(event);
    }

    static Vector listen(final Player p) {
        // Vector is synchronized, so the media thread can add events while the test reads them.
        final Vector events = new Vector();
        p.addPlayerListener(new PlayerListener() {
            public void playerUpdate(final Player player, final String event, final Object data) {
                events.addElement(event);
            }
        });
        return events;
    }

    @Test
    public void a_playRefusesBadIndexPauseAndStateOneAndListenerKeepsTheState() {
        // Index 6 is one past the six loaded clips, so it is refused like -1, as is any play in
        // state 1.
        assertFalse(sound.play(-1, false));
        assertFalse(sound.play(MP3 + 1, false));
        SoundPlayer.setPlayState(1);
        assertFalse(sound.play(LANE, false));
        final PlaybackListener listener = new PlaybackListener(sound);
        listener.playerUpdate(null, PlayerListener.STARTED, null);
        assertEquals(2, SoundPlayer.getPlayState());
        listener.playerUpdate(null, PlayerListener.STOPPED, null);
        assertEquals(3, SoundPlayer.getPlayState());
        listener.playerUpdate(null, PlayerListener.STARTED, null);
        listener.playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
        assertEquals(3, SoundPlayer.getPlayState());
        // DEVICE_UNAVAILABLE also pauses the owner, so play stays refused even after the state is
        // set back to 3, until DEVICE_AVAILABLE resumes it.
        listener.playerUpdate(null, PlayerListener.DEVICE_UNAVAILABLE, null);
        assertEquals(1, SoundPlayer.getPlayState());
        SoundPlayer.setPlayState(3);
        assertFalse("paused", sound.play(LANE, false));
        listener.playerUpdate(null, PlayerListener.DEVICE_AVAILABLE, null);
        assertEquals(3, SoundPlayer.getPlayState());
        assertTrue(sound.play(LANE, false));
    }

    @Test
    public void b_aClipStartsAndRunsToItsEnd() throws Exception {
        final Vector events = listen(play(LANE, false));
        assertTrue(await(events, PlayerListener.END_OF_MEDIA));
        assertEquals(3, SoundPlayer.getPlayState());
    }

    @Test
    public void d_aLoopingClipPausedPlaysAgainAfterResume() throws Exception {
        // After pause and resume, the looping clip plays on a new Player whose media time advances
        // without reaching its end within a second.
        final Player looping = play(LOOP, true);
        Thread.sleep(300);
        sound.pause();
        Thread.sleep(300);
        sound.resume(true);
        final Player again = nextPlayer(looping);
        final Vector events = listen(again);
        Thread.sleep(1000);
        assertTrue(again.getMediaTime() > 0);
        assertFalse(events.contains(PlayerListener.END_OF_MEDIA));
    }

    @Test
    public void c_anMp3FailsAndThePlayerThreadRunsOn() throws Exception {
        // The MP3's media time stays 0 here, yet the player thread stays alive and the next play
        // gets a different Player.
        final Player mp3 = play(MP3, false);
        Thread.sleep(300);
        assertEquals(0, mp3.getMediaTime());
        assertTrue(((Thread) Phone.field(SoundPlayer.class, "oThread")).isAlive());
        assertNotSame(mp3, play(LANE, false));
    }

    @Test
    public void e_aQuickRestartEndsTheOldPlayerThread() throws Exception {
        // Turning the player off and straight back on must end the old thread within 2 seconds and
        // leave a new one running.
        final Thread old = (Thread) Phone.field(SoundPlayer.class, "oThread");
        sound.setActive(false);
        sound.setActive(true);
        old.join(2000);
        assertFalse(old.isAlive());
        assertTrue(((Thread) Phone.field(SoundPlayer.class, "oThread")).isAlive());
    }
}
