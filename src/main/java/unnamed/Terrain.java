/*
 * Builds a wrapping terrain from a map resource. The constructor decodes run-length cell types
 * into a height field, gives each cell a shade flag, expands one stored height per row into
 * per-pixel profile values, builds two lookup tables and then computes slopes. Tiles of tileSize
 * by tileSize pixels are built lazily by buildTile, which draws a curved surface over a cell from
 * its four corner heights and slopes. heightAt samples a built tile or falls back to bilinear
 * interpolation of raw heights. releaseTile pushes tiles onto a pool of up to 50, whose arrays
 * buildTile reuses.
 */
package unnamed;

import java.io.DataInputStream;

public class Terrain {
    private TerrainTile flatTile;                         // 平坦地形的共享瓦片
    public byte[] profile;                               // 预计算的高度剖面（像素级插值）
    public byte[] lookupLit, lookupDark;                 // 着色查找表
    public byte[] heights;                               // 高度场（海拔数据）
    /**
     * Values 0 to 5 index propX, propY and props; 16 and above means the cell's
     * tile gets kind 0 and no detail tile.
     */
    public byte[] shadeFlags;                            // 瓦片类型（0-5=细节参数索引,16=含零高度,32=跨越零高度）
    public byte[] slopeX, slopeY;                        // 水平/垂直坡度
    public TerrainTile[] tiles;                          // 延迟构建的瓦片数组
    public int size;                                     // 高度场总元素数（w*h）
    /**
     * Indices wrap as index & sizeMask; for a 64 by 64 map, size 4096 gives mask 4095, so -1 wraps
     * to 4095.
     */
    public int sizeMask;                                 // 索引环绕掩码（循环地图）
    public int width;                                    // 地图宽度（列数）
    public int height;                                   // 地图高度（行数）
    public int maxX;                                     // 水平方向最大索引（w-1）
    public int maxY;                                     // 垂直方向最大索引（h-1）
    /**
     * Static, so each constructed Terrain overwrites it; it starts at 0 before the rows are read,
     * so it is never above 0.
     */
    public static int minHeight;                         // 最小剖面高度值
    public int tileSize;                                 // 瓦片尺寸（像素）
    public int logTileSize;                              // 瓦片尺寸的对数底2
    public int tileArea;                                 // 单瓦片像素总数
    public int tileMask;                                 // 瓦片内坐标掩码
    public int shift;                                    // 定点数位移量
    public int halfTile;                                 // 半瓦片尺寸
    public int halfShift;                                // 半瓦片移位
    public int amplitude;                                // 高度偏移量
    public int[] propX = new int[6];                     // 瓦片内道具的X位置（6种瓦片类型）
    public int[] propY = new int[6];                     // 瓦片内道具的Y位置
    public Sprite[] props = new Sprite[6];               // 6种道具精灵
    public Texture target;                              // 目标 Texture 对象
    public Texture origin;                             // 地图 Texture 对象
    public int originHeight;                             // origin 的 level 值
    public int maxTileRow;                               // 最大瓦片行号
    private int cacheCapacity = 50;                      // 瓦片缓存容量上限
    /**
     * Used as a stack: releaseTile pushes at cacheCount and buildTile pops from the top.
     */
    private TerrainTile[] tileCache = new TerrainTile[cacheCapacity]; // 已构建瓦片的缓存池
    private int cacheCount = 0;                          // 当前缓存中的瓦片数量

