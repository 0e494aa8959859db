// Colours of the 4 px strips at both screen edges during the 9-tick screen wipe (drawSequence).
// The wipe draws 6 of them, or all of them on ticks 5 and 6; 6 fit between x 104 and 128.
final class Palette {
    static final int[] stripColors = {0xFFFFFF, 0xDDDDDD, 0xBBBBBB, 0x999999, 0x777777, 0x555555};
}
