package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.jupiter.api.Test;

class DriveTest {

    @Test
    void upDrivesTheCarAlongTheRoadUntilTheWallAtItsEndStopsIt() throws Exception {
        Phone.start();
        Phone.startRace();
        VehiclePhysics car = RaceGame.car;
        // The start position on this track.
        assertEquals(768, car.posX);
        Phone.display().keyPressed(Phone.UP);
        Thread.sleep(1500);
        assertTrue(car.posX > 780 && car.speed > 0, "up accelerates the car along its heading");
        int furthest = 0;
        // About 14 seconds of holding UP, keeping the furthest x reached.
        for (int i = 0; i < 140; i++) {
            Thread.sleep(100);
            furthest = Math.max(furthest, car.posX);
        }
        Phone.display().keyReleased(Phone.UP);
        // The straight's road ends at x = 1664, where the wall's cells begin to rise.
        assertTrue(furthest > 1600 && furthest < 1700, "the car reached the wall but not through it: " + furthest);
    }

    @Test
    void cockpitAndBillboardImagesDrawEveryPixelOfTheRunAfterATransparentOne() throws Exception {
        // 8x1, 3 high bits per packed byte: 2 transparent, 5 red (0xA1 has its top bit set), 1 green.
        TileImage image = new TileImage(new DataInputStream(new ByteArrayInputStream(new byte[] {
                0, 8, 0, 1, 3, 0, 3, 0, 0, 0x40, (byte) 0xA1, 0x22, 3, 0, 0, 0x0F, 0, 0, (byte) 0xF0 })), true, -1);
        int r = 0xF00000, g = 0x00F000;
        // A fresh buffer for each draw, so earlier pixels cannot show through.
        RenderBuffer buffer = new RenderBuffer(8, 1);
        image.drawClipped(buffer, 0, 0, 0);
        assertArrayEquals(new int[] {0, 0, r, r, r, r, r, g}, buffer.pixels);
        buffer = new RenderBuffer(8, 1);
        // Mirroring reverses the row, and the transparent pair moves to the right.
        image.drawMirrored(buffer, 0, 0, 0);
        assertArrayEquals(new int[] {g, r, r, r, r, r, 0, 0}, buffer.pixels);
        buffer = new RenderBuffer(8, 1);
        // Full size and fog weight 0: colours come out unchanged but opaque, and the transparent
        // pixels stay 0.
        image.drawScaledBlended(buffer, 0, 0, 0, 8, 1, 0, 0, 0);
        int a = 0xFF000000;
        assertArrayEquals(new int[] {0, 0, a | r, a | r, a | r, a | r, a | r, a | g}, buffer.pixels);
    }
}