    /**
     * 地形系统构造函数，加载并初始化游戏地形数据。
     *
     * @param mapPath   地图资源路径
     * @param amplitude 高度偏移量
     * @param tileSize  瓦片尺寸
     * @param sprites   可供随机选择的地形纹理
     */
    public Terrain(String mapPath, int amplitude, int tileSize, Sprite[] sprites) throws Exception {
        this.amplitude = amplitude;
        this.tileSize = tileSize;   // 设置瓦片尺寸（用于瓦片化渲染）

        // 初始化随机数生成器种子，确保地形生成的随机性一致
        Util.random.setSeed(0L);

        // 计算瓦片相关常量
        this.tileArea = tileSize * tileSize;// 瓦片面积（像素总数）
        // With tileSize 32 and log2 giving 5, the values are tileMask 31, shift 11, halfTile 16
        // and halfShift 4; the masks only act as modulo for a power-of-two tileSize.
        this.logTileSize = MathTables.log2(tileSize);// 瓦片尺寸的对数（用于位运算优化）
        this.tileMask = tileSize - 1;// 瓦片掩码（用于快速取模）
        this.shift = 16 - this.logTileSize;// 位移量（用于定点数运算）
        this.halfTile = tileSize >> 1;// 半瓦片尺寸
        this.halfShift = this.logTileSize - 1;// 半瓦片位移量

        // 随机分配6种地形纹理和细节参数
        for(int i = 0; i < 6; i++) {
            // Each of the six shade kinds gets a sprite and a prop position of Util.nextInt(20) +
            // 6 on each axis.
            this.props[i] = sprites[Util.nextInt(sprites.length)]; // 随机选择纹理
            this.propX[i] = Util.nextInt(20) + 6;
            this.propY[i] = Util.nextInt(20) + 6;
        }

        // 打开资源流
        DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(mapPath));

        // 读取地图基本信息
        this.width = dis.readShort();  // 地图宽度（格子数）
        this.height = dis.readShort(); // 地图高度（格子数）

        // 定义类型掩码常量
        int lengthBits = 3;                     // 长度编码位数
        int typeBits = 8 - lengthBits;          // 类型编码位数（5）
        int typeMask = (1 << typeBits) - 1;     // 类型掩码（0x1F）
        // A coded byte holds a 3-bit run length in its top bits and a 5-bit type below; 0x45 has
        // length 2 and type 5, so it writes two 5s.
        int lengthMask = ((1 << lengthBits) - 1) << typeBits; // 长度掩码（0xE0）
        int lengthMax = 1 << lengthBits;        // 8

        // 计算总格子数和掩码
        this.size = this.width * this.height;
        this.sizeMask = this.size - 1;
        this.maxX = this.width - 1;  // X方向最大索引
        this.maxY = this.height - 1; // Y方向最大索引

        // 检查瓦片尺寸和地图尺寸的对数值
        if (this.logTileSize <= 0 || MathTables.log2(this.width) <= 4 || MathTables.log2(this.height) <= 4) {
            // Thrown when logTileSize is 0 or less, or when log2 of the width or height is 4 or
            // less.
            throw new IllegalArgumentException("non logarithm value");
        }

        // 分配地图数据数组
        this.heights = new byte[this.size];      // 高度数组
        this.shadeFlags = new byte[this.size];   // 瓦片类型数组
        this.slopeX = new byte[this.size];       // X方向坡度数组
        this.slopeY = new byte[this.size];       // Y方向坡度数组
        this.tiles = new TerrainTile[this.size]; // 地形瓦块数组
        byte[] decoded = new byte[this.size];    // 解压后的 RLE 数据

        // 读取压缩数据头信息
        int rawLength = dis.readInt();           // 常规数据长度
        int rleLength = dis.readInt();           // RLE 数据长度
        byte[] rawData = new byte[rawLength];    // 常规数据缓冲区
        byte[] rleData = new byte[rleLength];    // RLE 数据缓冲区

        // 读取压缩数据
        for(int remaining = rawLength; remaining > 0; remaining -= dis.read(rawData, rawLength - remaining, remaining)) {
        }
        // DataInputStream.read may return fewer bytes than asked, so this loop and the one above
        // repeat until each buffer is full.
        for(int remaining = rleLength; remaining > 0; remaining -= dis.read(rleData, rleLength - remaining, remaining)) {
        }

