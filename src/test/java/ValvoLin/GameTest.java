/*
 * Drives the game on a headless emulated phone through the Phone helper, one job per test: cursor
 * keys, taps, the computer's replies, undo, menu settings, saving and screen size. Each test
 * starts from the fresh phone built in startPhone and checks three things: the board picture, the
 * game's fields and the saved record. Plies are written as two digits, column then row counted
 * from 1, so D3 is "43", and a pass is written as "--".
 */
package ValvoLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of the game, each on a new phone with the flip animation off. */
public class GameTest {
  /** 20 plies of a game the player started. */
  static final String MIDGAME = "5666656463436757467468763334423253418773";

  Phone p;
  ValvoLin_2 g;

  /**
   * A new phone per test means no setting or saved game from an earlier test is read here.
   */
  @Before
  public void startPhone() {
    p = Phone.start();
    g = p.game;
  }

  @Test
  public void startShowsTheOpeningPositionAndTakesInput() {
    assertEquals(Phone.START, p.board());
    assertEquals(2, g.black);
    assertEquals(2, g.white);
    assertEquals(4, g.zugb);
    assertFalse(g.started);
    // Key 6 steps cx up by one, here from 3 to 4.
    p.key(Canvas.KEY_NUM6);
    assertEquals(4, g.cx);
  }

  @Test
  public void keypadMovesTheCursorAroundAndPlays() {
    // Key 4 steps cx down with wrap: from 3 it goes to 2, 1, 0 and then 7, and key 6 wraps 7 back
    // to 0.
    for (int i = 0; i < 4; i++) p.key(Canvas.KEY_NUM4);
    assertEquals(7, g.cx);
    p.key(Canvas.KEY_NUM6);
    assertEquals(0, g.cx);
    // Keys 2 and 8 do the same for cy, with 2 stepping it down, as the D3 move below also shows.
    for (int i = 0; i < 3; i++) p.key(Canvas.KEY_NUM2);
    assertEquals(7, g.cy);
    p.key(Canvas.KEY_NUM8);
    assertEquals(0, g.cy);
    // RIGHT and DOWN, sent as the canvas's key codes for those game actions, each add one from
    // 0,0; LEFT and UP then bring the cursor back to A1.
    p.key(p.canvas.getKeyCode(Canvas.RIGHT));
    p.key(p.canvas.getKeyCode(Canvas.DOWN));
    assertEquals(1, g.cx);
    assertEquals(1, g.cy);
    p.key(p.canvas.getKeyCode(Canvas.LEFT));
    p.key(p.canvas.getKeyCode(Canvas.UP));
    p.key(Canvas.KEY_NUM5); // A1 flips nothing
    // Setting cx and cy directly skips the key path; FIRE must then act as 5 does, and since D4 is
    // occupied neither the board nor op[0] changes.
    g.cx = 3;
    g.cy = 3;
    p.key(p.canvas.getKeyCode(Canvas.FIRE)); // D4 is taken
    assertEquals(Phone.START, p.board());
    assertEquals("", g.op[0]);
    p.key(Canvas.KEY_NUM2); // D3
    p.key(Canvas.KEY_NUM5);
    // "43" is D3, column 4 then row 3; a length of 4 means the computer's two-digit reply
    // followed.
    assertEquals("43", g.op[0].substring(0, 2));
    assertEquals(4, g.op[0].length());
    // Each of the two plies adds one stone and flips only recolour, so the total goes from 4 to 6.
    assertEquals(6, g.black + g.white);
  }

  @Test
  public void tapPlaysItsSquareAndWithSetOnlyMovesTheCursor() {
    // r serves as the square size in pixels, so 5 * r + r / 2 is the middle of column index 5, and
    // the tap at x 5, y 4 is F5, written "65".
    int r = g.rad;
    p.canvas.pointerPressed(5 * r + r / 2, 4 * r + r / 2);
    p.sync();
    assertEquals("65", g.op[0].substring(0, 2));
    assertEquals(4, g.op[0].length());
    // A new game, then setting 7 choice 0, which puts SET on the board as
    // extraButtonPutsExactlyThatCommandOnTheBoard checks.
    p.menu(0);
    p.setting(7, 0);
    p.toBoard();
    // With SET shown, a tap inside C4 only moves the cursor to 2,3; the board stays at the start
    // until SET plays "34".
    p.canvas.pointerPressed(2 * r + 1, 3 * r + 1);
    p.sync();
    assertEquals(Phone.START, p.board());
    assertEquals(2, g.cx);
    assertEquals(3, g.cy);
    p.press("SET");
    assertEquals("34", g.op[0].substring(0, 2));
  }

