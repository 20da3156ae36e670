/*
 * Checks the rules and mechanisms under the game's jobs: flips in every direction for both sides,
 * corner penalties in bmatrix, that the search takes back its trial moves, the book's symmetric
 * forms, and passes kept across a save. Positions come from board pictures or replayed plies, so
 * they need not arise in play, and computerPlays makes the computer move without a search.
 */
package ValvoLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The rules and mechanisms that the jobs rest on. */
public class RulesTest {
  Phone p;
  ValvoLin_2 g;

  @Before
  public void startPhone() {
    p = Phone.start();
    g = p.game;
  }

  /** The computer plays x,y as its search does: from its slot in the open-square list. */
  private void computerPlays(int x, int y) {
    // Looks up x,y in xko and yko up to index koz inclusive and stores its slot in xk; a square
    // not in the list leaves xk as it was.
    for (byte k = 0; k <= g.koz; k++) {
      if (g.xko[k] == x && g.yko[k] == y) g.xk = k;
    }
    // draw_it then plays the square held in xk for the computer.
    g.draw_it();
  }

  @Test
  public void flipsRunAlongAllEightDirectionsToEdgesAndCorners() {
    // D4 is open with runs of O in all eight directions, each closed by an X, some at an edge or
    // corner; every O lies on one of these runs.
    p.setBoard("X..X..X.\n.O.O.X..\n..OOO...\nXOO.OOOX\n..OOO...\n.O.O.O..\nX..O..O.\n...X...X\n");
    p.play(3, 3);
    assertEquals("X..X..X.\n.X.X.X..\n..XXX...\nXXXXXXXX\n..XXX...\n.X.X.X..\nX..X..X.\n...X...X\n", p.board());
    // 28 X and no O are left: the placed stone plus all flips.
    assertEquals(28, g.black);
    assertEquals(0, g.white);

    p.animation(1); // the flips drawn one frame at a time
    p.toBoard();
    p.setBoard(".XXXO..X\nXX......\nX.X.....\nO..X....\n....O...\n........\n.......X\n.......X\n");
    // The computer's A1 flips along the top row, the first column and the diagonal, each run
    // closed by its own O.
    computerPlays(0, 0);
    assertEquals("OOOOO..X\nOO......\nO.O.....\nO..O....\n....O...\n........\n.......X\n.......X\n", p.board());
    assertEquals(3, g.black);
    assertEquals(12, g.white);
  }

  @Test
  public void takingACornerClearsThePenaltiesOfItsNeighbours() {
    p.setBoard("........\n........\n........\n...X...X\n....O..O\n.....O.O\n......OO\n....XOO.\n");
    p.play(7, 7);
    // bmatrix is indexed x + 8y: after the player takes H8, G8 (62), G7 (54) and H7 (55) are 0,
    // while G1 (6) keeps -24.
    assertEquals(0, g.bmatrix[62] | g.bmatrix[54] | g.bmatrix[55]);
    assertEquals(-24, g.bmatrix[6]);

    p.toBoard();
    p.setBoard(".....OX.\n........\n........\n...OX...\n...XO...\n........\n........\n........\n");
    computerPlays(7, 0);
    // The computer's H1 clears G1, G2 and H2 (6, 14, 15); B2 (9) keeps -48.
    assertEquals(0, g.bmatrix[6] | g.bmatrix[14] | g.bmatrix[15]);
    assertEquals(-48, g.bmatrix[9]);

    p.replay("56463365747534353625642326538566122442321563574373842211"); // ends with A1
    // A1 reached by replay clears B1, A2 and B2 (1, 8, 9) too, while G7 (54) keeps -48.
    assertEquals(0, g.bmatrix[1] | g.bmatrix[8] | g.bmatrix[9]);
    assertEquals(-48, g.bmatrix[54]);
  }

  @Test
  public void searchLeavesTheBoardAndOpenSquaresAsItFoundThem() {
    String[] positions = {GameTest.MIDGAME + "21",
      "5666656463436757467468763334423253418773526251618275728423138581228612118388--31211424157148587738377828352617"};
    for (int i = 0; i < positions.length; i++) {
      p.replay(positions[i]);
      // Copies of the four line arrays and the open-square list, to compare after the search.
      int[][] lines = {g.hori.clone(), g.verti.clone(), g.diag_l.clone(), g.diag_r.clone()};
      byte[] xko = g.xko.clone();
      byte[] yko = g.yko.clone();
      byte koz = g.koz;
      g.ind = 1; // the computer's ply below the root, so no move is played
      if (i == 0) {
        // A shallow search in the midgame, and a deeper one near the end with bounds -8191 and
        // 8191.
        g.mt = 5;
        g.computer_spielt();
      } else {
        g.mt = 11;
        g.computer_spielt2(-8191, 8191);
      }
      // Any trial move not taken back would show in the lines or the open squares.
      assertArrayEquals(lines, new int[][]{g.hori, g.verti, g.diag_l, g.diag_r});
      assertEquals(koz, g.koz);
      assertArrayEquals(xko, g.xko);
      assertArrayEquals(yko, g.yko);
    }
  }

  @Test
  public void openingBookIsFoundInItsFourSymmetricForms() {
    // Book line C4 E3 F4 C5, transposed, turned by 180 degrees and mirrored at the other diagonal.
    p.setting(3, 0); // at Weak the search alone answers otherwise
    p.toBoard();
    // Each row gives the replayed plies, the player's move and the expected book reply.
    String[][] games = {{"3453", "64", "35"}, {"4335", "46", "53"}, {"6546", "35", "64"}, {"5664", "53", "46"}};
    for (int i = 0; i < games.length; i++) {
      p.replay(games[i][0]);
      // Digits count from 1, so "64" becomes x 5, y 3.
      p.play(games[i][1].charAt(0) - '1', games[i][1].charAt(1) - '1');
      assertEquals(games[i][0] + games[i][1] + games[i][2], g.op[0]);
    }
  }

  @Test
  public void savedMovesWithPassesSurviveAWriteAndARead() throws Exception {
    String moves = "43355667575325587876656662467775688885362734374724284838--1415181387261617647486"
        + "--84--83--73--517133231222114232526141632131--81--72";
    p.replay(moves);
    String board = p.board();
    p.menu(11);
    // The first pass is written as byte 9, at 6 plus its index in the move string.
    assertEquals(9, p.record()[6 + moves.indexOf("--")]);
    Phone next = p.restart();
    // Plies and board come back unchanged after the restart reads the record.
    assertEquals(moves, next.game.op[0]);
    assertEquals(board, next.board());
  }
}
