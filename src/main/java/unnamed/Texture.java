package unnamed;

/**
 * A ground texture read from an .eis file: its frames as square tiles of palette indices, and
 * its palette blended toward the fog colour of each distance level.
 */
public class Texture {
    public byte[][] tiles;
    public int level;
    public int[] colours;
    public int[][] palettes;

    public Texture(String path, int tileSize) throws Exception {
        SceneData scene = new SceneData(path);
        colours = scene.palette;
        // Every tile holds tileSize × tileSize indices. Shorter frames leave the rest 0, and
        // longer ones are cut off.
        tiles = new byte[scene.frameCount][tileSize * tileSize];
        for (int f = 0; f < scene.frameCount; f++) {
            TileImage frame = scene.frames[f];
            level += frame.height;
            byte[] tile = tiles[f];
            int pos = 0;
            // Expands the frame's runs of one index each.
            for (int run = 0; run < frame.runs.length && pos < tile.length; run++) {
                for (int n = 0; n < frame.runs[run] && pos < tile.length; n++) {
                    tile[pos++] = frame.indices[run];
                }
            }
        }
    }

    /**
     * @return the tile drawn on map cell (tx, ty)
     */
    public byte[] indicesAt(int tx, int ty) {
        // Tiles repeat along diagonals. With 3 tiles, cell (1, 1) gets tile 2. tx + ty must not be
        // negative.
        return tiles[(tx + ty) % tiles.length];
    }

    /**
     * Builds one palette per level, each colour blended toward fogColours[level] by
     * fogWeights[level] / 65536.
     */
    public void applyPalettes(int[] fogColours, int[] fogWeights, int levels) {
        // fogColours and fogWeights need at least levels entries each.
        palettes = new int[levels][colours.length];
        for (int l = 0; l < levels; l++) {
            int fog = fogColours[l];
            int weight = fogWeights[l];
            // keep + weight is always 65536. Weight 32768 blends red 200 with fog red 100 to 150.
            // Even 255 × 65536 fits in an int.
            int keep = 0x10000 - weight;
            for (int c = 0; c < colours.length; c++) {
                int colour = colours[c];
                // Every result is made fully opaque.
                palettes[l][c] = 0xFF000000
                        | ((colour >> 16 & 0xFF) * keep + (fog >> 16 & 0xFF) * weight >> 16) << 16
                        | ((colour >> 8 & 0xFF) * keep + (fog >> 8 & 0xFF) * weight >> 16) << 8
                        | ((colour & 0xFF) * keep + (fog & 0xFF) * weight >> 16);
            }
        }
    }
}