        // 解压 RLE 数据
        int writePos = 0;  // 写指针
        int rawPos = 0; // 常规数据读指针
        // A byte whose top three bits are clear is a literal type, with its run length taken from
        // the next rawData byte, so rawData needs one byte per such entry. The runs must add up to
        // no more than size entries, or decoded overflows.
        for(int k = 0; k < rleLength; k++) {
            int value = rleData[k];
            byte runLength;
            if ((value & lengthMask) != 0) {
                // 处理 RLE 块：高 3 位为长度，低 5 位为类型
                runLength = (byte)(value >> typeBits);
                if (runLength < 0) {
                    runLength = (byte)(lengthMax - runLength); // 处理负长度（补码）
                }
                value &= typeMask;
            } else {
                // 行程长度从常规数据中读取
                runLength = rawData[rawPos++];
            }
            // 填充解压数据
            for(int i = 0; i < runLength; i++) {
                decoded[writePos] = (byte)value;
                writePos++;
            }
        }

        // 解析高度图
        int cell = 0;
        // 遍历每个格子
        for(int j = 0; j < this.height; j++) {
            for(int i = 0; i < this.width; i++) {
                // Bit 1 forces height 0. Otherwise bit 0 picks amplitude + 10 plus Util.nextInt(4
                // times bits 3-4), and bit 2 gives its sign (set means positive).
                int type = decoded[cell];
                if ((type & 2) != 0) {
                    // 高度为 0
                    this.heights[cell] = 0;
                } else if ((type & 1) != 0) {
                    // 随机高度，范围由 bit 3-4 决定
                    int range = 4 * ((type & 24) >> 3);
                    this.heights[cell] = (byte)(this.amplitude + 10 + Util.nextInt(range));
                    if ((type & 4) == 0) {
                        this.heights[cell] = (byte)(-this.heights[cell]); // bit 2 未置位时取负
                    }
                } else if ((type & 4) == 0) {
                    // 随机负高度
                    this.heights[cell] = (byte)(-(this.amplitude + 8 + Util.nextInt(40)));
                } else {
                    // 随机正高度，与相邻格类型不同时范围较小
                    int differing = 0;
                    // Counts the left, right, up and down neighbours, wrapped by sizeMask, whose
                    // type differs; any difference narrows the random range from 70 to 48.
                    if (decoded[cell - 1 & this.sizeMask] != type) differing++;
                    if (decoded[cell + 1 & this.sizeMask] != type) differing++;
                    if (decoded[cell - this.width & this.sizeMask] != type) differing++;
                    if (decoded[cell + this.width & this.sizeMask] != type) differing++;
                    int range = differing >= 1 ? 48 : 70;
                    this.heights[cell] = (byte)(this.amplitude + 10 + Util.nextInt(range));
                }
                cell++;
            }
        }

        // 计算瓦片类型
        for(int j = 0; j < this.height; j++) {
            int index = j * this.width;
            for(int i = 0; i < this.width; i++) {
                byte h00 = this.heights[index];                     // 左下
                byte h10 = this.heights[index + 1 & this.sizeMask]; // 右下
                byte h01 = this.heights[index + this.width & this.sizeMask]; // 左上
                byte h11 = this.heights[index + this.width + 1 & this.sizeMask]; // 右上

                // Draws from Util.nextInt(26) and turns any draw of 6 or more into 0, so flags end
                // up in 0 to 5.
                this.shadeFlags[index] = (byte)Util.nextInt(26);
                if (this.shadeFlags[index] >= 6) this.shadeFlags[index] = 0;

                // Any zero corner marks the cell 16. A zero corner together with both a negative
                // and a positive corner marks it 32, which turns on buildTile's zero-filling pass.
                if (h00 == 0 || h10 == 0 || h01 == 0 || h11 == 0) {
                    this.shadeFlags[index] = 16;
                    if ((h00 < 0 || h10 < 0 || h01 < 0 || h11 < 0) && (h00 > 0 || h10 > 0 || h01 > 0 || h11 > 0)) {
                        this.shadeFlags[index] = 32;
                    }
                }

                index++;
            }
        }

