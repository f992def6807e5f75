/*
 * Loads a palette-indexed, run-length packed image from a DataInputStream and draws it into a
 * RenderBuffer. The constructor unpacks the size and runs into parallel indices and runs arrays
 * and can read a 12-bit palette. The draw methods walk those runs in row order across the visible
 * rows. Palette index 0 is skipped as transparent. drawScaledBlended scales, fogs and depth-tests;
 * drawClipped copies at native size; drawMirrored copies flipped left to right.
 */
package unnamed;

import java.io.DataInputStream;

/** Paletinis, atkarpomis suspaustas vaizdas, piešiamas į RenderBuffer buferį.
 */

public class TileImage {

   public int width,height;
   public byte[] indices;
   public byte[] runs;
   public byte colorCount;
   public int palette[];

   /**
    * When hasPalette is false, no palette is read; installPalette must supply one before drawing.
    */
   public TileImage(DataInputStream is,boolean hasPalette,int runBits) {
      readPixels(is,runBits);
      if (hasPalette) {
         readPalette(is);
      }
   }

   //laukelio skaitymo versija
   private void readPixels(DataInputStream is,int runBits) {
      try {
      width = is.readShort();
      height = is.readShort();
      // runBits is the number of high bits of a packed byte. With runBits -1, the value is read
      // from the stream; for example, runBits 3 leaves 5 bits for the palette index.
      if (runBits == -1) runBits = is.readByte();
      int bitsPerColor = 8 - runBits;
      int indexMask = ( 1 << bitsPerColor ) - 1;
      int runMask = ( ( 1 << runBits ) - 1 ) << bitsPerColor;
      int runRange = 1 << runBits;
      // indexCount packed bytes follow, then runCount bytes of run lengths for the bytes whose
      // high bits are zero.
      int indexCount = is.readShort();
      int runCount = is.readShort();
      indices = new byte[indexCount];
      runs = new byte[indexCount];
      for( int i = indexCount, j; i > 0; i -= j )
      j = is.read( indices, indexCount - i, i );
      // The runCount extra lengths land at the tail of runs, from offset indexCount - runCount
      // onward.
      for( int i = runCount, j; i > 0; i -= j )
      j = is.read( runs, indexCount - i, i );
      // A byte with nonzero high bits packs a short run length plus an index. Otherwise the run
      // length comes from the runs tail, starting at indexCount - runCount. Afterwards indices
      // holds palette indices and runs holds run lengths.
      for( int i = 0, j = indexCount - runCount, l, k1, k2; i < indexCount; i++ ) {
         l = indices[ i ];
         if( ( l & runMask ) != 0 ) {
            // Shifting a negative byte keeps the sign, so runRange is added back. For example,
            // with runBits 3, byte 0xA5 (-91) gives -3, then 5, and an index of 0xA5 & 31, which
            // is 5.
            k1 = l >> bitsPerColor;
            if( k1 < 0 ) {
               k1 = runRange + k1;
            }
            k2 = l & indexMask;
         } else {
            // With no high bits set, the byte is the index itself and its length is taken from the
            // tail. The read position j stays ahead of or at i, so unread tail entries are not
            // overwritten.
            k1 = runs[ j++ ];
            k2 = l;
         }
         indices[ i ] = ( byte )k2;
         runs[ i ] = ( byte )k1;
      }
      } catch (Exception e) { ErrorLog.report(e,"L1"); }
   }

   private void readPalette(DataInputStream is) {
      try {
      colorCount = is.readByte();
      palette = new int[colorCount];
      for (int i=0; i<colorCount; i++) {
         int rgb = is.readShort();
         // Each 4-bit channel moves to the top of its 8-bit byte. For example, 0x0F80 becomes
         // 0xF08000.
         palette[i] = ((rgb & 0x0F00) << 12) | // raudonos atbuline projekcija
                      ((rgb & 0x00F0) << 8)  | // žalios atbulinė projekcija
                      ((rgb & 0x000F) << 4);   // mėlynos atbulinė projekcija
      }
      } catch (Exception e) {ErrorLog.report(e,"loadImageTable");}
   }

