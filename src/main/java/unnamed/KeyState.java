/*
 * Tracks the fire key and the four direction keys in static arrays indexed by keypad digit, so
 * that several keys can count as down at once. updateKeys rebuilds the states from a GameCanvas
 * key bitmask. updateDurations then turns each state into the time that key was down within a time
 * window. All the state is static and public and shared by every caller.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/* -------------------------- KLAVIATŪROS ĮVYKIŲ TVARKYKLĖ --------------------------
 * Įgalina vienu metu naudoti kelis mygtukus.
 */
public final class KeyState {

   //Mygtukų indeksai pagal telefono klaviatūros skaitmenis.
   private static final int KEY_UP = 2;
   private static final int KEY_LEFT = 4;
   private static final int KEY_FIRE = 5;
   private static final int KEY_RIGHT = 6;
   private static final int KEY_DOWN = 8;
   private static final int KEY_NUM = 10;

   //Mygtukų būsenos.
   private static final int KEY_RELEASED = 0;
   private static final int KEY_PRESSED = 1;
   private static final int KEY_HELD = 2;
   private static final int KEY_JUSTRELEASED = 3;

   public static int[] keyHeld = new int[11];
   public static int[] keyDuration = new int[11];

   public static long[] pressTime = new long[11];
   public static long[] releaseTime = new long[11];

   //Pirmasis būsenų atnaujinimas praleidžiamas.
   public static boolean skipNextUpdate = true;

   //Anuliuoja visų mygtukų būseną.
   public static void clearStates() {
      for (int i = 0; i < 10; i++) {
         keyHeld[ i ] = 0;
      }
   }

   //Nustato naujas paspaustų mygtukų būseną naudodami visų paspaustų mygtukų rinkinį.
   public static void updateKeys( int allKeys ) {
      clearStates();
      // The first call after skipNextUpdate is set leaves every key released and clears the flag,
      // so that frame's bitmask is ignored.
      if ( skipNextUpdate ) {
         skipNextUpdate = false;
         return;
      }
      if ( ( allKeys & GameCanvas.UP_PRESSED ) != 0 ) {
         keyHeld[ KEY_UP ] = KEY_HELD;
      }
      if ( ( allKeys & GameCanvas.LEFT_PRESSED ) != 0 ) {
         keyHeld[ KEY_LEFT ] = KEY_HELD;
      }
      if ( ( allKeys & GameCanvas.RIGHT_PRESSED ) != 0 ) {
         keyHeld[ KEY_RIGHT ] = KEY_HELD;
      }
      if ( ( allKeys & GameCanvas.DOWN_PRESSED ) != 0 ) {
         keyHeld[ KEY_DOWN ] = KEY_HELD;
      }
      if ( ( allKeys & GameCanvas.FIRE_PRESSED ) != 0 ) {
         keyHeld[ KEY_FIRE ] = KEY_HELD;
      }
   }

   //Apskaičiuoja, kiek laiko kiekvienas mygtukas buvo nuspaustas tarp dviejų laiko momentų.
   public static void updateDurations(long systime, long canvTime) {
      // Length of the window from systime to canvTime. For example, 1000 and 1040 give 40.
      int canvDuration = ( int ) ( canvTime - systime );
      for (int i = 0; i < KEY_NUM; i++) {
         switch(keyHeld[i]) {
         case KEY_RELEASED: {
            keyDuration[i] = 0;
            break;
         }
         case KEY_PRESSED: {
            // A key pressed during the window counts from its press time to the window end.
            keyDuration[i] = (int)(canvTime - pressTime[i]);
            break;
         }
         case KEY_HELD: {
            keyDuration[i] = canvDuration;
            break;
         }
         case KEY_JUSTRELEASED: {
            // A key released during the window counts from the window start to its release time.
            keyDuration[i] = ( int ) ( releaseTime[i] - systime );
            break;
         }
         }
         // Each duration is clamped to 0..canvDuration. For example, a pressTime of 900 in a
         // window of 1000 to 1040 gives 140, which becomes 40.
         if (keyDuration[i] > canvDuration) {
            keyDuration[i] = canvDuration;
         }
         if (keyDuration[i] < 0) {
            keyDuration[i] = 0;
         }
      }
   }
}
