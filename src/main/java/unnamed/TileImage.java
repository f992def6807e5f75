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
    * When w is false, no palette is read; installPalette must supply one before drawing.
    */
   public TileImage(DataInputStream is,boolean w,int k1) {
      readPixels(is,k1);
      if (w) {
         readPalette(is);
      }
   }

   //laukelio skaitymo versija
   private void readPixels(DataInputStream is,int k) {
      try {
      width = is.readShort();
      height = is.readShort();
      // k is the number of high bits of a packed byte. With k -1, the value is read from the
      // stream; for example, k 3 leaves 5 bits for the palette index.
      if (k == -1) k = is.readByte();
      int bitsPerColor = 8 - k;
      int additive = ( 1 << bitsPerColor ) - 1;
      int valueMask = ( ( 1 << k ) - 1 ) << bitsPerColor;
      int imgSize = 1 << k;
      int rectNo = is.readShort();
      int rectNo2 = is.readShort();
      indices = new byte[rectNo];
      runs = new byte[rectNo];
      for( int i = rectNo, j; i > 0; i -= j )
      j = is.read( indices, rectNo - i, i );
      for( int i = rectNo2, j; i > 0; i -= j )
      j = is.read( runs, rectNo - i, i );
      // A byte with nonzero high bits packs a short run length plus an index. Otherwise the run
      // length comes from the runs tail, starting at rectNo - rectNo2. Afterwards indices holds
      // palette indices and runs holds run lengths.
      for( int i = 0, j = rectNo - rectNo2, l, k1, k2; i < rectNo; i++ ) {
         l = indices[ i ];
         if( ( l & valueMask ) != 0 ) {
            k1 = l >> bitsPerColor;
            if( k1 < 0 ) {
               k1 = imgSize + k1;
            }
            k2 = l & additive;
         } else {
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
         int mask = is.readShort();
         // Expands 4-bit-per-channel colours into the high nibble of each 8-bit channel. For
         // example, 0x0F80 becomes 0xF08000.
         palette[i] = ((mask & 0x0F00) << 12) | // raudonos atbuline projekcija
                      ((mask & 0x00F0) << 8)  | // žalios atbulinė projekcija
                      ((mask & 0x000F) << 4);   // mėlynos atbulinė projekcija
      }
      } catch (Exception e) {ErrorLog.report(e,"loadImageTable");}
   }

   public void installPalette(int paletteSize,int png[]) {
      colorCount = (byte)paletteSize;
      palette = png;
   }

   //laukelio rašymas
   public void drawScaledBlended(RenderBuffer gal, int column, int rectLeft, int rectTop, int rectWidth, int rectHeight, int depthLevel, int js, int mask) throws Exception {
      rectLeft -= column * gal.width;
      int[] buffer = gal.pixels;
      byte[] gradient = gal.depths;
      int gradOffset = gal.width;
      int bufHeight = gal.height;
      byte depth = (byte)depthLevel;
      int offTop = rectTop >= gal.clipTop ? 0 : gal.clipTop - rectTop;
      int endTop = rectTop < (gal.clipBottom - rectHeight) ? rectHeight : gal.clipBottom - rectTop;
      if (endTop - offTop <= 0) return;
      int offLeft = rectLeft >= gal.clipLeft ? 0 : gal.clipLeft - rectLeft;
      int endLeft = rectLeft <= (gal.clipRight - rectWidth) ? rectWidth : (gal.clipRight - rectLeft) + 1;
      if (endLeft - offLeft <= 0) return;
      // These are 16.16 fixed-point source steps per destination pixel. For example, width 32
      // drawn at 64 gives 0x8000, which is half a source pixel per step.
      int dirHor=(this.width<<16)/rectWidth;
      int dirVer=(height<<16)/rectHeight;
      int accum=0;
      int off[] = new int[rectHeight];
      for (int i=0; i<rectHeight; i++) {
         off[i] = accum>>16;
         accum += dirVer;
      }
      int j=0, k=0, m=0;
      int bit=0;
      int bit2=(runs[bit++]<<16);
      int colors[] = new int[colorCount];
      int mullr = (js & 0x00FF0000) >> 16;
      int mullg = (js & 0x0000FF00) >> 8;
      int mullb = (js & 0x000000FF);
      // mask is the blend weight of js in 1/65536 units, capped at 0x10000 so that the colour is
      // fully replaced by js.
      if (mask > 0x10000) mask = 0x10000;
      int divISR = 0x10000 - mask;
      for (int j1=0; j1<colorCount; j1++) {
         int tombstone = palette[j1];
         colors[j1] = (0xFF000000) |
                      (((((tombstone & 0x00FF0000) >> 16) * divISR + mullr * mask) >> 16) << 16) +
                      (((((tombstone & 0x0000FF00) >> 8)  * divISR + mullg * mask) >> 16) << 8) +
                      (((tombstone & 0x000000FF) * divISR + mullb * mask) >> 16);
      }
      if (dirVer>=0x10000) {
      for (int i=offTop; i<endTop; i++) {
         int baseIdx = (rectLeft+offLeft) + (rectTop+i)*gradOffset - 1;
         int idx = ((off[i]*width)<<16)+offLeft*dirHor;
         while (idx>=bit2) bit2+=(runs[bit++]<<16);
         int color = indices[bit-1];
         for (int i2=offLeft; i2<endLeft;) {
            if (idx>=bit2) {
               bit2+=(runs[bit]<<16);
               color = indices[bit++];
            }
            int cols;
            // Index 0 is transparent: the run is skipped without writing. Negative bytes are
            // mapped back to 128..255 by adding 256.
            if (color==0) {
               k=(bit2-idx+dirHor-1)/dirHor;
               i2 += k;
               baseIdx+=k;
               idx+=(k*dirHor);
            }
            if (color < 0) {
               cols = colors[color+256];
            } else {
               cols = colors[color];
            }
            while (idx<bit2 && i2++<endLeft) {
               baseIdx++;
               // A pixel is written only where the stored depth is at least depthLevel, and the
               // new depth is then recorded.
               if (gradient[baseIdx]>=depthLevel) {
                  buffer[baseIdx]=cols;
                  gradient[baseIdx]=depth;
               }
               idx+=dirHor;
            }
         }
      }
      } else {
      // When scaling up vertically, consecutive destination rows that share a source row are drawn
      // together. k counts those rows: 1 and 2 have unrolled paths, and larger values loop down
      // the column.
      int i=offTop;
      m=endTop-1;
      while (i<endTop) {
         int baseIdx=(rectLeft+offLeft) + (rectTop+i)*gradOffset - 1;
         int idx=((off[i]*width)<<16)+offLeft*dirHor;
         int j1=off[i++];
         k=1;
         while ((i<endTop)&&(off[i]==j1)) {
            k++;
            i++;
         }
         while (idx>=bit2) bit2+=(runs[bit++]<<16);
         int color = indices[bit-1];
         int j3 = offLeft;
         if (k==1) {
            while (j3<endLeft) {
               if (idx>=bit2) {
                  bit2+=(runs[bit]<<16);
                  color = indices[bit++];
               }
               int cols;
               if (color==0) {
                  k=(bit2-idx+dirHor-1)/dirHor;
                  j3 += k;
                  baseIdx+=k;
                  idx+=(k*dirHor);
               }
               if (color < 0) {
                  cols = colors[color+256];
               } else {
                  cols = colors[color];
               }
               while (idx<bit2 && j3++<endLeft) {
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
            int idxADD = baseIdx+gradOffset;
            while (j3<endLeft) {
               if (idx>=bit2) {
                  bit2+=(runs[bit]<<16);
                  color = indices[bit++];
               }
               int cols;
               if (color==0) {
                  k=(bit2-idx+dirHor-1)/dirHor;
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
               while (idx<bit2 && j3++<endLeft) {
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
         while (j3<endLeft) {
            if (idx>=bit2) {
               bit2+=(runs[bit]<<16);
               color = indices[bit++];
            }
            int cols;
            if (color==0) {
               int skip=(bit2-idx+dirHor-1)/dirHor;
               j3 += skip;
               baseIdx+=skip;
               idx+=(skip*dirHor);
            }
            if (color < 0) {
               cols = colors[color+256];
            } else {
               cols = colors[color];
            }
            while (idx<bit2 && j3++<endLeft) {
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
    * This draws at 1:1 without depth testing or blending, using palette colours directly.
    */
   public void drawClipped(RenderBuffer gal, int column, int rectLeft, int rectTop) throws Exception {
      rectLeft -= column * gal.width;
      int[] buffer = gal.pixels;
      int gradOffset = gal.width;
      int bufHeight = gal.height;
      int offTop = rectTop >= gal.clipTop ? 0 : gal.clipTop - rectTop;
      int endTop = rectTop < (gal.clipBottom - height) ? height : gal.clipBottom - rectTop;
      if (endTop - offTop <= 0) return;
      int offLeft = rectLeft >= gal.clipLeft ? 0 : gal.clipLeft - rectLeft;
      int endLeft = rectLeft <= (gal.clipRight - width) ? width : (gal.clipRight - rectLeft) + 1;
      if (endLeft - offLeft <= 0) return;
      int j=0,k=0,m=0;
      int bit=0;
      int bit2=(runs[bit++]);
      for (int i=offTop; i<endTop; i++) {
      int baseIdx=(rectLeft+offLeft) + (rectTop+i)*gradOffset - 1;
      int idx=(i*width)+offLeft;
      for (; idx>=bit2; bit2+=(runs[bit++]));
      int color = indices[bit-1];
      for (int i2=offLeft; i2<endLeft; ) {
         if (idx>=bit2) {
            bit2+=(runs[bit]);
            color = indices[bit++];
         }
         int cols;
         if (color==0) {
            k=bit2-idx;
            i2 += k;
            baseIdx+=k;
            idx+=k;
         }
         if (color < 0) {
            cols = palette[color+256];
         } else {
            cols = palette[color];
         }
         for (;idx<bit2 && i2++<endLeft; idx++) {
            buffer[++baseIdx]=cols;
         }
      }
      }
   }

   public void drawMirrored(RenderBuffer gal, int column, int rectLeft, int rectTop) throws Exception {
      rectLeft -= column * gal.width;
      int[] buffer = gal.pixels;
      int gradOffset = gal.width;
      int bufHeight = gal.height;
      int offTop = rectTop >= gal.clipTop ? 0 : gal.clipTop - rectTop;
      int endTop = rectTop < (gal.clipBottom - height) ? height : gal.clipBottom - rectTop;
      if (endTop - offTop <= 0) return;
      int offLeft = rectLeft >= gal.clipLeft ? 0 : gal.clipLeft - rectLeft;
      int endLeft = rectLeft <= (gal.clipRight - width) ? width : (gal.clipRight - rectLeft) + 1;
      if (endLeft - offLeft <= 0) return;
      int j=0,k=0,m=0;
      int bit=0;
      int bit2=(runs[bit++]);
      // For the mirrored draw, the visible source columns are swapped from right to left, and each
      // row is written from right to left.
      int offLeft2 = width-endLeft;
      int endLeft2 = offLeft2+endLeft-offLeft;
      for (int i=offTop; i<endTop; i++) {
      int baseIdx=((rectLeft+width-offLeft2) + (rectTop+i)*gradOffset);
      int idx=(i*width)+offLeft2;
      for (; idx>=bit2; bit2+=(runs[bit++]));
      int color = indices[bit-1];
      for (int i2=offLeft2; i2<endLeft2; ) {
         if (idx>=bit2) {
            bit2+=(runs[bit]);
            color = indices[bit++];
         }
         int cols;
         if (color==0) {
            k=bit2-idx;
            i2 += k;
            baseIdx-=k;
            idx+=k;
         }
         if (color < 0) {
            cols = palette[color+256];
         } else {
            cols = palette[color];
         }
         for (;idx<bit2 && i2++<endLeft2; idx++) {
            buffer[--baseIdx]=cols;
         }
      }
      }
   }
}
