// The public operations of an audio player such as SoundPlayer.
public interface Playable {
    boolean loadClips(String[] paths);

    void setActive(boolean active);

    boolean isRunning();

    void pause();

    void resume(boolean is_resuming);

    /**
     * index follows the order of the paths given to loadClips.
     */
    boolean play(int index, boolean loop);

    void stop();
}