   /**
    * The given array is stored as is, and colorCount takes its low byte.
    */
   public void installPalette(int paletteSize,int colours[]) {
      colorCount = (byte)paletteSize;
      palette = colours;
   }

   //laukelio rašymas
   public void drawScaledBlended(RenderBuffer target, int column, int rectLeft, int rectTop, int rectWidth, int rectHeight, int depthLevel, int fogColour, int fogWeight) throws Exception {
      // column selects a slice of target.width pixels, and x becomes relative to that slice.
      rectLeft -= column * target.width;
      int[] buffer = target.pixels;
      byte[] gradient = target.depths;
      int gradOffset = target.width;
      byte depth = (byte)depthLevel;
      // offTop and offLeft are the first visible row and column of the rectangle, and endTop and
      // endLeft are exclusive ends. For example, clipTop 10 with rectTop 4 gives offTop 6.
      // clipRight counts as inclusive, hence the +1.
      int offTop = rectTop >= target.clipTop ? 0 : target.clipTop - rectTop;
      int endTop = rectTop < (target.clipBottom - rectHeight) ? rectHeight : target.clipBottom - rectTop;
      if (endTop - offTop <= 0) return;
      int offLeft = rectLeft >= target.clipLeft ? 0 : target.clipLeft - rectLeft;
      int endLeft = rectLeft <= (target.clipRight - rectWidth) ? rectWidth : (target.clipRight - rectLeft) + 1;
      if (endLeft - offLeft <= 0) return;
      // The 16.16 fixed-point source step per destination pixel. For example, width 32 drawn into
      // 64 gives 0x8000, half a source pixel.
      int dirHor=(this.width<<16)/rectWidth;
      int dirVer=(height<<16)/rectHeight;
      int accum=0;
      // off[i] is the source row shown on destination row i.
      int off[] = new int[rectHeight];
      for (int i=0; i<rectHeight; i++) {
         off[i] = accum>>16;
         accum += dirVer;
      }
      int k=0;
      int run=0;
      // runEnd is the end of the current run in 16.16 source-pixel units over the row-major image.
      // Runs are only consumed forward, which works because the rows only move down.
      int runEnd=(runs[run++]<<16);
      int colors[] = new int[colorCount];
      int fogR = (fogColour & 0x00FF0000) >> 16;
      int fogG = (fogColour & 0x0000FF00) >> 8;
      int fogB = (fogColour & 0x000000FF);
      // fogWeight is the blend weight of fogColour in 1/65536 units, capped at 0x10000 so that the
      // colour is fully replaced by fogColour.
      if (fogWeight > 0x10000) fogWeight = 0x10000;
      int keep = 0x10000 - fogWeight;
      for (int j1=0; j1<colorCount; j1++) {
         int base = palette[j1];
         // Each palette entry is mixed as channel * keep + fog * fogWeight, shifted right by 16,
         // and made opaque. For example, a weight of 0x8000 gives the average of the two.
         colors[j1] = (0xFF000000) |
                      (((((base & 0x00FF0000) >> 16) * keep + fogR * fogWeight) >> 16) << 16) +
                      (((((base & 0x0000FF00) >> 8)  * keep + fogG * fogWeight) >> 16) << 8) +
                      (((base & 0x000000FF) * keep + fogB * fogWeight) >> 16);
      }
      // At a vertical step of one source row or more, no two destination rows share a source row,
      // so each row is drawn alone. Otherwise equal rows are grouped below.
      if (dirVer>=0x10000) {
      for (int i=offTop; i<endTop; i++) {
         // Starts one pixel before the first target so that the pre-increment in the inner loop
         // lands on it.
         int baseIdx = (rectLeft+offLeft) + (rectTop+i)*gradOffset - 1;
         int idx = ((off[i]*width)<<16)+offLeft*dirHor;
         while (idx>=runEnd) runEnd+=(runs[run++]<<16);
         int color = indices[run-1];
         for (int i2=offLeft; i2<endLeft;) {
            if (idx>=runEnd) {
               runEnd+=(runs[run]<<16);
               color = indices[run++];
            }
            int cols;
            // A transparent run is skipped by the ceiling of the remaining run length over the
            // step. For example, 0x18000 left at step 0x8000 skips 3 pixels.
            if (color==0) {
               k=(runEnd-idx+dirHor-1)/dirHor;
               i2 += k;
               baseIdx+=k;
               idx+=(k*dirHor);
            }
            // Indices above 127 read back negative as bytes, and +256 restores them.
            if (color < 0) {
               cols = colors[color+256];
            } else {
               cols = colors[color];
            }
            while (idx<runEnd && i2++<endLeft) {
               baseIdx++;
               // Depth test: a pixel is written only where the stored depth is at least
               // depthLevel, and that depth is then stored. Nearer pixels have smaller values.
               if (gradient[baseIdx]>=depthLevel) {
                  buffer[baseIdx]=cols;
                  gradient[baseIdx]=depth;
               }
               idx+=dirHor;
            }
         }
      }
      } else {
      int i=offTop;
      while (i<endTop) {
         int baseIdx=(rectLeft+offLeft) + (rectTop+i)*gradOffset - 1;
         int idx=((off[i]*width)<<16)+offLeft*dirHor;
         // k counts the consecutive destination rows that show the same source row, and i skips
         // past them.
         int j1=off[i++];
         k=1;
         while ((i<endTop)&&(off[i]==j1)) {
            k++;
            i++;
         }
         while (idx>=runEnd) runEnd+=(runs[run++]<<16);
         int color = indices[run-1];
         int j3 = offLeft;
         if (k==1) {
            while (j3<endLeft) {
               if (idx>=runEnd) {
                  runEnd+=(runs[run]<<16);
                  color = indices[run++];
               }
               int cols;
               if (color==0) {
                  k=(runEnd-idx+dirHor-1)/dirHor;
                  j3 += k;
                  baseIdx+=k;
                  idx+=(k*dirHor);
               }
               if (color < 0) {
                  cols = colors[color+256];
               } else {
                  cols = colors[color];
               }
               while (idx<runEnd && j3++<endLeft) {
                  baseIdx++;
                  if (gradient[baseIdx]>=depthLevel) {
                     buffer[baseIdx]=cols;
                     gradient[baseIdx]=depth;
                  }
                  idx+=dirHor;
               }
            }
         } else
         if (k==2) {
            // For two equal rows, the second row's pixel is written at the same column, one target
            // width further on.
            int idxADD = baseIdx+gradOffset;
            while (j3<endLeft) {
               if (idx>=runEnd) {
                  runEnd+=(runs[run]<<16);
                  color = indices[run++];
               }
               int cols;
               if (color==0) {
                  k=(runEnd-idx+dirHor-1)/dirHor;
                  j3 += k;
                  baseIdx+=k;
                  idxADD+=k;
                  idx+=(k*dirHor);
               }
               if (color < 0) {
                  cols = colors[color+256];
               } else {
                  cols = colors[color];
               }
               while (idx<runEnd && j3++<endLeft) {
                  baseIdx++;
                  if (gradient[baseIdx]>=depthLevel) {
                     buffer[baseIdx]=cols;
                     gradient[baseIdx]=depth;
                  }
                  idxADD++;
                  if (gradient[idxADD]>=depthLevel) {
                     buffer[idxADD]=cols;
                     gradient[idxADD]=depth;
                  }
                  idx+=dirHor;
               }
            }
         } else {
         // For three or more equal rows, each source pixel is written down k rows at a stride of
         // one target width.
         while (j3<endLeft) {
            if (idx>=runEnd) {
               runEnd+=(runs[run]<<16);
               color = indices[run++];
            }
            int cols;
            if (color==0) {
               int skip=(runEnd-idx+dirHor-1)/dirHor;
               j3 += skip;
               baseIdx+=skip;
               idx+=(skip*dirHor);
            }
            if (color < 0) {
               cols = colors[color+256];
            } else {
               cols = colors[color];
            }
            while (idx<runEnd && j3++<endLeft) {
               baseIdx++;
               int tt=baseIdx;
               int te=k;
               while (te>0) {
                  if (gradient[tt]>=depthLevel) {
                     buffer[tt]=cols;
                     gradient[tt]=depth;
                  }
                  tt+=gradOffset;
                  te--;
               }
               idx+=dirHor;
            }
         }}
      }
      }
   }

