// The public operations of an audio player such as SoundPlayer.
public interface Playable {
    boolean loadClips(String[] paths);

    void setActive(boolean active);

    boolean isRunning();

    void pause();

    void resume(boolean is_resuming);

    boolean play(int path, boolean loop);

    void stop();
}
