package root;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ErrorLog;
import unnamed.RaceGame;

/**
 * Pare bazinė MIDLET klasė pagrindiniams komponentams inicializuoti.
 */
public class MyMidlet extends MIDlet implements CommandListener, Runnable {

  /**
   * Set only when createGame succeeds; pauseApp and destroyApp check it for null.
   */
  public RaceGame game;

  public MyMidlet() {
    try {
      // ErrorLog is initialised before the game is built so that a failure inside createGame can
      // still be reported.
      ErrorLog.init(this, Display.getDisplay(this));
      game = createGame();
      ErrorLog.setCanvas(game);
      game.repaint();
      new Thread(this).start();
    } catch (Exception e) {
      // Any exception here is only reported, so the MIDlet can stay alive with game left null.
      ErrorLog.report(e, "MIDletGame.<init>");
    }
  }

  /**
   * The game loop starts once the MIDlet is active: before that the phone may not find the
   * MIDlet's resources. After a pause the loop is still running.
   */
  public void startApp() {
    if (game != null && game.gameThread == null) {
      game.gameThread = new Thread(game);
      game.gameThread.start();
    }
  }

  public final void run() {
  }

  public final void commandAction(Command c, Displayable s) {
  }

  public void pauseApp() {
    if (game != null)
      game.pauseGame();
  }

  public void destroyApp(boolean unconditional) {
    if (game != null)
      game.stopGame();
  }

  public RaceGame createGame() throws Exception {
    return new RaceGame(this);
  }
}