   /**
    * Copies at native size, with no depth test or fog, straight from the palette. runEnd here
    * counts whole pixels, not 16.16 values.
    */
   public void drawClipped(RenderBuffer target, int column, int rectLeft, int rectTop) throws Exception {
      rectLeft -= column * target.width;
      int[] buffer = target.pixels;
      int gradOffset = target.width;
      int offTop = rectTop >= target.clipTop ? 0 : target.clipTop - rectTop;
      int endTop = rectTop < (target.clipBottom - height) ? height : target.clipBottom - rectTop;
      if (endTop - offTop <= 0) return;
      int offLeft = rectLeft >= target.clipLeft ? 0 : target.clipLeft - rectLeft;
      int endLeft = rectLeft <= (target.clipRight - width) ? width : (target.clipRight - rectLeft) + 1;
      if (endLeft - offLeft <= 0) return;
      int k=0;
      int run=0;
      int runEnd=(runs[run++]);
      for (int i=offTop; i<endTop; i++) {
      int baseIdx=(rectLeft+offLeft) + (rectTop+i)*gradOffset - 1;
      int idx=(i*width)+offLeft;
      for (; idx>=runEnd; runEnd+=(runs[run++]));
      int color = indices[run-1];
      for (int i2=offLeft; i2<endLeft; ) {
         if (idx>=runEnd) {
            runEnd+=(runs[run]);
            color = indices[run++];
         }
         int cols;
         if (color==0) {
            k=runEnd-idx;
            i2 += k;
            baseIdx+=k;
            idx+=k;
         }
         if (color < 0) {
            cols = palette[color+256];
         } else {
            cols = palette[color];
         }
         for (;idx<runEnd && i2++<endLeft; idx++) {
            buffer[++baseIdx]=cols;
         }
      }
      }
   }

