import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Keeps SoundPlayer's play state from its Player's events: 1 while the device
// is taken away, 2 while a clip plays, 3 once it has stopped or ended.
public final class PlaybackListener implements PlayerListener {
    private final Playable owner;

    public PlaybackListener(final Playable owner) {
        super();
        this.owner = owner;
    }

    public final void playerUpdate(final Player player, final String event, final Object eventData) {
        // The play state is static on SoundPlayer, so events from any player set the same value.
        if (STARTED.equals(event)) {
            SoundPlayer.setPlayState(2);
        } else if (STOPPED.equals(event) || END_OF_MEDIA.equals(event)) {
            SoundPlayer.setPlayState(3);
        } else if (DEVICE_UNAVAILABLE.equals(event)) {
            // The state is set to 1 before pause, and the tests show play is refused in state 1.
            SoundPlayer.setPlayState(1);
            this.owner.pause();
        } else if (DEVICE_AVAILABLE.equals(event)) {
            // Only resumes. The state stays as it was (3 in the test) until the next STARTED.
            this.owner.resume(true);
        }
    }
}
