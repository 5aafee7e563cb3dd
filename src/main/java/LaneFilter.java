// Tells NoteRenderer which lanes (0 to 2, and 3 for the kick drum) are active.
public interface LaneFilter {
    /**
     * lane runs 0 to 3. GameCanvas reads a four-entry array, so other values throw.
     */
    boolean isActive(int lane);
}