        // 读取每行的剖面高度
        int[] rowHeights = new int[this.height];
        // Holds tileSize entries per map row; row j fills indices j*tileSize up to (j+1)*tileSize
        // - 1.
        this.profile = new byte[this.height << this.logTileSize];
        minHeight = 0;
        for(int row = 0; row < this.height; row++) {
            // 读取高度信息（量化处理）
            rowHeights[row] = (dis.readByte() - 64) * 2;
            if (rowHeights[row] < minHeight) minHeight = rowHeights[row];
        }
        dis.close();

        // 填充剖面数组
        int fracShift = 16 - this.logTileSize - 1;
        for(int j = 0; j < this.height; j++) {
            // prevDiff and nextDiff are central differences at rows j and j+1, wrapping through
            // maxY. Java binds + and - tighter than << and >>, so mid is (h0 - h1) << (fracShift +
            // 2) minus half their sum. Each segment is walked backwards from its last pixel,
            // starting at h1 in 16.16 fixed point. The step moves from nextDiff to mid over
            // halfTile pixels (stepA), then from mid to prevDiff (stepB). mid makes the steps
            // total (h0 - h1) << 16, so up to shift rounding the walk reaches h0 at the segment's
            // first pixel.
            int prevDiff = rowHeights[j - 1 & this.maxY] - rowHeights[j + 1 & this.maxY];
            int nextDiff = rowHeights[j] - rowHeights[j + 2 & this.maxY];
            int h0 = rowHeights[j];
            int h1 = rowHeights[j + 1 & this.maxY];
            int mid = (h0 - h1 << fracShift + 2) - (prevDiff + nextDiff >> 1);
            int stepA = mid - nextDiff >> this.halfShift;
            int stepB = prevDiff - mid >> this.halfShift;
            int slope = nextDiff;
            int value = h1 << 16;
            int pos = (j + 1 << this.logTileSize) - 1;
            int col;
            for(col = this.tileSize - 1; col >= this.halfTile; slope += stepA) {
                this.profile[pos] = (byte)(value >> 16);
                --col;
                value += slope;
                --pos;
            }
            for(; col >= 0; slope += stepB) {
                this.profile[pos] = (byte)(value >> 16);
                --col;
                value += slope;
                --pos;
            }
        }

        // ========== 构建着色查找表 ==========
        this.lookupLit  = new byte[256];
        this.lookupDark = new byte[256];

        // The index is a height plus 128, and both tables move it toward 0 by amplitude. With
        // amplitude 20, index 100 (height -28) gives -8 and index 140 (height 12) gives 0.
        for (int index = 0; index < 256; index++) {
            // 以 128 为中心的有符号值
            int v = index - 128;
            // 负值向 0 靠拢 amplitude，不越过 0
            if (v < 0) {
                v += this.amplitude;
                if (v > 0) v = 0;
            }
            // 正值向 0 靠拢 amplitude，不越过 0
            if (v > 0) {
                v -= this.amplitude;
                if (v < 0) v = 0;
            }
            this.lookupLit[index]  = (byte) v;
            this.lookupDark[index] = (byte) v;

            // lookupDark 中结果为 0 的项改为 -1（低于中值）或 1（不低于中值）
            if (this.lookupLit[index] == 0) {
                if (index < 128) this.lookupDark[index] = -1;
                else             this.lookupDark[index] =  1;
            }
        }

        // ========== 创建平坦地形共享瓦片 ==========
        byte[] flatData = new byte[this.tileArea];
        // Its all-zero data is shared by every flagged cell whose four corners all map to 0 in
        // lookupLit; releaseTile never pools it.
        this.flatTile = new TerrainTile(flatData, this.tileSize);
        this.flatTile.kind = 0;

