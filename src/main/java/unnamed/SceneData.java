/*
 * Reads a frame set from a resource stream: for each frame, four placement shorts followed by
 * image data, then one palette that is installed into every frame after it has been read.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * EIS scene data
 */
public class SceneData {

    public TileImage[] frames;
    public short[] originX;
    public short[] originY;
    public short[] offsetX;
    public short[] offsetY;
    public int frameCount;
    public int[] palette;
    public int paletteSize;

    public SceneData(String resourcePath) throws Exception {
        DataInputStream buffer = new DataInputStream(this.getClass().getResourceAsStream(resourcePath));
        byte format = buffer.readByte();
        // Read as a signed byte; the four placement arrays are indexed by frame, matching frames.
        this.frameCount = buffer.readByte();
        this.frames = new TileImage[this.frameCount];
        this.originX = new short[this.frameCount];
        this.originY = new short[this.frameCount];
        this.offsetX = new short[this.frameCount];
        this.offsetY = new short[this.frameCount];

        int frame;
        for (frame = 0; frame < this.frameCount; ++frame) {
            this.originX[frame] = buffer.readShort();
            this.originY[frame] = buffer.readShort();
            this.offsetX[frame] = buffer.readShort();
            this.offsetY[frame] = buffer.readShort();
            this.frames[frame] = new TileImage(buffer, false, format);
        }

        this.paletteSize = buffer.readShort();
        this.palette = new int[this.paletteSize];

        int i;
        for (i = 0; i < this.paletteSize; ++i) {
            // Colors are stored as ints, and the alpha byte is forced to fully opaque.
            this.palette[i] = 0xff000000 | buffer.readInt();
        }

        // The palette comes after the frames in the stream, so it can only be installed once all
        // frames have been read.
        for (i = 0; i < this.frameCount; ++i) {
            this.frames[i].installPalette(this.paletteSize, this.palette);
        }
        buffer.close();

    }
}
