package ValvoLin;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs the MIDlet in the headless MicroEmulator and presses its keys, soft keys and lists. */
class Phone {
  /** Squares as the player sees them: X the player's stones, O the computer's, '.' empty. */
  static final String START = "........\n........\n........\n...OX...\n...XO...\n........\n........\n........\n";

  ValvoLin_2 game;
  ValvoLin_2.MyCanvas canvas;

  /** A new phone with an empty record store, the game started on it, its Animation setting at 0. */
  static Phone start() {
    // Starting a MIDlet ends the last one, whose destroyApp would save its game on the new phone.
    MIDlet last = MIDletBridge.getCurrentMIDlet();
    if (last instanceof ValvoLin_2 && MIDletBridge.getMIDletContext(last) != null) ((ValvoLin_2) last).destroyApp(true);
    Headless.main(new String[]{"--appclassloader", "system", "ValvoLin.ValvoLin_2"});
    Phone p = new Phone();
    p.animation(0);
    p.toBoard();
    return p;
  }

  private Phone() {
    game = (ValvoLin_2) MIDletBridge.getCurrentMIDlet();
    sync();
    canvas = (ValvoLin_2.MyCanvas) current();
  }

  /** Starts the MIDlet again on the same phone, so it reads what the last one wrote. */
  Phone restart() {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    return new Phone();
  }

  /** Waits until the phone has handled all its queued events, screen changes among them. */
  void sync() {
    if (MIDletBridge.getMIDletContext(game) == null) return; // ended
    final Object done = new Object();
    synchronized (done) {
      Display.getDisplay(game).callSerially(new Runnable() {
        public void run() {
          synchronized (done) {
            done.notify();
          }
        }
      });
      try {
        done.wait(5000);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  DisplayAccess access() {
    return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
  }

  Displayable current() {
    return Display.getDisplay(game).getCurrent();
  }

  /** The soft key of that label on the current screen, or null. */
  Command command(String label) {
    for (Enumeration e = access().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
      Command c = ((CommandUI) e.nextElement()).getCommand();
      if (c.getLabel().equals(label)) return c;
    }
    return null;
  }

  void press(String label) {
    Command c = command(label);
    if (c == null) throw new AssertionError("no soft key " + label + " on " + current().getTitle());
    access().commandAction(c, current());
    sync();
  }

  /** Chooses entry i of the current list, as the phone does on fire. */
  void choose(int i) {
    javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
    list.setSelectedIndex(i, true);
    access().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
    sync();
  }

  /** Opens the game's menu from the board and chooses entry i. */
  void menu(int i) {
    toBoard();
    press("Menu");
    choose(i);
  }

  /** Menu entry i is a setting list: picks entry choice there and goes back to the menu. */
  void setting(int i, int choice) {
    menu(i);
    ((javax.microedition.lcdui.List) current()).setSelectedIndex(choice, true);
    press("Back");
  }

  /** Dismisses alerts and goes back until the board shows. */
  void toBoard() {
    while (current() != canvas) {
      if (current() instanceof Alert) {
        access().commandAction(Alert.DISMISS_COMMAND, current());
        sync();
      } else {
        press("Back");
      }
    }
  }

  /** Sets the Animation gauge with the phone's left, right and fire keys, then goes back to the menu. */
  void animation(int value) {
    menu(5);
    int now = ((javax.microedition.lcdui.Gauge) ((javax.microedition.lcdui.Form) current()).get(0)).getValue();
    for (int v = now; v != value; v += v < value ? 1 : -1) {
      access().keyPressed(canvas.getKeyCode(v < value ? Canvas.RIGHT : Canvas.LEFT));
    }
    access().keyPressed(canvas.getKeyCode(Canvas.FIRE)); // MicroEmulator tells the form's listener on fire
    sync();
    press("Back");
  }

  void key(int keyCode) {
    canvas.keyPressed(keyCode);
    sync();
  }

  /** Moves the cursor there and presses 5. */
  void play(int x, int y) {
    game.cx = x;
    game.cy = y;
    key(Canvas.KEY_NUM5);
  }

  /** Rebuilds the game from a move list as undo does. */
  void replay(String moves) {
    game.op[0] = moves;
    game.op2Seq();
    game.showOldMoves(false);
  }

  String board() {
    StringBuffer s = new StringBuffer();
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        int v = game.get_info(x, y);
        s.append(v == 0 ? '.' : v > 255 ? 'O' : 'X');
      }
      s.append('\n');
    }
    return s.toString();
  }

  /** Lays out a board picture (rows of X, O and '.') as the game keeps it: lines, counts, open squares. */
  void setBoard(String picture) {
    game.clear_board();
    game.koz = -1;
    game.black = 0;
    game.white = 0;
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        char c = picture.charAt(y * 9 + x);
        if (c == '.') {
          game.delete_stone(x, y);
          game.xko[++game.koz] = (byte) x;
          game.yko[game.koz] = (byte) y;
        } else if (c == 'X') {
          game.set_stone(x, y, 128);
          game.black++;
        } else {
          game.set_stone(x, y, 32768);
          game.white++;
        }
      }
    }
  }

  /** The rules, square by square: the board after who plays at x,y, or null where that flips nothing. */
  static String apply(String board, int x, int y, char who) {
    char[] b = board.toCharArray();
    if (b[y * 9 + x] != '.') return null;
    boolean flipped = false;
    for (int dx = -1; dx <= 1; dx++) {
      for (int dy = -1; dy <= 1; dy++) {
        int k = 1;
        while (on(x + k * dx, y + k * dy) && b[(y + k * dy) * 9 + x + k * dx] == (who == 'X' ? 'O' : 'X')) k++;
        if (k > 1 && on(x + k * dx, y + k * dy) && b[(y + k * dy) * 9 + x + k * dx] == who) {
          for (int j = 1; j < k; j++) b[(y + j * dy) * 9 + x + j * dx] = who;
          flipped = true;
        }
      }
    }
    if (!flipped) return null;
    b[y * 9 + x] = who;
    return new String(b);
  }

  /** The first square, as x + 8y, where the player may play by the rules; -1 if none. */
  static int firstMove(String board) {
    for (int i = 0; i < 64; i++) {
      if (apply(board, i % 8, i / 8, 'X') != null) return i;
    }
    return -1;
  }

  private static boolean on(int x, int y) {
    return x >= 0 && x < 8 && y >= 0 && y < 8;
  }

  /** The colour of a pixel of the screen as the canvas paints it. */
  int pixel(int x, int y) {
    Image img = Image.createImage(x + 1, y + 1);
    canvas.paint(img.getGraphics());
    int[] rgb = new int[1];
    img.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  /** The saved record: five setting digits, who started, then the move digits. */
  byte[] record() throws Exception {
    RecordStore rs = RecordStore.openRecordStore("ValvoLinINI", false);
    try {
      return rs.getRecord(1);
    } finally {
      rs.closeRecordStore();
    }
  }
}