  @Test
  public void computerReplyIsLegalAtEveryLevelAndFollowsTheBookAndTheEndGame() {
    // Book off, so each reply below comes from the search at that level.
    p.setting(4, 1);
    for (int level = 0; level < 6; level++) {
      p.setting(3, level);
      p.toBoard();
      p.replay(MIDGAME);
      // firstMove encodes the square as x + 8y, split back here by % 8 and / 8.
      int i = Phone.firstMove(p.board());
      String mine = Phone.apply(p.board(), i % 8, i / 8, 'X');
      p.play(i % 8, i / 8);
      // The reply starts after the replayed plies and the player's own two digits.
      String reply = g.op[0].substring(MIDGAME.length() + 2);
      assertEquals(2, reply.length());
      // Phone.apply gives null for a square that flips nothing, so an illegal reply fails here as
      // well as a wrong board.
      assertEquals("level " + level, Phone.apply(mine, reply.charAt(0) - '1', reply.charAt(1) - '1', 'O'), p.board());
    }
    p.setting(3, 2);
    String end = "5666656463436757467468763334423253418773526251618275728423138581228612118388--312114241571485877383778283526";
    p.toBoard();
    p.replay(end);
    p.play(0, 6); // A7; the search by the level alone answers B5
    // "17" is the player's A7 and "47" the computer's D7.
    assertEquals(end + "1747", g.op[0]);
    // Book back on at level 0, where the book's answer differs from the search's.
    p.setting(4, 0);
    p.setting(3, 0);
    p.toBoard();
    p.replay("3453");
    p.play(5, 3); // F4; the book answers C5, where the search at Weak answers C3
    // F4 is "64" and the book reply C5 is "35"; openingBookCanBeTurnedOffAndIsWritten gets "33"
    // from the same position with the book off.
    assertEquals("34536435", g.op[0]);
  }

  @Test
  public void computerMovesAgainWhenThePlayerMustPassAndTheEndIsAnnounced() {
    String prefix = "65665664747686355346637536672543343323241415771357482688688785785883843738281617471282812211324131214251--725227";
    // replay rebuilds the position without asking the computer for a move.
    p.replay(prefix);
    p.play(0, 7);
    // After the player's A8 the computer plays F1, the player has no move and passes, and the
    // computer plays again at G3.
    assertEquals(prefix + "1861--73", g.op[0]);
    // moveSeq names the same plies by square, a pass as "--".
    assertTrue(g.moveSeq.endsWith("A8 F1 -- G3 "));

    // Each row holds a picture with only H8 open, the alert text after the player takes H8, and
    // the closing line of moveSeq.
    String[][] ends = {
      {"OXXXXXXX\nXOXXXXXX\nXXOXXXXX\nXXXOXXXX\nOOOOOOOX\nOOOOOOOO\nOOOOOOOO\nOOOOOOO.\n",
        "Game over...\nIt was a draw!\n32 : 32", "\nIt was a draw (32 : 32)!"},
      {"OXXXXXXX\nXOXXXXXX\nXXOXXXXX\nXXXXXXXX\nOOOOOOOX\nOOOOOOOO\nOOOOOOOO\nOOOOOOO.\n",
        "Game over...\nYou (black) won!\n36 : 28", "\nYou (black) won (36 : 28)!"},
      {"XXXXXXXX\nXXXXXXXX\nOOOOOOOO\nOOOOOOOO\nOOOOOOOO\nOOOOOOOO\nOOOOOOOO\nOOOOOOO.\n",
        "Game over...\nYou (black) lost!\n27 : 37", "\nYou (black) lost (27 : 37)!"},
    };
    for (int i = 0; i < ends.length; i++) {
      p.setBoard(ends[i][0]);
      p.play(7, 7);
      // The counts are given player first: 36 : 28 is a win, 27 : 37 a loss.
      assertEquals(ends[i][1], ((Alert) p.current()).getString());
      assertTrue(g.moveSeq.endsWith(ends[i][2]));
      // toBoard dismisses the alert so the next picture is played on the board.
      p.toBoard();
    }
  }