        // ========== 计算坡度数据 ==========
        this.computeGradients();
    }

    /**
     * For each cell, slopeY is up minus down (up is i - width) and slopeX is left minus right,
     * with either forced to 0 when the cell is a peak or pit along that axis. For center 10, up 14
     * and down 6, slopeY is 8; for up 14 and down 12, both neighbours are higher, so it is 0. It
     * has to run after heights are filled, since buildTile reads these slopes.
     */
    public void computeGradients() {
        for (int i = 0; i < this.size; i++) {
            byte center = this.heights[i];
            byte down   = this.heights[i + this.width & this.sizeMask];
            byte right  = this.heights[i + 1 & this.sizeMask];
            byte up     = this.heights[i - this.width & this.sizeMask];
            byte left   = this.heights[i - 1 & this.sizeMask];

            if ((down > center && up > center) || (down < center && up < center)) {
                this.slopeY[i] = 0;
            } else {
                this.slopeY[i] = (byte)(up - down);
            }

            if ((right > center && left > center) || (right < center && left < center)) {
                this.slopeX[i] = 0;
            } else {
                this.slopeX[i] = (byte)(left - right);
            }
        }
    }

    /**
     * 获取给定世界坐标处的地形高度
     * @param px 像素世界X
     * @param py 像素世界Y
     * @param buildIfNeeded 是否允许触发瓦片构建（true: 构建; false: 只读取已有瓦片）
     * @return 地形高度值，超出有效范围时为 128
     */
    public int heightAt(int px, int py, boolean buildIfNeeded) {
        // With tileSize 32, px 100 gives tx 3 and lx 4.
        int tx = px >> this.logTileSize;
        int ty = py >> this.logTileSize;

        // Every cell in the outer ring or beyond, including negative coordinates, reads as 128.
        if (tx >= this.width - 1 || ty >= this.height - 1 || tx <= 0 || ty <= 0) {
            return 128;
        }

        int lx = px & this.tileMask;
        int ly = py & this.tileMask;
        int idx = tx + ty * this.width;

        // 尝试获取现有瓦片
        TerrainTile tile = this.tiles[idx];
        // With buildIfNeeded false, a missing tile stays missing and the fallback below reads raw
        // heights, not the lookup-mapped values a tile's data holds.
        if (tile == null && buildIfNeeded) {
            tile = buildTile(tx, ty);
        }

        if (tile != null) {
            // 从已构建瓦片获取插值高度
            return tile.sample(lx + (ly << this.logTileSize));
        } else {
            // 从原始高度场做双线性插值
            int tx2 = tx + 1 & this.maxX;
            int ty2 = ty + 1 & this.maxY;
            byte h00 = this.heights[tx + ty * this.width];
            byte h10 = this.heights[tx2 + ty * this.width];
            byte h01 = this.heights[tx + ty2 * this.width];
            byte h11 = this.heights[tx2 + ty2 * this.width];
            // The four weights sum to tileSize squared, which the shift by 2*logTileSize divides
            // out; at lx = ly = 0 the result is exactly h00.
            return ((h00 * (this.tileSize - lx) + h10 * lx) * (this.tileSize - ly)
                    + (h01 * (this.tileSize - lx) + h11 * lx) * ly) >> (this.logTileSize << 1);
        }
    }

    /**
     * 设置起点和终点 Texture
     *
     * @param origin 起点 Texture 对象
     * @param target 终点 Texture 对象，可为 null
     */
    public void setEndpoints(Texture origin, Texture target) throws Exception {
        this.origin = origin;
        this.target = target;
        this.originHeight = origin.level;
        // With origin.level 640 and tileSize 32, maxTileRow is 19.
        this.maxTileRow = this.originHeight / this.tileSize - 1;
    }

    /**
     * Wraps the coordinates, empties the slot and pushes the tile onto the pool while fewer than
     * cacheCapacity are held; past that limit its data is dropped. flatTile is skipped because
     * many cells share it.
     */
    public void releaseTile(int x, int y) {
        int tx = x & this.maxX;
        int ty = y & this.maxY;
        TerrainTile tile = this.tiles[tx + ty * this.width];
        this.tiles[tx + ty * this.width] = null;

        if (tile != null && tile != this.flatTile) {
            if (this.cacheCount >= this.cacheCapacity) {
                tile.data = null;
                tile = null;
            } else {
                this.tileCache[this.cacheCount++] = tile;
            }
        }
    }

    /**
     * Coordinates wrap by maxX and maxY. A tile already in the slot is replaced without being
     * pooled.
     */
    public TerrainTile buildTile(int x, int y) {
        x &= this.maxX;
        y &= this.maxY;
        int i00 = x + y * this.width;
        int i10 = (x + 1 & this.maxX) + y * this.width;
        int i01 = x + (y + 1 & this.maxY) * this.width;
        int i11 = (x + 1 & this.maxX) + (y + 1 & this.maxY) * this.width;
        int fracShift = 16 - this.logTileSize - 1;
        byte h00 = this.heights[i00];
        byte h10 = this.heights[i10];
        byte h01 = this.heights[i01];
        byte h11 = this.heights[i11];
        byte[] lookup = null;
        // Flagged cells (16 or 32) use lookupLit, so heights within amplitude of 0 become 0, and
        // when all four corners do, the shared flatTile is used. Other cells use lookupDark, which
        // never yields 0.
        if (this.shadeFlags[i00] >= 16) {
            lookup = this.lookupLit;
            if (lookup[h00 + 128] == 0 && lookup[h10 + 128] == 0 && lookup[h01 + 128] == 0 && lookup[h11 + 128] == 0) {
                this.tiles[x + y * this.width] = this.flatTile;
                return this.flatTile;
            }
        } else {
            lookup = this.lookupDark;
        }
        TerrainTile tile = null;
        byte[] data = null;
        // A pooled tile's data is not cleared, which works because the row loops below write every
        // entry from tileArea - 1 down to 0.
        if (this.cacheCount == 0) {
            data = new byte[this.tileArea];
            tile = new TerrainTile(data, this.logTileSize);
        } else {
            tile = this.tileCache[--this.cacheCount];
            data = tile.data;
        }
        // A slope spans two cells, so shifting by 15 - logTileSize turns it into a per-pixel 16.16
        // step. With tileSize 32, a slope of 8 becomes 8 << 10 = 8192, which is 1/8 of a height
        // unit per pixel.
        int sx00 = this.slopeX[i00] << fracShift;
        int sx10 = this.slopeX[i10] << fracShift;
        int sx01 = this.slopeX[i01] << fracShift;
        int sx11 = this.slopeX[i11] << fracShift;
        int sy00 = this.slopeY[i00] << fracShift;
        int sy10 = this.slopeY[i10] << fracShift;
        int sy01 = this.slopeY[i01] << fracShift;
        int sy11 = this.slopeY[i11] << fracShift;
        // 两条纵向边（x+1 列与 x 列）的三次插值参数
        int edgeAMid = (h10 - h11 << fracShift + 2) - (sy10 + sy11 >> 1);
        int edgeAStepA = edgeAMid - sy11 >> this.halfShift;
        int edgeAStepB = sy10 - edgeAMid >> this.halfShift;
        int edgeASlope = sy11;
        int edgeAValue = h11 << 16;
        int edgeBMid = (h00 - h01 << fracShift + 2) - (sy00 + sy01 >> 1);
        int edgeBStepA = edgeBMid - sy01 >> this.halfShift;
        int edgeBStepB = sy00 - edgeBMid >> this.halfShift;
        int edgeBSlope = sy01;
        int edgeBValue = h01 << 16;
        int pos = this.tileArea - 1;
        // The horizontal slope on each edge is interpolated linearly down the tile, from the y+1
        // corner's slopeX to the y corner's.
        int edgeASxStep = sx10 - sx11 >> this.logTileSize;
        int edgeBSxStep = sx00 - sx01 >> this.logTileSize;
        int edgeASx = sx11;
        int edgeBSx = sx01;
        int row = this.tileSize - 1;
        // Each pixel row runs from edgeAValue at the right column to edgeBValue at the left, with
        // the midpoint rule applied in x. Rows in the first half bend the edge slopes with the
        // StepA values and the second loop uses StepB.
        while(row >= this.halfTile) {
            // The values are already 16.16, so their difference shifted by halfShift is twice the
            // average per-pixel step.
            int mid = (edgeBValue - edgeAValue >> this.halfShift) - (edgeASx + edgeBSx >> 1);
            int stepA = mid - edgeASx >> this.halfShift;
            int stepB = edgeBSx - mid >> this.halfShift;
            int slope = edgeASx;
            int value = edgeAValue;
            int col = this.tileSize - 1;
            while(col >= this.halfTile) {
                // (value >> 16) + 128 has to stay within 0 to 255 to index the lookup table.
                data[pos] = lookup[(value >> 16) + 128];
                value += slope;
                slope += stepA;
                --col;
                --pos;
            }
            while(col >= 0) {
                data[pos] = lookup[(value >> 16) + 128];
                value += slope;
                slope += stepB;
                --col;
                --pos;
            }
            --row;
            edgeBSx += edgeBSxStep;
            edgeASx += edgeASxStep;
            edgeAValue += edgeASlope;
            edgeBValue += edgeBSlope;
            edgeASlope += edgeAStepA;
            edgeBSlope += edgeBStepA;
        }
        while(row >= 0) {
            int mid = (edgeBValue - edgeAValue >> this.halfShift) - (edgeASx + edgeBSx >> 1);
            int stepA = mid - edgeASx >> this.halfShift;
            int stepB = edgeBSx - mid >> this.halfShift;
            int slope = edgeASx;
            int value = edgeAValue;
            int col = this.tileSize - 1;
            while(col >= this.halfTile) {
                data[pos] = lookup[(value >> 16) + 128];
                value += slope;
                slope += stepA;
                --col;
                --pos;
            }
            while(col >= 0) {
                data[pos] = lookup[(value >> 16) + 128];
                value += slope;
                slope += stepB;
                --col;
                --pos;
            }
            --row;
            edgeBSx += edgeBSxStep;
            edgeASx += edgeASxStep;
            edgeAValue += edgeASlope;
            edgeBValue += edgeBSlope;
            edgeASlope += edgeAStepB;
            edgeBSlope += edgeBStepB;
        }
        // 跨越零高度的瓦片：两端非零的行和列中间的 0 填为 1
        if (this.shadeFlags[i00] == 32) {
            for(int line = 0; line < this.tileSize; ++line) {
                int start = line * this.tileSize;
                int end = start + this.tileSize - 1;
                if (data[start] != 0 && data[end] != 0) {
                    for(int p = start; p <= end; ++p) {
                        if (data[p] == 0) {
                            data[p] = 1;
                        }
                    }
                }
            }
            for(int line = 0; line < this.tileSize; ++line) {
                int start = line;
                int end = this.tileArea - this.tileSize + line;
                if (data[start] != 0 && data[end] != 0) {
                    for(int p = start; p <= end; p += this.tileSize) {
                        if (data[p] == 0) {
                            data[p] = 1;
                        }
                    }
                }
            }
        }
        // Flagged cells get kind 0 and no prop height. Other cells keep their 0 to 5 flag as kind
        // and take propHeight from tile.detail at that kind's prop position.
        if (this.shadeFlags[i00] >= 16) {
            tile.kind = 0;
        } else {
            tile.kind = this.shadeFlags[i00];
            tile.propHeight = tile.detail(this.propX[this.shadeFlags[i00]], this.propY[this.shadeFlags[i00]]);
        }
        // Kept in the slot so heightAt reuses it until releaseTile clears it.
        this.tiles[x + y * this.width] = tile;
        return tile;
    }
}