   public void drawMirrored(RenderBuffer target, int column, int rectLeft, int rectTop) throws Exception {
      rectLeft -= column * target.width;
      int[] buffer = target.pixels;
      int gradOffset = target.width;
      int offTop = rectTop >= target.clipTop ? 0 : target.clipTop - rectTop;
      int endTop = rectTop < (target.clipBottom - height) ? height : target.clipBottom - rectTop;
      if (endTop - offTop <= 0) return;
      int offLeft = rectLeft >= target.clipLeft ? 0 : target.clipLeft - rectLeft;
      int endLeft = rectLeft <= (target.clipRight - width) ? width : (target.clipRight - rectLeft) + 1;
      if (endLeft - offLeft <= 0) return;
      int k=0;
      int run=0;
      int runEnd=(runs[run++]);
      // The clipped column range is mirrored, so columns cut from the right edge of the screen
      // come from the left side of the source.
      int offLeft2 = width-endLeft;
      int endLeft2 = offLeft2+endLeft-offLeft;
      for (int i=offTop; i<endTop; i++) {
      // baseIdx starts just past the right end of the row and is pre-decremented, so the output
      // runs right to left.
      int baseIdx=((rectLeft+width-offLeft2) + (rectTop+i)*gradOffset);
      int idx=(i*width)+offLeft2;
      for (; idx>=runEnd; runEnd+=(runs[run++]));
      int color = indices[run-1];
      for (int i2=offLeft2; i2<endLeft2; ) {
         if (idx>=runEnd) {
            runEnd+=(runs[run]);
            color = indices[run++];
         }
         int cols;
         if (color==0) {
            k=runEnd-idx;
            i2 += k;
            baseIdx-=k;
            idx+=k;
         }
         if (color < 0) {
            cols = palette[color+256];
         } else {
            cols = palette[color];
         }
         for (;idx<runEnd && i2++<endLeft2; idx++) {
            buffer[--baseIdx]=cols;
         }
      }
      }
   }
}