  @Test
  public void newGameStartsOverForEitherSide() {
    p.play(3, 2);
    // Entry 0 restarts with the player to move: start board, empty op[0], Seq[0] 0.
    p.menu(0);
    assertEquals(Phone.START, p.board());
    assertEquals("", g.op[0]);
    assertEquals(0, g.Seq[0]);
    byte level = g.stufe;
    // Entry 1 has the computer open: op[0] holds one ply, one of D3, C4, F5 or E6, Seq[0] becomes
    // 1, and one flip gives counts of 4 and 1.
    p.menu(1);
    String first = g.op[0];
    assertTrue(first, "43 34 65 56".indexOf(first) >= 0 && first.length() == 2);
    assertEquals(1, g.Seq[0]);
    assertEquals(4, g.white);
    assertEquals(1, g.black);
    assertEquals(level, g.stufe);
  }

  @Test
  public void undoTakesBackTwoPliesByMenuStarAndSoftKey() {
    // After D3 and its reply, one and moves mark the state that undo must restore.
    p.play(3, 2);
    String one = p.board();
    String moves = g.op[0];
    int i = Phone.firstMove(one);
    p.play(i % 8, i / 8);
    // The star key takes back the player's second move and the computer's answer together.
    p.key(Canvas.KEY_STAR);
    assertEquals(one, p.board());
    assertEquals(moves, g.op[0]);
    // Menu entry 2 takes back the first two plies as well, leaving the four start stones.
    p.menu(2);
    assertEquals(Phone.START, p.board());
    assertEquals(4, g.black + g.white);
    p.play(3, 2);
    // The fresh phone shows UNDO as its extra command; press fails if it is missing.
    p.press("UNDO");
    assertEquals(Phone.START, p.board());
    assertEquals("", g.op[0]);
  }

  @Test
  public void levelIsAnnouncedUsedAndWritten() throws Exception {
    // Book off so the move below is answered by the search.
    p.setting(4, 1);
    p.setting(3, 4);
    assertEquals("New level: Strong", ((Alert) p.current()).getString());
    assertEquals(4, g.stufe);
    // Byte 0 of the record holds the level as a digit character.
    assertEquals('4', p.record()[0]);
    p.toBoard();
    p.play(3, 2);
    assertEquals(3, g.mt);
  }

  @Test
  public void openingBookCanBeTurnedOffAndIsWritten() throws Exception {
    p.setting(4, 1);
    // Choice 1 of setting 4 clears openingb and writes '1' at byte 4; choice 0 sets it and writes
    // '0'.
    assertFalse(g.openingb);
    assertEquals('1', p.record()[4]);
    p.setting(3, 0);
    p.toBoard();
    p.replay("3453");
    p.play(5, 3);
    // With the book off, level 0 answers F4 with C3, "33", where the book gives C5.
    assertEquals("34536433", g.op[0]);
    p.setting(4, 0);
    assertTrue(g.openingb);
    assertEquals('0', p.record()[4]);
  }

  @Test
  public void animationGaugeSetsTheSpeedAndIsWritten() throws Exception {
    p.animation(9);
    assertTrue(g.animate);
    // Gauge 9 gives animSpeed 36, gauge 0 gives 0 and turns animate off, and byte 2 holds the
    // gauge value.
    assertEquals(36, animSpeed());
    assertEquals('9', p.record()[2]);
    p.animation(0);
    assertFalse(g.animate);
    assertEquals(0, animSpeed());
    assertEquals('0', p.record()[2]);
  }

  private int animSpeed() throws Exception {
    // animSpeed is read by reflection through setAccessible.
    java.lang.reflect.Field f = ValvoLin_2.class.getDeclaredField("animSpeed");
    f.setAccessible(true);
    return f.getInt(g);
  }

