// The court cells. The canvas only reads the length: courtWidth = courtHeight = cells.length << 2
// and courtArea = 20 * courtWidth (GameCanvas static block); no code reads those three fields.
// 90 cells of 4 px give the 360 px court.
final class CourtMap {
    static final byte[] cells = new byte[90];
}
