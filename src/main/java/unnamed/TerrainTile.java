package unnamed;

/**
 * The heights of one map cell, pixel by pixel, with the kind of sprite it carries (0 for none) and
 * the ground height under that sprite.
 */
public class TerrainTile {
    public byte[] data;
    public int shift;
    public int kind;
    public int propHeight;

    public TerrainTile(byte[] data, int shift) {
        this.data = data;
        this.shift = shift;
    }

    public int sample(int index) {
        return data[index];
    }

    public int detail(int x, int y) {
        // Rows are 1 << shift bytes long. With shift 4, (3, 2) reads index 35.
        return data[x + (y << shift)];
    }
}