  @Test
  public void validMovesHintsAreDrawnOrNotAndWritten() throws Exception {
    int r = g.rad;
    // A pixel just left of and above the middle of C4, a legal first move, so a hint drawn there
    // covers it.
    int x = 2 * r + r / 2 - 1;
    int y = 3 * r + r / 2 - 1; // C4, a legal move
    assertEquals(0x000000, p.pixel(x, y));
    p.setting(6, 1);
    assertEquals('1', p.record()[1]);
    p.toBoard();
    // With setting 6 at 1 the hint colour shows; at 0 the square is black again, and byte 1
    // follows the choice.
    assertEquals(0xffffa0, p.pixel(x, y));
    p.setting(6, 0);
    assertEquals('0', p.record()[1]);
    p.toBoard();
    assertEquals(0x000000, p.pixel(x, y));
  }

  @Test
  public void extraButtonPutsExactlyThatCommandOnTheBoard() throws Exception {
    // Choice 0 leaves only SET among the three commands, choice 2 only EXIT; byte 3 holds the
    // choice.
    p.setting(7, 0);
    p.toBoard();
    assertNotNull(p.command("SET"));
    assertNull(p.command("UNDO"));
    assertNull(p.command("EXIT"));
    assertEquals('0', p.record()[3]);
    p.setting(7, 2);
    p.toBoard();
    assertNotNull(p.command("EXIT"));
    assertNull(p.command("SET"));
    assertNull(p.command("UNDO"));
    p.play(3, 2);
    // EXIT ends the MIDlet and writes the record, after which its context is gone.
    p.press("EXIT");
    byte[] rec = p.record();
    assertEquals('2', rec[3]);
    // Move digits are stored as numbers, so '4' in op[0] becomes byte 4 at index 6.
    assertEquals(g.op[0].charAt(0) - '0', rec[6]);
    assertNull(MIDletBridge.getMIDletContext(g));
  }

  @Test
  public void lastSequenceNamesWhoStartedTheMovesAndTheOpening() {
    // Six plies, C4 C3 D3 C5 B3 E3, which the game names as an opening.
    p.replay("343343352353");
    p.menu(8);
    assertEquals("Player (black) started:\nC4 C3 D3 C5 B3 E3 \nSnake/Peasant Opening",
        ((StringItem) ((Form) p.current()).get(0)).getText());
    // After a new game with the computer first, the header names the AI.
    p.menu(1);
    p.menu(8);
    assertTrue(((StringItem) ((Form) p.current()).get(0)).getText().startsWith("AI (black) started:\n"));
  }

  @Test
  public void infoAndAboutOpenAndReturnToTheMenu() {
    p.menu(9);
    assertEquals("Info", p.current().getTitle());
    p.press("Back");
    assertEquals("Menu", p.current().getTitle());
    // Entry 10 opens an alert with the version text; dismissing it returns to the menu, not the
    // board.
    p.choose(10);
    assertTrue(((Alert) p.current()).getString().indexOf("ValvoLin V1.21") >= 0);
    p.access().commandAction(Alert.DISMISS_COMMAND, p.current());
    p.sync();
    assertEquals("Menu", p.current().getTitle());
  }

  @Test
  public void exitGameWritesSettingsAndGameForTheNextStart() {
    p.setting(3, 5);
    p.setting(6, 1);
    p.replay(MIDGAME);
    String board = p.board();
    // Entry 11 exits and writes settings and moves; restart reads them on the same phone.
    p.menu(11);
    Phone next = p.restart();
    assertEquals(board, next.board());
    assertEquals(MIDGAME, next.game.op[0]);
    assertEquals(5, next.game.stufe);
    // Choice 1 of setting 6 comes back as zuganzeige false.
    assertFalse(next.game.zuganzeige);
  }

  @Test
  public void screenSizeChangeFitsTheBoardAndPlacesTheCounts() {
    // Landscape 320 by 240 sets scr and fits eight squares into the 240 height.
    p.canvas.sizeChanged(320, 240);
    assertTrue(g.scr);
    assertTrue(g.rad * 8 <= 240);
    assertEquals(0x000000, p.pixel(g.max + 3, 7)); // count marker right of the board
    // Portrait 240 by 320 clears scr and spans the 240 width exactly.
    p.canvas.sizeChanged(240, 320);
    assertFalse(g.scr);
    assertEquals(240, g.rad * 8);
    assertEquals(0x000000, p.pixel(3, g.max + 3)); // count marker below the board
  }
}
