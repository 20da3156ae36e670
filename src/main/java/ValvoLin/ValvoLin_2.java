/*
 * Plays the stone-flipping Reversi game on an 8x8 board, human against computer, as a MIDP MIDlet.
 * Each stone is recorded in four sets of 16-bit line words (columns, rows and the two diagonal
 * directions), which set_stone, reverse_stone and delete_stone keep in step. init_things turns
 * every line pattern into table entries for flip extents, legality, mobility and edge value. A key
 * press or tap goes through MyCanvas to moveStone, then play_AI and compi, which use the opening
 * book, the positional search computer_spielt or the endgame alpha-beta computer_spielt2, and
 * finally draw_it. All drawing goes to an off-screen image; settings and the move string are saved
 * to a record store and replayed through showOldMoves.
 */
package ValvoLin;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet is the game model, the renderer and the menu handler at once, so every method shares
 * the board fields below.
 */
public  class ValvoLin_2
        extends MIDlet
        implements CommandListener {

  /**
   * Created in clear_board and null until then, so getRandom may only run after clear_board has
   * been called once.
   */
  private Random random; // for better random-numbers

  // for canvas and graphics background
  private Display display;
  /**
   * This initializer runs before the constructor body, and the MyCanvas constructor copies the
   * canvas size into width and height, so the constructor can size the buffer from them.
   */
  private Canvas canvas = new MyCanvas(this);
  /**
   * Every draw method paints into this image through g; the canvas only copies it to the screen in
   * paint.
   */
  private Image buffer;
  private Graphics g;
  private int width;
  private int height;

  // extra buttons for touchscreen devices
  private Command exit, menuCommand, setDirectly, undo;
  static final Command backCommand = new Command("Back", Command.STOP, 2);
  private List menu; // for standard menu
  private List level; // for level menu
  private List moves; // for moves menu
  private List touch; // for touch menu
  private List opening; // for menu of opening usage
  private int animValue = 2; // value of gauge
  private int animSpeed = 8; // for animation between 0 and 36
  private Gauge animG;
  private Form infoForm = new Form("Info");
  private Form animationForm;
  // infos about this game
  private String aboutT = "\nValvoLin V1.21 (keypad and touchscreen version), (c) 2004-2011 by Sam Placeholder, web: www.reversi-maker.example, email: contact@reversi-maker.example\n";
  private Alert aboutAlert = new Alert("About", aboutT, null, AlertType.INFO);
  private Alert messageAlert;
  private Form textSeq = new Form("Last Sequence");
  /**
   * rad is the side of one square in pixels, so the board covers 8*rad pixels. max is the usable
   * board side before rounding down to a multiple of 8. cx/cy is the cursor square and cxo/cyo is
   * the square where the cursor was last drawn.
   */
  int rad, max, cx, cy, cxo, cyo; // radius=scale of board
  boolean scr; // true if the text is drawn right of the board
  /**
   * black counts the player's stones (bit value 128) and white counts the computer's (32768),
   * whoever started; bl/wh are the same counts reordered for display.
   */
  int black, white, bl, wh; // count black/white stones
  /**
   * kind is 0 when the player opened the game and 1 when the computer did; stufe is the level 0..5
   * chosen in the Level list.
   */
  byte kind, stufe;
  byte savedLevel;
  /**
   * Width reduction of the flip animation currently being drawn, handed to draw_stone as its ff
   * argument.
   */
  int narrowing;

  /**
   * Filled in init_things for square index i|j<<3: m_on is i+j, m_on_w is i while i+j<=7 and 7-j
   * otherwise. Example square (5,4): m_on=9, m_on_w=3.
   */
  byte[] m_on = new byte[64]; // index of the diagonal used by diag_l
  /**
   * m_ws is 7+i-j and m_ws_w is min(i,j); for square (5,4) that gives diagonal 8 at position 4.
   */
  byte[] m_ws = new byte[64]; // index of the diagonal used by diag_r
  byte[] m_on_w = new byte[64]; // position within the diag_l line
  byte[] m_ws_w = new byte[64]; // position within the diag_r line
  /**
   * Each int is one line of 8 squares: bit 32768>>>k marks a computer stone at position k, bit
   * 128>>>k a player stone, and mask 32896>>>k covers both bits. hori[X] is column X indexed by Y,
   * and verti[Y] is row Y indexed by X.
   */
  int[] diag_l = new int[15], diag_r = new int[15];
  int[] hori = new int[8], verti = new int[8];
  /**
   * Indexed by a line word with both bits set at the queried empty position. Bits 0-1 and 2-3 hold
   * mobility classes used by the two mobility sums, and bits 4-7 hold an index into edge.
   */
  byte[] edge_mob = new byte[65536]; // edge and mobility scores
  /**
   * Looked up with the high nibble of an edge_mob entry, so index 0..15 picks one score.
   */
  byte[] edge = new byte[]{
    0, -10, 10, -16, 16, -20, 20, -24, 26, -34, 34, -40, 40, -50, 56, -62
  }; //scores for edges
  /**
   * Indexed by a 2-bit mobility class from edge_mob; class 0 means neither side can play on that
   * line and square.
   */
  byte[] mob = new byte[]{
    0, -3, 3, -6
  }; //scores for mobility
  /**
   * stone[s] is 3 times the number of set bits in byte s; for example s=0b10100000 gives 6.
   */
  byte[] stone = new byte[256];
  /**
   * Entry for a line word with both bits set at empty position X, computed for the player's
   * colour: bits 0-2 are the farthest flipped position above X (X itself when none), bits 3-5 the
   * lowest flipped position, bit 6 is set when the computer colour could play there and bit 7 when
   * the player colour could. With bit 7 set the byte is negative.
   */
  byte[] zuege_lr = new byte[65536];
  /**
   * Flip extents saved per search depth ind (0..10) so that verdeckt_ziehen can undo exactly the
   * stones flipped at that depth.
   */
  byte[] a1 = new byte[11], b1 = new byte[11], c1 = new byte[11], d1 = new byte[11], e1 = new byte[11], f1 = new byte[11], g1 = new byte[11], h1 = new byte[11];
  /**
   * Positional bonus for square index i|j<<3, which the search adds to the score of each candidate
   * move.
   */
  byte[] bmatrix = new byte[64]; // bonus matrix
  /**
   * Flip extents of the move currently being shown: a/b along the column, c/d along the row, e/f
   * along diag_r and g/h along diag_l. ziehen reads them, so they must be set before it is called.
   */
  byte a2, b2, c2, d2, e2, f2, g2, h2;
  /**
   * Scratch fields shared by many methods, including loop counters such as i3 and j3; a method
   * that calls another one must not need their values afterwards.
   */
  int i3, j3, k3, l3;
  byte i4, j4, k4, l4, zz4;
  /**
   * Random value 0..2 drawn after each player move; at the search root an equal-scoring move
   * replaces the current choice only when it is 2.
   */
  byte zufall = 0;

  /**
   * ind is the current search depth (-1 outside a search) and xk is the index in xko/yko of the
   * chosen computer move, -1 when none.
   */
  byte ind, xk;
  /**
   * bk is the number of stones on the board when compi starts; wr and ws are scratch values for
   * line lookups; tm accumulates mobility.
   */
  int bk, wr, ws, tm;
  /**
   * Set by compi; the search evaluates instead of recursing when ind reaches this depth, so mt=2
   * means three plies.
   */
  byte mt; // max tiefe
  /**
   * init_things shifts 64 left inside a byte, giving -128. As a mask on zuege_lr entries it
   * selects bit 7, the player's legality, so show_moves(bit) and the search use it for the
   * player's side.
   */
  byte bit = 0;
  /**
   * Columns and rows of the still empty squares in entries 0..koz; removal swaps the last entry
   * into the hole.
   */
  byte[] xko = new byte[60], yko = new byte[60]; // x-y-koordinaten offener kaestchen
  /**
   * koz is the index of the last open entry (-1 when the list is empty); zugw/zugb are the
   * computer's and player's legal move counts from the latest show_moves call; mx is a scratch
   * square index.
   */
  byte koz, zugw, zugb, mx;
  /**
   * zuganzeige controls the legal-move markers and animate controls the flip animation in ziehen.
   */
  boolean zuganzeige, animate;

  private RecordStore rs = null; // for settings and moves
  /**
   * Each value is stored as a digit character and parsed with Integer.parseInt in the constructor,
   * so only '0'..'9' fit.
   */
  char[] Adj = new char[]{'2', '0', '2', '1', '0'}; // adjustments (1. value=level 0-5)
  // (2.value=show valid moves 0=on | 1=off)
  // (3.value=show animation 0=off | n=on)
  // (4.value=Button-Kind 0=SET | 1=UNDO | 2=EXIT)
  // (5.value=Opening Book 0=on)
  byte[] Seq = new byte[257]; // Sequence of moves
  char[] strLevels = {'0', '1', '2', '3', '4', '5'};

  boolean setButton = false;
  String resultText;
  String strLR[] = {"A", "B", "C", "D", "E", "F", "G", "H"}; // for text representation of move
  String strTD[] = {"1", "2", "3", "4", "5", "6", "7", "8"}; // for text representation of move
  String animS[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}; // for text representation of animation
  /**
   * Human-readable move list shown by the Last Sequence menu, built as letter+digit per move by
   * test_opening and "--" per pass.
   */
  String moveSeq = "Regular Board, Player started:\n"; // text of moves
  
  /**
   * op[0] holds all moves as digit pairs column+1,row+1. op[1] holds the same moves transposed,
   * op[2] rotated 180 degrees and op[3] mirrored at the anti-diagonal, so that one book line can
   * match four symmetric games.
   */
  String op[]= new String[4], oN[], oBl[], oWh[], oBo[]; // four rotations
  boolean openingb=true; // play opening book
  /**
   * Book lines in shuffled order, each followed by '#', rebuilt by new_board for every game; allOp
   * holds every line and is only used to name the opening.
   */
  String allOpBL, allOpWH, allOpBO; // all openings separated by '#'
  String allOp="#", opName, opHelp; //for Test. name for display
  /**
   * maxLen is the length of the longest book line minus 2; op[1] longer than this means the book
   * no longer applies.
   */
  int pos, maxLen=0;

  /**
   * noDraw makes draw_stone do nothing while a game is replayed; drawFirst makes draw_it blink the
   * new computer stone; started blocks all input until the constructor has finished.
   */
  boolean noDraw=false, drawFirst=true, started=true;
  /**
   * Width of two '0' characters and font height, used to size the score panel and the colour
   * boxes.
   */
  int fwsize, fhsize; // font-size
  
// *************************************** common operations ******************************************

  private int getRandom(int bound) // helps to get real statistic random
  {
    // The remainder of nextInt lies in -(bound-1)..bound-1, so abs yields 0..bound-1; bound must
    // be positive. Example bound 4 gives 0..3.
    return(Math.abs(random.nextInt()%bound));
  }

  /* reverses the 'O' an 'X' */
  public void reverse_stone(int X,int Y) {
    // XOR with the two-bit mask swaps which colour bit is set, turning the stone over in all four
    // lines. The square must hold a stone, otherwise both bits would end up set.
    hori[X]^=32896>>>Y;verti[Y]^=32896>>>X;
    // X|=Y<<3 reuses X as the square index for the diagonal tables; hori and verti are updated
    // first because they still need the plain column.
    diag_l[m_on[X|=Y<<3]]^=32896>>>m_on_w[X];
    diag_r[m_ws[X]]^=32896>>>m_ws_w[X];
  }

  /* sets a stone of colour f (128 or 32768) */
  public void set_stone(int X,int Y,int f){
    // ~(~v|m) equals v&~m, which clears both bits of the square; then the colour bit f shifted to
    // the position is ORed in. Example f=128 at position 2 sets bit 32.
    hori[X]=~(~hori[X]|32896>>>Y)|f>>>Y;
    verti[Y]=~(~verti[Y]|32896>>>X)|f>>>X;
    diag_l[m_on[X|=Y<<3]]=~(~diag_l[m_on[X]]|32896>>>m_on_w[X])|f>>>m_on_w[X];
    diag_r[m_ws[X]]=~(~diag_r[m_ws[X]]|32896>>>m_ws_w[X])|f>>>m_ws_w[X];
  }

  /**
   * Clears both bits in all four lines; the search uses it to take back a trial stone after
   * verdeckt_ziehen has restored the flips.
   */
  public void delete_stone(int X,int Y){
    hori[X]=~(~hori[X]|32896>>>Y);
    verti[Y]=~(~verti[Y]|32896>>>X);
    diag_l[m_on[X|=Y<<3]]=~(~diag_l[m_on[X]]|32896>>>m_on_w[X]);
    diag_r[m_ws[X]]=~(~diag_r[m_ws[X]]|32896>>>m_ws_w[X]);
  }

  /**
   * Returns 0 for an empty square, a value above 255 for a computer stone and 1..128 for a player
   * stone.
   */
  public int get_info(int X,int Y){return verti[Y]&(32896>>>X);}


  /* rates border square i of line matrix with flip counts {h,h1} */
  public void init_border(int i,int matrix,byte h,byte h1) {
    // zugw is reused here as the result class 0, 3 or 4. When placing a player stone at i would
    // flip to the right, the class becomes 4 and the scan starts beyond the flipped run.
    zugw=0; k3 = 0; i3=i+1; // right
    if (i3 < 7 && h > 0) {
      zugw = 4; i3 += h + 1;
    }
    // k3 bit value 1 means a computer stone was passed and bit value 2 means an empty square was
    // reached before the end of the line.
    for (j3 = i3; j3 < 8; j3++) {
      if ((matrix & (32768 >>> j3)) != 0)k3 |= 1;
      if ((matrix & (32896 >>> j3)) == 0) {
        k3 |= 2; break;
      }
    }
    // Same scan towards position 0 into l3, skipping the stones flipped to the left.
    i3=i-1;l3 = 0; // left
    if (i3 > 0 && h1 > 0) {
      zugw = 4; i3 -= h1 + 1;
    }
    for (j3 = i3; j3 >= 0; j3--) {
      if ((matrix & (32768 >>> j3)) != 0)l3 |= 1;
      if ((matrix & (32896 >>> j3)) == 0) {
        l3 |= 2; break;
      }
    }
    // Class 3 when one side reaches a gap without passing a computer stone while the other side
    // does pass one.
    if (k3 == 2 && (l3 & 1) > 0)zugw = 3;
    if (l3 == 2 && (k3 & 1) > 0)zugw = 3;
    // Stored in the high nibble; edge then turns class 0, 3 and 4 into 0, -16 and 16. pattern may
    // overwrite this nibble later.
    edge_mob[matrix|32896>>>i] |= zugw<<4;
  }

  /**
   * Builds every lookup table once; the constructor calls it before any board query, and it must
   * finish before pattern and showOldMoves use the tables.
   */
  public void init_things(){
    byte i1,j1,a,b;
    byte h,h1,h2,h3;
    int h5,i,m,s,w,X,j;

    for (i1 = 0; i1 < 8; i1++) {
      for (j1 = 0; j1 < 8; j1++) {
        // a=14-i-j lies in 0..14, so m_on ends up as i+j and the position counts along that
        // anti-diagonal.
        a = (byte) (14-i1-j1);
        if (a < 0)a = (byte) (7-a);
        m_on[i1|j1<<3]=(byte)(14-a);
        b = i1;
        if (7 > a)b = (byte) (7+b-i1-j1);
        m_on_w[i1|j1<<3]=b;
        // a=7+i-j lies in 0..14 and is the diag_r index; the position along it is min(i,j).
        a=(byte)(7-j1+i1);
        if (a < 0) {
          a = (byte) (7-a);b = j1;
        }else {
          b = i1;
        }
        m_ws[i1|j1<<3]=a;
        b = i1;
        if(7<a)b=(byte)(i1+j1-b);
        m_ws_w[i1|j1<<3]=b;
      }
    }

    // The byte overflows to -128, the mask used below for the player's legality bit.
    bit=64; // init zuege_lr
    bit<<=1;
    // s is the player byte and w the computer byte; overlapping pairs are skipped, leaving 3^8 =
    // 6561 real line patterns.
    for(s=0;s<256;s++){
      for(a=0,m=0;m<8;m++){if((s&(128>>>m))!=0)a+=3;}
      stone[s]=a;
      for(w=0;w<256;w++){
        j=s;
        if((s&w)!=0)continue;
        // Moves each computer bit 128>>>m up to 32768>>>m, so j becomes the full 16-bit line word.
        for(m=0;m<8;m++){if((w&(128>>>m))!=0)j+=32768>>>m;}
        for(X=0;X<8;X++){
          // Only empty positions get an entry. The index sets both bits at X, a combination no
          // stone ever has, so it stands for asking about square X.
          if((j&(32896>>>X))==0){
            i=X;
            h3=h2=h1=h=0;
            // Walks right over computer stones until a player stone closes the run (h = stones
            // flipped) or a gap ends it. Example X=2, computer at 3 and 4, player at 5: h=2 and
            // the low bits become 4.
            for(i++;i<8;i++){   /* zuege_lr */
              if((j&(128>>>i))!=0){h=(byte)(i-X-1);break;}
              if((j&(32768>>>i))==0)break;
            }
            // h5 is the table index, kept for the further ORs below.
            zuege_lr[h5=j|32896>>>X]=(byte)(X+h);
            for(i=X-1;i>=0;i--){
              if((j&(128>>>i))!=0){h1=(byte)(X-1-i);break;}
              if((j&(32768>>>i))==0)break;
            }
            // Leftward run of h1 flipped stones, stored as the lowest flipped position.
            zuege_lr[h5]|=(X-h1)<<3;
            // Bit 7 marks that a player stone here flips at least one stone on this line.
            if (h+h1>0)zuege_lr[h5]|=bit;
            // The same two scans with the colours swapped give h2 and h3, the computer's flips.
            for(i=X+1;i<8;i++){   /* zuege_rl */
              if((j&(32768>>>i))!=0){h2=(byte)(i-X-1);break;}
              if((j&(128>>>i))==0)break;
            }
            for(i=X-1;i>=0;i--){
              if((j&(32768>>>i))!=0){h3=(byte)(X-1-i);break;}
              if((j&(128>>>i))==0)break;
            }
            if (h2+h3>0)zuege_lr[h5]|=64;
            // Counts are never negative, so h2>-h3 holds exactly when the computer flips
            // something, and h>-h1 when the player does. The classes are then: 1/1 both, 2/3
            // computer only, 3/2 player only, 0/0 neither.
            if(h2>-h3){
              if(h>-h1){a=1;b=1;} //zuege_l-r zuege_r-l
              else {a=2;b=3;}
            }else{
              if(h>-h1){ a=3;b=2;}
              else {a=0;b=0;}
            }
            edge_mob[h5]=a; //left
            edge_mob[h5] |= b<<2; //right
          }
        }
        // This second pass needs the zuege_lr entries of this pattern that the loop above has just
        // written; the two arguments rebuild the right and left flip counts from the stored
        // positions.
        for(X=0;X<8;X++){
          if((j&(32896>>>X))==0){
            init_border(X,j,(byte)(((m=zuege_lr[j|32896>>>X])&7)-X),(byte)(X-(m>>>3&7)));
          }
        }
      }
    }
    
    // Runs last so its edge scores overwrite the high nibble computed by init_border.
    pattern();
  }

  public void clear_board(){ // set all squares as free squares
    // Reseeding here makes each new or replayed game draw fresh random values for book shuffling
    // and tie-breaking.
    random=new Random(System.currentTimeMillis()); // for statistical better random value
    byte i;

    for(i=0;i<8;i++){diag_l[i]=0;diag_r[i]=0;diag_l[i+7]=0;diag_r[i+7]=0;hori[i]=0;verti[i]=0;}
    // The player's colour is always 128; kind only decides which diagonal of the centre holds
    // which colour.
    if(kind==0){ // player
      cx=cxo=3;
      cy=cyo=2;
      set_stone(3,4,128);set_stone(4,3,128);
      set_stone(3,3,32768);set_stone(4,4,32768);
    }else{ // pc
      cx=cxo=4;
      cy=cyo=2;
      set_stone(3,3,128);set_stone(4,4,128);
      set_stone(3,4,32768);set_stone(4,3,32768);
    }
    // The open list gets the 60 squares outside the centre 2x2, so koz ends at 59.
    koz=-1;
    for(i4=0;i4<8;i4++)
      for(j4=0;j4<8;j4++)
      {bmatrix[i4|j4<<3]=0;if(i4<3||i4>4||j4<3||j4>4){xko[++koz]=j4;yko[koz]=i4;}}

    // X-squares next to the corners -48, corners +40, edge squares next to corners -24, everything
    // else 0. Taking a corner later zeroes its three neighbours.
    bmatrix[49]=bmatrix[14]=bmatrix[54]=bmatrix[9]=-48;
    bmatrix[56]=bmatrix[7]=bmatrix[63]=bmatrix[0]=40;
    bmatrix[55]=bmatrix[62]=bmatrix[57]=bmatrix[15]=bmatrix[48]=bmatrix[6]=bmatrix[1]=bmatrix[8]=-24;

    // bk counts the stones on the board at the start of the search and is refreshed by compi.
    black=2;white=2;bk=2;
  }

  /* show possible moves at player squares while he is moving stone */
  public void single_move(int i,int j) {
    // Repaints one empty square, plus its marker when the player could play there; refresh_cursor
    // uses it to erase the old cursor.
    if((verti[j]&(32896>>>i))==0){
      g.setColor(255, 255, 160);
      g.fillRect(i*rad,j*rad,rad-1,rad-1);
      if(zuganzeige==false)return;
      // ORs the four line entries and tests bit 7 (mask -128), the player's legality on any line.
      if(((zuege_lr[hori[i]|32896>>>j]|zuege_lr[verti[j]|32896>>>i]
              |zuege_lr[diag_r[m_ws[i|j<<3]]|32896>>>m_ws_w[i|j<<3]]
              |zuege_lr[diag_l[m_on[i|j<<3]]|32896>>>m_on_w[i|j<<3]])&-128)!=0){
        // Marker size from rad: rad=30 gives mm=10 and mm2=20, so a 3-pixel black dot; rad=40
        // gives mm=15 and mm2=30, so a grey disc of 7 pixels.
        int mm=(rad>>2) + (rad>>3);
        int mm2=mm<<1;
        if(mm2<21){
          g.setColor(0, 0, 0);
          g.fillArc(i*rad+(rad>>1)-2,j*rad+(rad>>1)-2,3,3,0,360);
        }else {
          g.setColor(160, 160, 160);
          g.fillArc(i*rad+mm+1, j*rad+mm+1,rad-mm2-3,rad-mm2-3,0,360);
        }
      }
    }
  }

  /**
   * col 0 only repaints empty squares and so removes markers. col==bit counts the player's moves
   * into zugb and draws markers; col==64 counts the computer's moves into zugw without drawing.
   */
  public void show_moves(byte col) {
    // Only the counter of the requested colour is reset, so the other keeps its last value until
    // its own call.
    if(col==bit)zugb=0;
    if(col==64)zugw=0;
    int mm=(rad>>2)+(rad>>3);
    int mm2=mm<<1;
    for(i3=0;i3<8;i3++)
      for(j3=0;j3<8;j3++){
        if((verti[j3]&(32896>>>i3))==0){
          g.setColor(255, 255, 160);
          g.fillRect(i3*rad,j3*rad,rad-1,rad-1);
          // With col=64 this tests bit 6 (computer legal), with col=-128 bit 7 (player legal).
          if(col!=0 && ((zuege_lr[hori[i3]|32896>>>j3]|zuege_lr[verti[j3]|32896>>>i3]
                  |zuege_lr[diag_r[m_ws[i3|j3<<3]]|32896>>>m_ws_w[i3|j3<<3]]
                  |zuege_lr[diag_l[m_on[i3|j3<<3]]|32896>>>m_on_w[i3|j3<<3]])&col)!=0){
            if(col==bit){
              if(zuganzeige){
                if(mm2<21){
                  g.setColor(0, 0, 0);
                  g.fillArc(i3*rad+(rad>>1)-2,j3*rad+(rad>>1)-2,3,3,0,360);
                }else {
                  g.setColor(160, 160, 160);
                  g.fillArc(i3*rad+mm+1, j3*rad+mm+1,rad-mm2-3,rad-mm2-3,0,360);
                }
              }
              zugb++;
            }else zugw++;
          }
        }
      }
  }

  /**
   * Draws the score panel right of the board when scr is true, else below it, each count next to a
   * small box in that side's colour.
   */
  public void write_text() {
    g.setColor(255, 255, 0);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // With kind 1 the player is white, so the counts are swapped to list black's count first.
    if(kind==0){bl=black;wh=white;}else{bl=white;wh=black;}
    if (scr) {
      g.fillRect(max+1,0,width-max-1,height);
      g.setColor(0,0,0);
      g.fillRect(max+2,6,fwsize, 10);
      g.drawString(Integer.toString(bl), max+2, 19, g.TOP | g.LEFT);
      g.drawString(Integer.toString(wh), max+2, (rad<<2)+18, g.TOP | g.LEFT);
      g.fillRect(max+2,(rad<<2)+5, fwsize, 10);
      g.setColor(255,255,255);
      g.fillRect(max+3,(rad<<2)+6,fwsize-2, 8);
    }else {
      g.fillRect(0,max+1,width,height-max-1);
      g.setColor(0,0,0);
      g.fillRect(2,max+2,10,fhsize);
      g.drawString(Integer.toString(bl), 15, max+1, g.TOP | g.LEFT);
      g.drawString(Integer.toString(wh), (rad<<2)+14, max+1, g.TOP | g.LEFT);
      g.fillRect((rad<<2)+1,max+2,10,fhsize);
      g.setColor(255, 255, 255);
      g.fillRect((rad<<2)+2,max+3,8,fhsize-2);
    }
  }

  /**
   * Repaints the whole board, panel and player markers into the buffer; the caller must trigger
   * canvas.repaint.
   */
  public void draw_board(Graphics g) {
    g.setColor(255, 255, 0);
    g.fillRect(0,0,width,height);
    g.setColor(0,0,0);
    // k = 8*rad is the board side; the lines along the right and bottom edges close the grid.
    int k=rad<<3;
    int i;
    g.drawLine(k-1,0,k-1,k-1);
    g.drawLine(0,k-1,k-2,k-1);
    for(i=0;i<8;i++)
      for(k=0;k<8;k++)draw_stone(i,k,0);
    g.setColor(200, 200, 80);
    g.setStrokeStyle(g.DOTTED);
    // Dotted separators at k = rad*i-1 for i = 1..7, matching the rad-1 square fills.
    for(i=1,k=rad-1;i<8;i++,k=rad*i-1){
      g.drawLine(k,0,k,(rad<<3)-2);
      g.drawLine(0,k,(rad<<3)-2,k);
    }
    g.setStrokeStyle(g.SOLID);
    write_text();
    // Leaves zugb holding the player's current move count.
    show_moves(bit);
  }


  /**
   * Draws the cursor as white, black and grey concentric discs sized from rad.
   */
  public void draw_cursor() {
    int mm=rad>>2;
    int mm2=mm<<1;
    // mm2<6 means rad below 12; below 10 a grey square outline is used, otherwise the three discs
    // with fixed 1-pixel rings.
    if(mm2<6){
      if(rad<10){
        g.setColor(128,128,128);
        g.drawRect(cx*rad+2,cy*rad+2,rad-6,rad-6);
      }else{
        g.setColor(255,255,255);
        g.fillArc(cx*rad+2,cy*rad+2,rad-5,rad-5,0,360);
        g.setColor(0,0,0);
        g.fillArc(cx*rad+3,cy*rad+3,rad-7,rad-7,0,360);
        g.setColor(128,128,128);
        g.fillArc(cx*rad+4,cy*rad+4,rad-9,rad-9,0,360);
      }
    }else{
      g.setColor(255,255,255);
      g.fillArc(cx*rad+mm,cy*rad+mm,rad-mm2-1,rad-mm2-1,0,360);
      g.setColor(0,0,0);
      g.fillArc(cx*rad+mm+1,cy*rad+mm+1,rad-mm2-3,rad-mm2-3,0,360);
      g.setColor(128,128,128);
      g.fillArc(cx*rad+mm+2,cy*rad+mm+2,rad-mm2-5,rad-mm2-5,0,360);
    }
  }

  /**
   * ff narrows the disc width for the flip animation, and kk=ff/2 keeps the narrowed disc centred
   * in the square.
   */
  public void draw_stone(int i,int k,int ff) {
    if(noDraw) return;
    int j;
    g.setColor(255, 255, 160);
    g.fillRect(i*rad,k*rad,rad-1,rad-1);
    // j above 255 is a computer stone; the player's colour is drawn black when the player opened
    // the game (kind 0) and white otherwise.
    if((j=get_info(i,k))>0){
      g.setColor(0,0, 0);
      int kk=ff>>1;
      if(kind!=0){
        if (j>255) g.fillArc(kk+i*rad,k*rad,rad-1-ff,rad-1,0,360);
        else{ // player
          g.fillArc(kk+i*rad,k*rad,rad-1-ff,rad-1,0,360);
          g.setColor(255, 255, 255);
          g.fillArc(kk+i*rad+1,k*rad+1,rad-3-ff,rad-3,0,360);
        }
      }else{
        if (j>255){ // pc
          g.fillArc(kk+i*rad,k*rad,rad-1-ff,rad-1,0,360);
          g.setColor(255, 255, 255);
          g.fillArc(kk+i*rad+1,k*rad+1,rad-3-ff,rad-3,0,360);}
        else g.fillArc(kk+i*rad,k*rad,rad-1-ff,rad-1,0,360);
      }
    }
  }

  /* changes the 'X' to 'O' which can be flipped and delete before flipping */
  public void ziehen(int X,int Y,int farbe){
    // The stone at X,Y must already be set and a2..h2 must hold this move's extents. With
    // animation, the flipped stones shrink in their old colour, are turned with reverse_stone and
    // grow back, each frame repainted and delayed animSpeed ms; without it, each flipped stone is
    // set and drawn at once.
    if(animate)
    {
      farbe^=0x8080;
      if(c2>X)for(i3=X+1;i3<=c2;i3++)set_stone(i3,Y,farbe);
      if(d2<X)for(i3=d2;i3<=X-1;i3++)set_stone(i3,Y,farbe);
      if(a2>Y)for(i3=Y+1;i3<=a2;i3++)set_stone(X,i3,farbe);
      if(b2<Y)for(i3=b2;i3<=Y-1;i3++)set_stone(X,i3,farbe);
      // On a diagonal the run length is the flipped extent minus the square's position in that
      // diagonal, e.g. e2=5 with position 3 flips (X+1,Y+1) and (X+2,Y+2).
      if((j3=e2-m_ws_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)set_stone(X+i3,Y+i3,farbe);
      if((j3=m_ws_w[X|Y<<3]-f2)>0)for(i3=1;i3<=j3;i3++)set_stone(X-i3,Y-i3,farbe);
      if((j3=g2-m_on_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)set_stone(X+i3,Y-i3,farbe);
      if((j3=m_on_w[X|Y<<3]-h2)>0)for(i3=1;i3<=j3;i3++)set_stone(X-i3,Y+i3,farbe);
      // Example rad=30: step=4, the shrinking frames use 1, 5, 9, 13, 17, 21 and then the value
      // clamped to 27, and the growing frames use 27, 23, 19, 15, 11, 7, 3 and then 0.
      int step = (rad>>3)+1;
      for(narrowing=1;narrowing<=rad-3;narrowing+=step)
      {
        if(narrowing>rad-step-3)narrowing=rad-3;
        if(c2>X)for(i3=X+1;i3<=c2;i3++)draw_stone(i3,Y,narrowing);
        if(d2<X)for(i3=d2;i3<=X-1;i3++)draw_stone(i3,Y,narrowing);
        if(a2>Y)for(i3=Y+1;i3<=a2;i3++)draw_stone(X,i3,narrowing);
        if(b2<Y)for(i3=b2;i3<=Y-1;i3++)draw_stone(X,i3,narrowing);
        if((j3=e2-m_ws_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)draw_stone(X+i3,Y+i3,narrowing);
        if((j3=m_ws_w[X|Y<<3]-f2)>0)for(i3=1;i3<=j3;i3++)draw_stone(X-i3,Y-i3,narrowing);
        if((j3=g2-m_on_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)draw_stone(X+i3,Y-i3,narrowing);
        if((j3=m_on_w[X|Y<<3]-h2)>0)for(i3=1;i3<=j3;i3++)draw_stone(X-i3,Y+i3,narrowing);
        canvas.repaint(0,0,rad<<3,rad<<3);
        canvas.serviceRepaints();
        delay(animSpeed);
      }
      // Only now do the flipped stones change colour in the line words, between the two animation
      // loops.
      if(c2>X)for(i3=X+1;i3<=c2;i3++)reverse_stone(i3,Y);
      if(d2<X)for(i3=d2;i3<=X-1;i3++)reverse_stone(i3,Y);
      if(a2>Y)for(i3=Y+1;i3<=a2;i3++)reverse_stone(X,i3);
      if(b2<Y)for(i3=b2;i3<=Y-1;i3++)reverse_stone(X,i3);
      if((j3=e2-m_ws_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)reverse_stone(X+i3,Y+i3);
      if((j3=m_ws_w[X|Y<<3]-f2)>0)for(i3=1;i3<=j3;i3++)reverse_stone(X-i3,Y-i3);
      if((j3=g2-m_on_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)reverse_stone(X+i3,Y-i3);
      if((j3=m_on_w[X|Y<<3]-h2)>0)for(i3=1;i3<=j3;i3++)reverse_stone(X-i3,Y+i3);
      farbe^=0x8080;
      for(narrowing=rad-3;narrowing>=0;narrowing-=step)
      {
        if(narrowing<step)narrowing=0;
        if(c2>X)for(i3=X+1;i3<=c2;i3++)draw_stone(i3,Y,narrowing);
        if(d2<X)for(i3=d2;i3<=X-1;i3++)draw_stone(i3,Y,narrowing);
        if(a2>Y)for(i3=Y+1;i3<=a2;i3++)draw_stone(X,i3,narrowing);
        if(b2<Y)for(i3=b2;i3<=Y-1;i3++)draw_stone(X,i3,narrowing);
        if((j3=e2-m_ws_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)draw_stone(X+i3,Y+i3,narrowing);
        if((j3=m_ws_w[X|Y<<3]-f2)>0)for(i3=1;i3<=j3;i3++)draw_stone(X-i3,Y-i3,narrowing);
        if((j3=g2-m_on_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)draw_stone(X+i3,Y-i3,narrowing);
        if((j3=m_on_w[X|Y<<3]-h2)>0)for(i3=1;i3<=j3;i3++)draw_stone(X-i3,Y+i3,narrowing);
        canvas.repaint(0,0,rad<<3,rad<<3);
        canvas.serviceRepaints();
        delay(animSpeed);
      }
    }else{
      if(c2>X)for(i3=X+1;i3<=c2;i3++){set_stone(i3,Y,farbe);draw_stone(i3,Y,0);}
      if(d2<X)for(i3=d2;i3<=X-1;i3++){set_stone(i3,Y,farbe);draw_stone(i3,Y,0);}
      if(a2>Y)for(i3=Y+1;i3<=a2;i3++){set_stone(X,i3,farbe);draw_stone(X,i3,0);}
      if(b2<Y)for(i3=b2;i3<=Y-1;i3++){set_stone(X,i3,farbe);draw_stone(X,i3,0);}
      if((j3=e2-m_ws_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++){set_stone(X+i3,Y+i3,farbe);draw_stone(X+i3,Y+i3,0);}
      if((j3=m_ws_w[X|Y<<3]-f2)>0)for(i3=1;i3<=j3;i3++){set_stone(X-i3,Y-i3,farbe);draw_stone(X-i3,Y-i3,0);}
      if((j3=g2-m_on_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++){set_stone(X+i3,Y-i3,farbe);draw_stone(X+i3,Y-i3,0);}
      if((j3=m_on_w[X|Y<<3]-h2)>0)for(i3=1;i3<=j3;i3++){set_stone(X-i3,Y+i3,farbe);draw_stone(X-i3,Y+i3,0);}
    }
  }

  /**
   * Uses the extents recorded for the current depth ind; because reverse_stone is an XOR, the
   * search calls it once after placing a stone and once more to undo the flips.
   */
  public void verdeckt_ziehen(int X,int Y) {// changes the 'X' to 'O' and delete the last reversed move
    if(c1[ind]>X)for(i3=X+1;i3<=c1[ind];i3++)reverse_stone(i3,Y);
    if(d1[ind]<X)for(i3=d1[ind];i3<=X-1;i3++)reverse_stone(i3,Y);
    if(a1[ind]>Y)for(i3=Y+1;i3<=a1[ind];i3++)reverse_stone(X,i3);
    if(b1[ind]<Y)for(i3=b1[ind];i3<=Y-1;i3++)reverse_stone(X,i3);
    if((j3=e1[ind]-m_ws_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)reverse_stone(X+i3,Y+i3);
    if((j3=m_ws_w[X|Y<<3]-f1[ind])>0)for(i3=1;i3<=j3;i3++)reverse_stone(X-i3,Y-i3);
    if((j3=g1[ind]-m_on_w[X|Y<<3])>0)for(i3=1;i3<=j3;i3++)reverse_stone(X+i3,Y-i3);
    if((j3=m_on_w[X|Y<<3]-h1[ind])>0)for(i3=1;i3<=j3;i3++)reverse_stone(X-i3,Y+i3);
  }


  /* the pc decides what move to use */
  public void compi() {
    // bk also drives the endgame switch below and the sign rule in get_stones2.
    bk=black+white;
    ind=-1;xk=-1;
    // Maps the level to a search depth; at levels 2 and 4 the deeper value is used only when the
    // computer had fewer than 10 legal moves at the last count.
    switch(mt=stufe){
      case 0:mt=0;break;
      case 1:mt=1;break;
      case 2:if(zugw<10) mt=2;else mt=1;break;
      case 3:mt=2;break;
      case 4:if(zugw<10) mt=3;else mt=2;break;
      case 5:mt=3;break;
    }

    g.setColor(255, 255, 255);
    // Near the end the exact alpha-beta search takes over. Example: 57 stones leave 7 empty
    // squares, and at levels 0-2 mt=6 searches plies 0..6.
    if(bk>=64-7 && stufe<3){mt=6;computer_spielt2(-8191,8191);return;}
    if(bk>=64-9 && stufe>=3 && stufe<5){mt=8;computer_spielt2(-8191,8191);return;}
    if(bk>=64-11 && stufe==5){mt=10;computer_spielt2(-8191,8191);return;}

    // With the book enabled, it is consulted while op[1] fits within maxLen; with it disabled,
    // only for the very first move.
    if(openingb)
    {
      if(op[1].length() <= maxLen){ // not too long
        if(getOpeningMove()==true)return;
      }
    }else{
      if(op[1].length()==0){ // just at beginning
        if(getOpeningMove()==true)return;
      }
    }
    computer_spielt(); // now search a real move
  }
  
  
  /**
   * Looks up the next book move for the computer in the shuffled book strings, trying the four
   * symmetric views of the game, and plays it through draw_it; returns false when no usable line
   * exists or the move is illegal.
   */
  public boolean getOpeningMove(){
    try{
      byte m,num;
      // 9 marks that no move has been found yet.
      byte i=9,j=9;
      if(i==9){
        if(kind==0){
          // After exactly one move the book is skipped half of the time, adding variety.
          if(op[0].length() == 2)if(getRandom(2)==0)return false; // 50% without opening at the beginning
          for(num=0;num<4;num++){
            int in=0;
            while(true){
              // A line matches when it starts with the moves played so far; the two characters
              // after that prefix are either the next move or ';' when the line ends there, in
              // which case the search resumes behind it.
              pos = allOpWH.indexOf("#"+op[num], in);
              if(pos<0)break;
              else{
                pos+=(op[num].length()+1);
                opHelp=allOpWH.substring(pos, pos+2);
                if(opHelp.startsWith(";"))in= pos+2;
                else{
                  // Book digits 1..8 become column and row 0..7.
                  i=(byte) (Integer.parseInt(opHelp.substring(0,1))-1);
                  j=(byte) (Integer.parseInt(opHelp.substring(1,2))-1);
                  // Maps the move from the transformed game back to the real board; each of these
                  // transforms undoes itself.
                  switch (num){
                    case 0:break;
                    case 1:m=j;j=i;i=m;break; // mirror at main diagonal
                    case 2:i=(byte) (7-i);j=(byte) (7-j);break; // 180°
                    default:m=j;j=(byte) (7-i);i=(byte) (7-m);break; // mirror at anti-diagonal
                  }
                  // An occupied square means the book line does not fit this game, so the search
                  // continues further along the string.
                  if((verti[j]&(32896>>>i))==0)break;
                  i=9;in= pos+2;
                }
              }
            }
            if(i!=9)break;
          }
        }else{ // pc - check black lines
          // As opener with no moves yet, one of four fixed squares is chosen at random.
          if(op[0].length() == 0){ // random moves at beginning possible
            pos=getRandom(4);
            switch (pos){
             case 0: i=3;j=2;break;
             case 1: i=2;j=3;break;
             case 2: i=5;j=4;break;
             default: i=4;j=5;break;
            }
          }
          else 
          for(num=0;num<4;num++){
            int in=0;
            while(true){
              pos = allOpBL.indexOf("#"+op[num], in);
              if(pos<0)break;
              else{
                pos+=(op[num].length()+1);
                opHelp=allOpBL.substring(pos, pos+2);
                if(opHelp.startsWith(";"))in= pos+2;
                else{
                  i=(byte) (Integer.parseInt(opHelp.substring(0,1))-1);
                  j=(byte) (Integer.parseInt(opHelp.substring(1,2))-1);
                   switch (num){
                    case 0:break;
                    case 1:m=j;j=i;i=m;break; // mirror at main diagonal
                    case 2:i=(byte) (7-i);j=(byte) (7-j);break; // 180°
                    default:m=j;j=(byte) (7-i);i=(byte) (7-m);break; // mirror at anti-diagonal
                  }
                  if((verti[j]&(32896>>>i))==0)break;
                  i=9;in= pos+2;
                }
              }
            }
            if(i!=9)break;
          }
        }
      }
      // Lines usable by either colour are searched only when the colour-specific ones gave
      // nothing.
      if(i==9){ // lines for both colours
        for(num=0;num<4;num++){
          int in=0;
          while(true){
            pos = allOpBO.indexOf("#"+op[num], in);
            if(pos<0)break;
            else{
              pos+=(op[num].length()+1);
              opHelp=allOpBO.substring(pos, pos+2);
              if(opHelp.startsWith(";"))in= pos+2;
              else{
                i=(byte) (Integer.parseInt(opHelp.substring(0,1))-1);
                j=(byte) (Integer.parseInt(opHelp.substring(1,2))-1);
                 switch (num){
                  case 0:break;
                  case 1:m=j;j=i;i=m;break; // mirror at main diagonal
                  case 2:i=(byte) (7-i);j=(byte) (7-j);break; // 180°
                  default:m=j;j=(byte) (7-i);i=(byte) (7-m);break; // mirror at anti-diagonal
                }
                if((verti[j]&(32896>>>i))==0)break;
                i=9;in= pos+2;
              }
            }
          }
          if(i!=9)break;
        }
      }
      // A 50-character op[1] exceeds maxLen, so compi and test_opening stop using the book for the
      // rest of the game.
      if(i==9){ // no more moves - turn off Opening Book
        op[1]= "99999999999999999999999999999999999999999999999999"; // longer than the openings
        return false;
      }
      // The move must still be in the open list and legal for the computer (bit 6); xk is set here
      // because draw_it plays the entry at xk.
      if((verti[j]&(32896>>>i))==0) // now check if possible
        for(m=0;m<=koz;m++){
          if(xko[m]==i && yko[m]==j){xk=m;
          if(((zuege_lr[hori[i]|32896>>>j]|zuege_lr[verti[j]|32896>>>i]
                 |zuege_lr[diag_r[m_ws[mx=(byte) (i|j<<3)]]|32896>>>m_ws_w[mx]]
                 |zuege_lr[diag_l[m_on[mx]]|32896>>>m_on_w[mx]])&64)!=0){draw_it();return true;} // now insert at possible area
             else return false;
          }
        }
      return false;
    }catch(Exception e){e.getMessage();}
    return false;
  }


/* Statistic analyse and calculation */
  public int get_stones2(){
    // Adds, row by row, 3 times the computer stones (high byte) minus 3 times the player stones
    // (low byte).
    i3=stone[(j3=verti[0])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[1])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[2])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[3])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[4])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[5])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[6])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[7])>>>8]-stone[j3&255];
    // The sign flips when the computer has fewer than 4 stones and more than 10 stones were on the
    // board at the start of the search.
    if (white<4 && bk>10) return -i3;
    return i3;
  }

  /**
   * Sums mob over the four lines of each open empty square using bits 0-1: +3 where only the
   * computer can play, -3 where both can, -6 where only the player can. Squares already taken out
   * of the open list by the search are not visited.
   */
  public int teste_mobilitaet_w(){ //calculate mobility
    for(tm=0,zz4=0;zz4<=koz;zz4++){
      if((verti[j4=yko[zz4]]&32896>>>(i4=xko[zz4]))==0)
        tm+=mob[edge_mob[hori[i4]|32896>>>j4]&3]
                +mob[edge_mob[verti[j4]|32896>>>i4]&3]
                +mob[edge_mob[diag_r[m_ws[i4|=j4<<3]]|32896>>>m_ws_w[i4]]&3]
                +mob[edge_mob[diag_l[m_on[i4]]|32896>>>m_on_w[i4]]&3];
    }
    return tm;
  }

  /**
   * Same sum with bits 2-3, where the roles swap: +3 where only the player can play, -6 where only
   * the computer can.
   */
  public int teste_mobilitaet_s(){ //calculate mobility
    for(tm=0,zz4=0;zz4<=koz;zz4++){
      if((verti[j4=yko[zz4]]&32896>>>(i4=xko[zz4]))==0)
        tm+=mob[edge_mob[hori[i4]|32896>>>j4]>>>2&3]
                +mob[edge_mob[verti[j4]|32896>>>i4]>>>2&3]
                +mob[edge_mob[diag_r[m_ws[i4|=j4<<3]]|32896>>>m_ws_w[i4]]>>>2&3]
                +mob[edge_mob[diag_l[m_on[i4]]|32896>>>m_on_w[i4]]>>>2&3];
    }
    return tm;
  }

  /* compi lays down a stone (strategy tree)
   * mark all squares that can be turned / reversed */
  public int computer_spielt() {
    // Depth-first negamax over the open list: even depths play the computer colour (64), odd
    // depths the player's (bit). Each legal square is played, scored by a leaf evaluation or
    // recursion, undone and given a positional bonus, and the best score is returned negated to
    // the parent.
    int kk;
    byte zz,farb,i,j;
    int gg=-8191;//max
    if((++ind&1)>0)farb=bit;else farb=64;
    for(zz=0;zz<=koz;zz++)
    {
      if((verti[j=yko[zz]]&(32896>>>(i=xko[zz])))==0
              && ((zuege_lr[hori[i]|32896>>>j]|zuege_lr[verti[j]|32896>>>i]
              |zuege_lr[diag_r[m_ws[mx=(byte) (i|j<<3)]]|32896>>>m_ws_w[mx]]
              |zuege_lr[diag_l[m_on[mx]]|32896>>>m_on_w[mx]])&farb)!=0){
        if(farb==64){
          // For the computer the line word's bytes are swapped so that the player-oriented table
          // gives the computer's flip extents; the two-bit square mask is the same after the swap.
          i4=zuege_lr[(i3=hori[i]|32896>>>j)>>>8|(i3&255)<<8];
          j4=zuege_lr[(j3=verti[j]|32896>>>i)>>>8|(j3&255)<<8];
          k4=zuege_lr[(k3=diag_r[m_ws[mx]]|32896>>>m_ws_w[mx])>>>8|(k3&255)<<8];
          l4=zuege_lr[(l3=diag_l[m_on[mx]]|32896>>>m_on_w[mx])>>>8|(l3&255)<<8];
          set_stone(i,j,32768);
        }else{
          i4=zuege_lr[hori[i]|32896>>>j];
          j4=zuege_lr[verti[j]|32896>>>i];
          k4=zuege_lr[diag_r[m_ws[mx]]|32896>>>m_ws_w[mx]];
          l4=zuege_lr[diag_l[m_on[mx]]|32896>>>m_on_w[mx]];
          set_stone(i,j,128);
        }
        a1[ind]=(byte)(i4&7);b1[ind]=(byte)(i4>>>3&7);c1[ind]=(byte)(j4&7);d1[ind]=(byte)(j4>>>3&7);
        e1[ind]=(byte)(k4&7);f1[ind]=(byte)(k4>>>3&7);g1[ind]=(byte)(l4&7);h1[ind]=(byte)(l4>>>3&7);
        // The square leaves the open list by taking the last entry's slot; the restore below puts
        // it back and increments koz, leaving the list in its original order.
        verdeckt_ziehen(i,j);xko[zz]=xko[koz];yko[zz]=yko[koz--];
        // The leaf score combines a mobility sum with the stone difference, with the signs chosen
        // per side.
        if(ind==mt){ // max. depth in strategy tree
          if(farb!=64){
             kk=teste_mobilitaet_s()+get_stones2();}
          else{kk=teste_mobilitaet_w()-get_stones2();}
        }else{
          // A child returns ±8191 when it found no move and could not search further, so only the
          // stone difference is used then.
          if((kk=computer_spielt())==8191||kk==-8191){ //no move possible
             if(farb!=64){kk=get_stones2();}
             else{kk=-get_stones2();}
          }
        }
        verdeckt_ziehen(i,j);delete_stone(i,j);xko[zz]=i;yko[zz]=j;koz++;
        // The bonus and the edge value are added after the board is restored, so the edge lookup
        // sees the line with the square still empty.
        kk+=bmatrix[i|j<<3];
        if(farb!=64){
          if(i==0 || i==7) kk+=edge[edge_mob[hori[i]|32896>>>j]>>4&15];
          if(j==0 || j==7) kk+=edge[edge_mob[verti[j]|32896>>>i]>>4&15];
        }else{
          if(i==0 || i==7) kk+=edge[edge_mob[(hori[i]>>>8)|((hori[i]&255)<<8)|32896>>>j]>>4&15];
          if(j==0 || j==7) kk+=edge[edge_mob[(verti[j]>>>8)|((verti[j]&255)<<8)|32896>>>i]>>4&15];
        }
        // With >= the last of equal scores wins at inner depths; at the root an equal score
        // replaces the choice only when zufall is 2, and a higher score always does.
        if(kk>=gg){
          if(ind==0)if(gg==kk){
            if(zufall==2)xk=zz;}else xk=zz;
          gg=kk;
        }
      }
      if(ind==0)
      {
        j3=(rad<<3)-1;
        if(koz==0)i3=0; else i3=j3*zz/koz;
        if (scr) {
          g.drawLine(j3, 0, j3, i3-1);
          canvas.repaint(j3, 0, j3, j3);
        }else{
          g.drawLine(0, j3, i3-1, j3);
          canvas.repaint(0, j3, j3, j3);
        }
        canvas.serviceRepaints();
      }
    }
    if(ind==0){ // now draw selected move
      if(xk!=-1)draw_it();else noMove();
    }
    // No legal move at this depth counts as a pass: the other side is searched one ply deeper.
    if(gg==-8191)if(ind<mt)gg=computer_spielt(); // check more
    ind--;
    return -gg;
  }


  /**
   * Plain 3*(computer - player) stone difference, the only evaluation used by the endgame search.
   */
  public int get_stones(){
    i3=stone[(j3=verti[0])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[1])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[2])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[3])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[4])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[5])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[6])>>>8]-stone[j3&255];
    i3+=stone[(j3=verti[7])>>>8]-stone[j3&255];
    return i3;
  }

  /* alpha-beta strategy tree */
  public int computer_spielt2(int alpha, int beta) {
    // Alpha-beta negamax with the same make, search and undo sequence as computer_spielt, but the
    // leaves count stones only and no positional bonus is added. The child gets the window
    // (-beta,-alpha), and a score reaching beta ends the loop.
    int gg,kk;
    byte zz,farb,i,j;
    gg=-8191;//max
    if((++ind&1)>0)farb=bit;else farb=64;
    for(zz=0;zz<=koz;zz++)
    {
      if((verti[j=yko[zz]]&(32896>>>(i=xko[zz])))==0
              && ((zuege_lr[hori[i]|32896>>>j]|zuege_lr[verti[j]|32896>>>i]
              |zuege_lr[diag_r[m_ws[mx=(byte) (i|j<<3)]]|32896>>>m_ws_w[mx]]
              |zuege_lr[diag_l[m_on[mx]]|32896>>>m_on_w[mx]])&farb)!=0){
        if(farb==64){
          i4=zuege_lr[(i3=hori[i]|32896>>>j)>>>8|(i3&255)<<8];
          j4=zuege_lr[(j3=verti[j]|32896>>>i)>>>8|(j3&255)<<8];
          k4=zuege_lr[(k3=diag_r[m_ws[mx]]|32896>>>m_ws_w[mx])>>>8|(k3&255)<<8];
          l4=zuege_lr[(l3=diag_l[m_on[mx]]|32896>>>m_on_w[mx])>>>8|(l3&255)<<8];
          set_stone(i,j,32768);
        }else{
          i4=zuege_lr[hori[i]|32896>>>j];
          j4=zuege_lr[verti[j]|32896>>>i];
          k4=zuege_lr[diag_r[m_ws[mx]]|32896>>>m_ws_w[mx]];
          l4=zuege_lr[diag_l[m_on[mx]]|32896>>>m_on_w[mx]];
          set_stone(i,j,128);
        }
        a1[ind]=(byte)(i4&7);b1[ind]=(byte)(i4>>>3&7);c1[ind]=(byte)(j4&7);d1[ind]=(byte)(j4>>>3&7);
        e1[ind]=(byte)(k4&7);f1[ind]=(byte)(k4>>>3&7);g1[ind]=(byte)(l4&7);h1[ind]=(byte)(l4>>>3&7);
        verdeckt_ziehen(i,j);xko[zz]=xko[koz];yko[zz]=yko[koz--];
        if(ind==mt){ // max. depth in strategy tree
          if(farb!=64){
             kk= -get_stones();}
          else{
            kk=get_stones();
          }
        }else{
          if((kk=computer_spielt2(-beta, -alpha))==8191||kk==-8191){ //no move possible
            if(farb!=64){kk= -get_stones();}
            else kk=get_stones();
          }
        }
        verdeckt_ziehen(i,j);delete_stone(i,j);xko[zz]=i;yko[zz]=j;koz++;
        if(kk>gg){
          gg=kk;
          // At the root only a strictly better score moves the choice, so the first of equal moves
          // is kept.
          if(ind==0)xk=zz;
          if(kk>alpha){
            alpha=kk;if(kk>=beta)break;
          }
        }
      }
      if(ind==0)
      {
        j3=(rad<<3)-1;
        if(koz==0)i3=0; else i3=j3*zz/koz;
        if (scr){
          g.drawLine(j3, 0, j3, i3-1);
          canvas.repaint(j3, 0, j3, j3);
        }else {
          g.drawLine(0, j3, i3-1, j3);
          canvas.repaint(0, j3, j3, j3);
        }
        canvas.serviceRepaints();
      }
    }
    if(ind==0){ // now draw selected move
      if(xk!=-1)draw_it();else noMove();
    }
    if(gg==-8191)if(ind<mt) gg=computer_spielt2(-beta, -alpha); // check more
    ind--;
    return -gg;
  }
 
// *************************************** end of common operations ************************************

  /* delay for animation effects */
  public void delay(int m) {
    // Sleeps m milliseconds on the calling thread, so input is not handled during the animation.
    try{
     Thread.sleep(m);
    }catch (InterruptedException ex) {}
  }


  /* draw the move on the gameboard and calculate stone reverting */
  public void draw_it(){
    // Plays the chosen computer move xk: it is taken out of the open list first, because koz
    // changes there.
    byte j=yko[xk],i=xko[xk];
    xko[xk]=xko[koz];yko[xk]=yko[koz];koz--;
    i3=hori[i]|32896>>>j;
    // The byte swap gives the computer's flip extents in the a2..h2 fields that ziehen reads.
    i4=zuege_lr[i3>>>8|(i3&255)<<8];
    j3=verti[j]|32896>>>i;
    j4=zuege_lr[j3>>>8|(j3&255)<<8];
    k3=diag_r[m_ws[i|j<<3]]|32896>>>m_ws_w[i|j<<3];
    k4=zuege_lr[k3>>>8|(k3&255)<<8];
    l3=diag_l[m_on[i|j<<3]]|32896>>>m_on_w[i|j<<3];
    l4=zuege_lr[l3>>>8|(l3&255)<<8];

    a2=(byte)(i4&7);b2=(byte)(i4>>>3&7);
    c2=(byte)(j4&7);d2=(byte)(j4>>>3&7);
    e2=(byte)(k4&7);f2=(byte)(k4>>>3&7);
    g2=(byte)(l4&7);h2=(byte)(l4>>>3&7);
    // The sums cancel the square's own positions, leaving the number of flipped stones. Example:
    // one flip upward gives a2=j+1 and b2=j, so zz=1.
    int zz=a2+c2+e2+g2-(b2+d2+f2+h2);
    g.setColor(0, 0, 0);
    // A black line over the whole edge erases the white progress bar drawn during the search.
    j3=(rad<<3)-1;
    if (scr){
      g.drawLine(j3, 0, j3, j3);
    }else{
      g.drawLine(0, j3, j3,j3);
    }
    set_stone(i,j,32768);    draw_stone(i,j,0);
    // Once a corner is taken, its three neighbours lose their bonus or penalty for the rest of the
    // game.
    if(i==0&&j==0){bmatrix[8]=bmatrix[9]=bmatrix[1]=0;}
    if(i==0&&j==7){bmatrix[57]=bmatrix[49]=bmatrix[48]=0;}
    if(i==7&&j==0){bmatrix[15]=bmatrix[14]=bmatrix[6]=0;}
    if(i==7&&j==7){bmatrix[62]=bmatrix[54]=bmatrix[55]=0;}
    // The new stone blinks off and on with 300 ms pauses before the flips are shown.
    if(drawFirst){
      canvas.repaint();
      canvas.serviceRepaints();
      delay(300);
      delete_stone(i,j);    draw_stone(i,j,0);
      canvas.repaint();
      canvas.serviceRepaints();
      delay(300);
      set_stone(i,j,32768);    draw_stone(i,j,0);
      canvas.repaint();
      canvas.serviceRepaints();
    }
    cx=i;cy=j;
    // Called before the counts change, with cx/cy set to the new move so the move text and the
    // book strings record it.
    test_opening();
    white+=(1+zz);black-=zz;
    ziehen(i,j,32768);
    write_text();
    canvas.repaint();
  }


  void mainMenu(){
    display.setCurrent(menu);
  }


  /**
   * Rebuilds a game from Seq without animation or drawing, then redraws everything once. With
   * newBoard the book is reshuffled as for a new game; without it, as used by undo, the book
   * strings are kept and only the board and the move strings are reset.
   */
  public void showOldMoves(boolean newBoard){
    byte sw=0;
    // Animation is off during the replay so ziehen takes its immediate path; the setting is
    // restored at the end.
    boolean anim = animate;
    animate = false;
    kind= Seq[0];
    if(newBoard){
      if(kind==1) new_board(true);
    else new_board(false);} else {
      clear_board();
      op[0]= ""; op[1]= ""; op[2]= ""; op[3]= "";
      opName= "";
      if(kind == 1) moveSeq="AI (black) started:\n";
      else moveSeq="Player (black) started:\n";
    }
       
    noDraw = true;
    int count=1;
    try{
      // Each move takes two Seq entries; sw numbers the moves from 1.
      for(; count<257; count+=2){
      sw++;
      byte value=Seq[count];
      if(value==0) break;
      byte i=(byte)(value-1);
      // The entry 9 stored for a pass gives i=8, which is recorded as "--" without touching the
      // board.
      if(i<0 || i>7){
        op[0]+="--";op[1]+="--";op[2]+="--";op[3]+="--";moveSeq+="-- ";
      }else{
        byte j=(byte)(Seq[count+1]-1);
        cx=i;cy=j;
        test_opening();
        // With kind 1 the odd-numbered moves are the computer's, with kind 0 the even ones.
        if((sw&1)==kind){ // now put stone and calculate reverted stones
          i3=hori[i]|32896>>>j;
          i4=zuege_lr[i3>>>8|(i3&255)<<8];
          j3=verti[j]|32896>>>i;
          j4=zuege_lr[j3>>>8|(j3&255)<<8];
          k3=diag_r[m_ws[i|j<<3]]|32896>>>m_ws_w[i|j<<3];
          k4=zuege_lr[k3>>>8|(k3&255)<<8];
          l3=diag_l[m_on[i|j<<3]]|32896>>>m_on_w[i|j<<3];
          l4=zuege_lr[l3>>>8|(l3&255)<<8];
          a2=(byte)(i4&7);b2=(byte)(i4>>>3&7);
          c2=(byte)(j4&7);d2=(byte)(j4>>>3&7);
          e2=(byte)(k4&7);f2=(byte)(k4>>>3&7);
          g2=(byte)(l4&7);h2=(byte)(l4>>>3&7);
          int zz=a2+c2+e2+g2-(b2+d2+f2+h2);
          set_stone(i,j,32768);
          white+=(1+zz);black-=zz;ziehen(i,j,32768);
        }else{
          ws=32896>>>cy;a2=(byte)(zuege_lr[hori[cx]|ws]&7);b2=(byte)(zuege_lr[hori[cx]|ws]>>>3&7);
          ws=32896>>>cx;c2=(byte)(zuege_lr[verti[cy]|ws]&7);d2=(byte)(zuege_lr[verti[cy]|ws]>>>3&7);
          ws=32896>>>m_ws_w[cx|cy<<3];wr=m_ws[cx|cy<<3];e2=(byte)(zuege_lr[diag_r[wr]|ws]&7);f2=(byte)(zuege_lr[diag_r[wr]|ws]>>>3&7);
          ws=32896>>>m_on_w[cx|cy<<3];wr=m_on[cx|cy<<3];g2=(byte)(zuege_lr[diag_l[wr]|ws]&7);h2=(byte)(zuege_lr[diag_l[wr]|ws]>>>3&7);
          int zz=a2+c2+e2+g2-(b2+d2+f2+h2);
          set_stone(cx,cy,128);
          black+=(1+zz);white-=zz;ziehen(cx,cy,128);
        }
        if(i==0&&j==0){bmatrix[8]=bmatrix[9]=bmatrix[1]=0;}
        if(i==0&&j==7){bmatrix[57]=bmatrix[49]=bmatrix[48]=0;}
        if(i==7&&j==0){bmatrix[15]=bmatrix[14]=bmatrix[6]=0;}
        if(i==7&&j==7){bmatrix[62]=bmatrix[54]=bmatrix[55]=0;}
      }
    }
    }catch(Exception e){e.getMessage();}
    noDraw = false;
    // Placing stones during the replay does not update the open list, so occupied squares are
    // removed here; count1-- rechecks the entry that was swapped into the slot.
    if(Seq[1]!=0)
      for(byte count1=0;count1<=koz;count1++)
        if((verti[yko[count1]]&(32896>>>xko[count1]))!=0){
          xko[count1]=xko[koz];yko[count1]=yko[koz--];count1--;
        }
    // cxo/cyo are set to the last move so the cursor is drawn there.
    cxo=cx;cyo=cy;
    draw_board(g);
    draw_cursor();
    animate = anim;
  }

  /**
   * Starts an empty record with Seq[1]=0 as terminator; Seq[0] keeps who opened the game.
   */
  public void deleteSeq(int kindPl){
    Seq[0]= (byte)kindPl;
    Seq[1]= 0;
  }

  /**
   * All three commands are removed before one is added, so exactly one extra button shows. In SET
   * mode a tap only moves the cursor and SET places the stone; in the other modes a tap places the
   * stone at once.
   */
  public void buttons(int kind){
    switch(kind){
      case 0: setButton = true;
      canvas.removeCommand(setDirectly);
      canvas.removeCommand(exit);
      canvas.removeCommand(undo);
      canvas.addCommand(setDirectly);
      Adj[3]='0';break;
      case 1: setButton = false;
      canvas.removeCommand(setDirectly);
      canvas.removeCommand(exit);
      canvas.removeCommand(undo);
      canvas.addCommand(undo);
      Adj[3]='1';break;
      case 2: setButton = false;
      canvas.removeCommand(setDirectly);
      canvas.removeCommand(exit);
      canvas.removeCommand(undo);
      canvas.addCommand(exit);Adj[3]='2';break;
    }
  }

  /* paint graphics and keep them buffered */
  public static class MyCanvas extends Canvas {
    /**
     * Back reference through which all input and painting reach the game object.
     */
    private final ValvoLin_2 owner;

    public MyCanvas(ValvoLin_2 owner) {
      this.owner=owner;
      // Runs during the MIDlet's field initialization, before the MIDlet constructor body reads
      // width and height.
      owner.width=getWidth();
      owner.height=getHeight();
    }

    /**
     * Copies the buffer filled by the draw methods; nothing is drawn here directly.
     */
    public void paint(Graphics g){g.drawImage(owner.buffer,0,0,0);}

    public void sizeChanged(int w,int h){
     owner.CsizeChanged(w, h);
    }

    public void moveIt() {
      owner.moveStone();
    }

      // used for touchscreen devices
      public void pointerPressed(int x,int y){
        // A tap becomes a square by dividing by rad; example rad=30 and x=95 give column 3. Taps
        // beyond the board are ignored.
        if(owner.started) return;
        int cxx=x/owner.rad;
        int cyy=y/owner.rad;
        if(cxx<8 && cyy<8){
          owner.cx=cxx;
          owner.cy=cyy;
          if(!owner.setButton){moveIt();return;}
          if(owner.cx!=owner.cxo || owner.cy!=owner.cyo){
            owner.refresh_cursor();
          }
        }
      }

      // used for keypad 2,4,5,6,8,* or game keys
      protected void keyPressed(int keycode){
        // '*' undoes; 6/4/2/8 or the arrow actions move the cursor with wraparound (7+1 becomes
        // 0); 5 or FIRE places a stone.
        if(owner.started) return;
        int action = getGameAction(keycode);
        if(keycode == KEY_STAR){owner.undoMove();owner.refresh_cursor();return;}
        if(keycode == KEY_NUM6 || action == RIGHT) if(++owner.cx>7) owner.cx=0;
        if(keycode == KEY_NUM4 || action == LEFT) if(--owner.cx<0)owner.cx=7;
        if(keycode == KEY_NUM2 || action == UP) if(--owner.cy<0)owner.cy=7;
        if(keycode == KEY_NUM8 || action == DOWN) if(++owner.cy>7)owner.cy=0;
        if(keycode!=KEY_NUM5 && action!=FIRE){
          if(owner.cx!=owner.cxo || owner.cy!=owner.cyo){
            owner.refresh_cursor();
          }
        }else {
          moveIt();
        }
      }
    }

    /**
     * Replaces only the high nibble (edge class) and keeps the low nibble holding the mobility
     * classes.
     */
    public void edges(int j, int wert){
      edge_mob[j] &= 15;
      edge_mob[j] |= wert<<4;
    }

    // edge patterns and opening book
  public void pattern() {
    // Sets fixed edge classes for listed line patterns; when an index appears more than once, the
    // last call's value stands. The opening tables follow: oN holds names, and each line in oBl
    // (computer black), oWh (computer white) and oBo (either) is digit pairs column+1,row+1, then
    // ';' and an index into oN.
    edges(1060,6); edges(8228,6);
    edges(4148,1); edges(2092,1);
    edges(2594,6); edges(20548,6);
    edges(2658,6); edges(20550,6);
    edges(5188,6); edges(10274,6);
    edges(5190,6); edges(10338,6);
    edges(3140,6); edges(12322,6);
    edges(7760,6); edges(30730,6);
    edges(3112,6); edges(12308,6);
    edges(16576,8); edges(515,8);
    edges(16510,10); edges(638,10);
    edges(1084,6); edges(8252,6);
    edges(3698,12); edges(28750,12);
    edges(7778,12); edges(30790,12);
    edges(15938,12); edges(31810,12);
    edges(3698,12); edges(28750,12);
    edges(24668,12); edges(1594,12);
    edges(28748,12); edges(3634,12);
    edges(30788,12); edges(7714,12);
    edges(24660,11); edges(1578,11);
    edges(16500,11); edges(558,11);
    edges(28746,11); edges(3666,11);
    edges(24666,11); edges(1626,11);
    edges(16506,11); edges(606,11);
    edges(626,12); edges(16462,12);
    edges(562,10); edges(16460,10);
    edges(2120,6); edges(4114,6);
    edges(1124,6); edges(8230,6);
    edges(25604,5); edges(9760,5);
    edges(9220,5); edges(9248,5);
    edges(18440,8); edges(4624,8);
    edges(24616,10); edges(1556,10);
    edges(25604,8); edges(9760,8);
    edges(28692,10); edges(3624,10);
    edges(29186,1); edges(20032,1);
    edges(29700,8); edges(11808,8);
    edges(30730,10); edges(7760,10);
    edges(30788,12); edges(7714,12);
    edges(31810,12); edges(15938,12);
    edges(31234,12); edges(24128,12);
    edges(29190,12); edges(20064,12);
    edges(25102,12); edges(18032,12);
    edges(24128,10); edges(31234,10);
    edges(20064,10); edges(29190,10);
    edges(11872,6); edges(29702,6);
    edges(18032,10); edges(25102,10);
    edges(9840,6); edges(25614,6);
    edges(5744,6); edges(26638,6);
    edges(32259,10); edges(32448,10);
    edges(31751,10); edges(16096,10);
    edges(30735,10); edges(7920,10);
    edges(28703,6); edges(3832,6);
    edges(65088,10); edges(32514,10);
    edges(9248,5); edges(9220,5);
    edges(9760,5); edges(25604,5);
    edges(10252,4); edges(5168,4);
    edges(33469,15); edges(16829,15);
    edges(32006,8); edges(48736,8);
    edges(30990,8); edges(40560,8);
    edges(28958,8); edges(36472,8);
    edges(24894,8); edges(34428,8);
    edges(31500,8); edges(48720,8);
    edges(29468,8); edges(52792,8);
    edges(25404,8); edges(50748,8);
    edges(26424,8); edges(58908,8);
    edges(28464,8); edges(62988,8);
    edges(25404,8); edges(50748,8);
    edges(31524,8); edges(56868,8);
    edges(32034,8); edges(48708,8);
    edges(29994,8); edges(44628,8);
    edges(31014,8); edges(40548,8);
    edges(32544,8); edges(65028,8);
    edges(32528,8); edges(65032,8);
    edges(32520,8); edges(65040,8);
    edges(28436,8); edges(63016,8);
    edges(26396,8); edges(58936,8);
    edges(18236,8); edges(57916,8);
    edges(18236,8); edges(57916,8);
    edges(530,8); edges(16456,8);
    edges(1149,7); edges(8382,7);
    edges(2173,7); edges(4286,7);
    edges(4221,7); edges(2238,7);
    edges(8317,7); edges(1214,7);
    edges(16509,1); edges(702,1);
    edges(4176,1); edges(2058,1);
    edges(2088,1); edges(4116,1);
    edges(1044,1); edges(8232,1);
    edges(1076,1); edges(8236,1);
    edges(1140,5); edges(8238,5);
    edges(48769,15); edges(32129,15);
    edges(48259,15); edges(15809,15);
    edges(47239,13); edges(7649,13);
    edges(16829,15); edges(33469,15);
    edges(33149,15); edges(33214,15);
    edges(445,15); edges(32957,15);
    edges(15809,13); edges(48259,13);
    edges(445,13); edges(32957,13);
    edges(19238,10); edges(53860,10);
    edges(18194,8); edges(57928,8);
    edges(25906,8); edges(42572,8);
    edges(32958,9); edges(381,9);
    edges(17428,8); edges(8744,8);
    edges(26676,8); edges(5676,8);
    edges(26678,8); edges(5740,8);
    edges(27188,8); edges(22060,8);
    edges(26678,8); edges(5740,8);
    edges(24628,8); edges(1580,8);

    // names of the openings
    oN = new String[]{
      "Diagonal", "X-square", "Snake/Peasant", "Lysons",
      "Pyramid/Checkerboarding Peasant", "", "Heath/Tobidashi - Jumping Out", "Classic Heath",
      "Mimura Variation II", "Heath-Bat", "Iwasaki Variation", "Heath-Chimney/Mass-Turning",
      "Raccoon Dog", "Rocket", "Hamilton", "Lollipop",
      "Cow", "Chimney", "Cow Bat/Bat/Cambridge", "Bat (Piau Continuation)",
      "Melnikov/Bat (Piau Continuation)", "Bat (Kling Continuation)", "Bat (Kling Alternative)", "Rose-v-Toth",
      "Tanida", "Aircraft/Feldborg", "Sailboat", "Maruoka",
      "Landau", "Buffalo/Kenichi Variation", "Maruoka Buffalo", "Tanida Buffalo",
      "Hokuriku Buffalo", "Wing Variation", "Semi-Wing Variation", "Parallel",
      "Perpendicular", "Fishhook", "Mimura", "Shaman/Danish",
      "Inoue", "Iago", "Bhagat", "Rose",
      "Flat", "Rotating Flat", "Murakami Variation", "Rotating Flat (Kling Continuation)",
      "Rose-Birth", "Brightstein", "Rose-Birdie/Rose-Tamenori", "Rose-Tamenori-Kling",
      "Greenberg/Dawg", "Ralle", "Horse", "Ganglion/No-Cat",
      "Swallow", "No-Cat (Continuation)", "Italian", "Cat",
      "Sakaguchi", "Berner", "Bent Ganglion", "Tiger",
      "Stephenson", "No-Kung", "No-Kung (Continuation)", "Comp'Oth",
      "Scorpion", "Classic Scorpion", "New Scorpion", "Low-F.A.T.",
      "F.A.T. Draw", "F.A.T.", "No-F.A.T.", "Lighning Bolt",
      "Kung", "Leader's Tiger", "Brightwell", "Grand Central",
      "Ishii", "Mainline Tiger", "Rose-Bill", "Tamenori",
      "Nicolet", "Central Rose-Bill/Dead Draw", "20-move", "Aubrey/Tanaka",
      "Aubrey (Feldborg Continuation)"
    };
    // black lines
    oBl = new String[]{
      "3433433523534656;2", "4333343523534656;2", "343343352353465625;2", "433334352353465625;2",
      "34334335235346562536;2", "43333435235346562536;2", "3433433523534656253626;2", "4333343523534656253626;2",
      "343343352363;3", "433334352363;3", "34334335236425241513;4", "43333435236425241513;4",
      "3433433523642524151336;4", "4333343523642524151336;4", "343343352364252415163626;4", "433334352364252415163626;4",
      "34334335236425241516362646;4", "43333435236425241516362646;4", "343343352423;6", "433334352423;6",
      "34334335242325;6", "43333435242325;6", "3433433524232542;6", "4333343524232542;6",
      "343343352423254236;6", "433334352423254236;6", "34334335244232142515;7", "43333435244232142515;7",
      "3433433524423214251546;7", "4333343524423214251546;7", "343343352442321425154653;7", "433334352442321425154653;7",
      "343343352442321425234631;7", "433334352442321425234631;7", "343343352442321425234656;7", "433334352442321425234656;7",
      "34334335244232142523465636;7", "43333435244232142523465636;7", "3433433524423253;7", "4333343524423253;7",
      "3433433524423264;8", "4333343524423264;8", "343343352453;11", "433334352453;11",
      "3433433546642453;22", "4333343546642453;22", "343343354664245323;22", "433334354664245323;22",
      "343343354664655636;27", "433334354664655636;27", "34334335466465563647;27", "43333435466465563647;27",
      "3433433546646556;27", "4333343546646556;27", "3435;35", "343546;35",
      "34354633;35", "3435463356;35", "34354637;35", "3435463747;35",
      "34354653;35", "3435465336;35", "34354657;35", "3435465747;35",
      "345364354656;38", "3453643546635636;53", "345364354665;38", "34536624;62",
      "3453665665353375;76", "3453665665356475;79", "345366566535647574633643;80", "34536656653564757463364346;80",
      "3453665665356475746336434623;81", "345366566535647574633643462333;81", "34536656653564757463364346233324;81", "3453665665356475746336434623332452;81",
      "345366566535647576;79", "345366566576;87", "34536656657657;88", "345366566576573575;88",
      "34536656657663;87"
    };
    // white lines
    oWh = new String[]{
      "343332;0", "3433433522;1", "4333343522;1", "3433433523;2",
      "4333343523;2", "34334335235325;2", "43333435235325;2", "3433433523532532;2",
      "4333343523532532;2", "343343352353465624;2", "433334352353465624;2", "34334335236325;3",
      "43333435236325;3", "34334335236326;3", "43333435236326;3", "343343352364;4",
      "433334352364;4", "34334335236425;4", "43333435236425;4", "3433433523642524;4",
      "4333343523642524;4", "343343352364252415;4", "433334352364252415;4", "34334335236425241516;4",
      "43333435236425241516;4", "3433433523642524151636;4", "4333343523642524151636;4", "343343352364252415163614;4",
      "433334352364252415163614;4", "34334335236425241516362614;4", "43333435236425241516362614;4", "3433433523642524151636261413;4",
      "4333343523642524151636261413;4", "343343352364252415163626141346;4", "433334352364252415163626141346;4", "343343352364252436;4",
      "433334352364252436;4", "34334335236425243646;4", "43333435236425243646;4", "3433433523642524364614;4",
      "4333343523642524364614;4", "343343352364252446;4", "433334352364252446;4", "3433433523642524364665;4",
      "4333343523642524364665;4", "343343352442321425;7", "433334352442321425;7", "34334335244232142523;7",
      "43333435244232142523;7", "3433433524423214252346;7", "4333343524423214252346;7", "343343352442321425234615;7",
      "433334352442321425234615;7", "343343352442321425234636;7", "433334352442321425234636;7", "343343352442321446;7",
      "433334352442321446;7", "34334335244232144656;7", "43333435244232144656;7", "3433433524423214465625;7",
      "4333343524423214465625;7", "343343352442321446562515;7", "433334352442321446562515;7", "34334335244232144656251516;7",
      "43333435244232144656251516;7", "34334335244232144656251526;7", "43333435244232144656251526;7", "343343352442326446;8",
      "433334352442326446;8", "34334335244232644636;8", "43333435244232644636;8", "3433433524423264463665;8",
      "4333343524423264463665;8", "343343352442326446366556;8", "433334352442326446366556;8", "34334335244232644636655667;8",
      "43333435244232644636655667;8", "34334335244252;10", "43333435244252;10", "34334335245364;11",
      "43333435245364;11", "3433433525;12", "4333343525;12", "3433433526;13",
      "4333343526;13", "343343352636;14", "433334352636;14", "34334335263625;14",
      "43333435263625;14", "343343352653;15", "433334352653;15", "3433433536;1",
      "4333343536;1", "34334335465342;17", "43333435465342;17", "34334335465363;17",
      "43333435465363;17", "3433433546536364;17", "4333343546536364;17", "34334335466424;18",
      "43333435466424;18", "3433433546642426;19", "4333343546642426;19", "343343354664242625;19",
      "433334354664242625;19", "34334335466424262536;19", "43333435466424262536;19", "3433433546642426253623;19",
      "4333343546642426253623;19", "3433433546642426253665;20", "4333343546642426253665;20", "343343354664243625;21",
      "433334354664243625;21", "34334335466424362523;21", "43333435466424362523;21", "3433433546642436252326;21",
      "4333343546642436252326;21", "343343354664243625232653;21", "433334354664243625232653;21", "34334335466424362523265332;21",
      "43333435466424362523265332;21", "3433433546642436252326533214;21", "4333343546642436252326533214;21", "343343354664243625232653321415;21",
      "433334354664243625232653321415;21", "34334335466424362523265332141516;21", "43333435466424362523265332141516;21", "3433433546642436252326533214151642;21",
      "4333343546642436252326533214151642;21", "34334335466463;18", "43333435466463;18", "3433433546646353;18",
      "4333343546646353;18", "343343354664654225;25", "433334354664654225;25", "343343354664654274;26",
      "433334354664654274;26", "34334335466465427447;26", "43333435466465427447;26", "3433433556;1",
      "4333343556;1", "3433433566;29", "4333343566;29", "343343356652;30",
      "433334356652;30", "34334335665236;30", "43333435665236;30", "343343356653;31",
      "433334356653;31", "34334335665336;31", "43333435665336;31", "3433433566533665;31",
      "4333343566533665;31", "343343356653366564;31", "433334356653366564;31", "34334335665336656475;31",
      "43333435665336656475;31", "343356;33", "34335635;33", "343365;34",
      "34336524;34", "34336535;34", "343526;35", "343556;35",
      "34355633;35", "343566;35", "34356643;35", "345362;36",
      "345362;36", "34536236;36", "345363;36", "34536335;36",
      "345364;37", "34536435;38", "3453643536;38", "3453643546;38",
      "345364354663;39", "34536435466336;39", "34536435466343;40", "3453643546634333;41",
      "34536435466352;42", "34536435466356;43", "3453643546635633;43", "345364354663563343;43",
      "34536435466356334352;43", "3453643546635633435225;44", "345364354663563343522565;45", "34536435466356334352256523;46",
      "34536435466356334352256524;47", "3453643546635633435225652466;47", "345364354663563343522565246632;47", "34536435466356334352256524663257;47",
      "3453643546635633435225652466325742;47", "345364354663563343522565246632574237;47", "3453643546635633435226;48", "345364354663563343522665;48",
      "34536435466356334352266524;49", "3453643546635633435226652466;49", "345364354663563343522665246675;49", "34536435466356334352266524667547;49",
      "34536435466356334352266524667576;49", "34536435466356334352266575;50", "3453643546635633435226657566;51", "3453643546635633435242;52",
      "3453643556;54", "3453655643;58", "3453655664;59", "345365566435;60",
      "34536556643546;60", "3453655664354636;60", "345365566435463667;60", "34536556643546366763;60",
      "34536556643546366775;61", "3453655664354636677576;61", "34536656653533;64", "345366566535332446;66",
      "34536656653533244636;66", "3453665665353324463625;66", "34536656653533244636251626;66", "3453665665353324463625162637;66",
      "3453665665353336;67", "345366566535333643;68", "34536656653533364342;68", "3453665665353336434232;69",
      "3453665665353336434252;70", "345366566535333643425223;71", "34536656653533364342522331;71", "3453665665353336434252233132;71",
      "345366566535333643425223313224;71", "34536656653533364342522331322413;72", "3453665665353336434252233132241315;72", "345366566535333643425223313224131525;72",
      "34536656653533364342522331322413152516;72", "3453665665353336434252233132241315251614;72", "345366566535333643425223313224131525161412;72", "34536656653533364342522331322413152516141264;73",
      "3453665665353336434252233132241315251614126475;73", "3453665665353336434252233132241315251626;74", "345366566535333646;75", "34536656653543;77",
      "34536656653546;78", "345366566535647574;80", "34536656653564757463;80", "3453665665356475746336;80",
      "345366566535647574633643462333245226;81", "345366566535647574633684;80", "3453665665765735;88"
    };
    // lines for both colours
    oBo = new String[]{
      "3433;0", "343343;1", "433334;1", "34334335;1",
      "43333435;1", "343343352353;2", "433334352353;2", "34334335235346;2",
      "43333435235346;2", "3433433523534636;2", "4333343523534636;2", "343343352353463625;2",
      "433334352353463625;2", "34334335235346362524;2", "43333435235346362524;2", "3433433523534636252437;2",
      "4333343523534636252437;2", "3433433523534636252456;2", "4333343523534636252456;2", "343343352353463625245647;2",
      "433334352353463625245647;2", "34334335235346362524564764;2", "43333435235346362524564764;2", "34334335236324;3",
      "43333435236324;3", "34334335236364;3", "43333435236364;3", "3433433523642524151346;4",
      "4333343523642524151346;4", "3433433524;6", "4333343524;6", "343343352442;7",
      "433334352442;7", "34334335244232;7", "43333435244232;7", "3433433524423214;7",
      "4333343524423214;7", "34334335244246;9", "43333435244246;9", "3433433524424623;9",
      "4333343524424623;9", "3433433546;16", "4333343546;16", "343343354653;17",
      "433334354653;17", "343343354664;18", "433334354664;18", "3433433546642436;21",
      "4333343546642436;21", "34334335466465;23", "43333435466465;23", "3433433546646542;24",
      "4333343546646542;24", "343343354664655666;28", "433334354664655666;28", "343343356665;32",
      "433334356665;32", "343536;35", "3435465343;35", "3453;36",
      "345365;55", "34536524;55", "3453652463;56", "345365246364;57",
      "34536524636433;57", "34536524636452;57", "3453652463645256;57", "345365246364525675;57",
      "34536524636452567566;57", "3453652463645256756646;57", "345365246364525675664636;57", "34536524636473;57",
      "34536556;58", "345366;62", "34536656;63", "3453665665;63",
      "345366566535;64", "3453665665353324;65", "345366566535332446362516;66", "34536656653564;79",
      "34536656653564757463364346233324522632;81", "3453665665356476;82", "345366566535647667;82", "34536656653564766743;83",
      "3453665665356476674363;83", "34536656653564766746;84", "3453665665356476674657;84", "345366566535647667465763;84",
      "34536656653564766775;85", "3453665665356476677546;86", "345366566535647667754643;86", "34536656653564766775464363;86",
      "3453665665356476677546436325;86", "3453665665356476677546436333;86", "345366566535647667754643633384;86", "34536656653564766775464363338485;86",
      "3453665665356476677546436333848574;86", "345366566535647667754643633384857483;86", "34536656653564766775464363338485748352;86", "3453665665356476677546436333848574835251;86",
      "3453665665356476677546436333848574835262;86", "345366566535647667754643633384857483526242;86", "345366566576573586;88"
    };
}

// converts the move string op[0] into Seq
public void op2Seq(){
  // Turns each character of op[0] into one Seq entry, '-' into 9, and stops after writing a 0
  // terminator. Example "3424--" gives 3,4,2,4,9,9,0 from Seq[1] on.
  int count = 1;
  byte value = 0;
  String h = "";
  //for Seq
  while(count < 257){
    value = 0;
    if(op[0].length() >= count) h = op[0].substring(count-1, count);
    if(h.startsWith("-")) value = 9;
    if(value == 0)if(h.length()>0) value = (byte)Integer.parseInt(h);
    Seq[count] = value;
    h = ""; count++;
    if(value==0) break;
  }
}

// writes settings and moves
public void writeRecord(boolean all){
 // Record layout: bytes 0-4 are the Adj characters, byte 5 is kind, and the following bytes are
 // the move digits, 262 bytes in all.
 byte[] rec = new byte[260+2]; // settings + Seq
 
try {
  try {
    // The store is deleted and created again so that it holds just the one record written below;
    // when no store exists, the exception is caught.
    rs = RecordStore.openRecordStore("ValvoLinINI", false);
    rs.closeRecordStore();
    RecordStore.deleteRecordStore("ValvoLinINI");
  } catch (Exception e) {e.getMessage();}

   rs=RecordStore.openRecordStore("ValvoLinINI", true);

   rec[0]= (byte)Adj[0];
   rec[1]= (byte)Adj[1];
   rec[2]= (byte)Adj[2];
   rec[3]= (byte)Adj[3];
   rec[4]= (byte)Adj[4];
   // all=true rebuilds the moves from op[0] like op2Seq but fills the remaining bytes with 0;
   // otherwise the current Seq is copied.
   if(all){ // Save Seq
    int count = 1;
    byte value = 0;
    String h = "";
    rec[5]= Seq[0];
    //for Seq
    while(count < 257){
      value = 0;
      if(op[0].length() >= count) h = op[0].substring(count-1, count);
      if(h.startsWith("-")) value = 9;
      if(value == 0)if(h.length()>0) value = (byte)Integer.parseInt(h);
      rec[count+5] = value;
      h = ""; count++;
    }
   }else{
    for(int count=0; count<Seq.length;count++) rec[count+5] = Seq[count];
   }
   rs.addRecord(rec, 0, rec.length);
   rs.closeRecordStore();

  } catch (Exception e) {e.getMessage();try{rs.closeRecordStore();}catch(Exception ex2){ex2.getMessage();}
  }
}

// reads settings and moves
public void readRecords() {
 // Reads record ID 1 back into Adj and Seq; when the store does not exist, the open throws, the
 // exception is caught and the defaults remain.
 try {
   rs=RecordStore.openRecordStore("ValvoLinINI", false);
   if(rs!=null)
   {
     byte[] recData = new byte[rs.getRecordSize(1)];
     rs.getRecord(1, recData, 0);
     Adj[0]= (char)recData[0];
     Adj[1]= (char)recData[1];
     Adj[2]= (char)recData[2];
     Adj[3]= (char)recData[3];
     Adj[4]= (char)recData[4];
     for(int count=0; count<Seq.length;count++) Seq[count]= recData[count+5];
     rs.closeRecordStore();
   }
 } catch (Exception e){
   e.getMessage();
   try{rs.closeRecordStore();}catch(Exception ex2){ex2.getMessage();}
 }
}


  /**
   * Saves the settings together with the moves of the running game so the game can be replayed at
   * the next start.
   */
  public void destroyApp(boolean unconditional){
    writeRecord(true);
    this.notifyDestroyed();
  }

  protected void startApp()
          throws MIDletStateChangeException {
    display = Display.getDisplay(this);
    display.setCurrent(canvas);
    // Redraws from scratch at the stored canvas size.
    CsizeChanged(width, height);
  }

  protected void pauseApp(){
    this.notifyPaused();
  }

  /**
   * Resets board and texts, then builds the shuffled book strings for this game. Only on the first
   * call (maxLen still 0) does it also fill allOp and set maxLen.
   */
  public void new_board(boolean AI){
    clear_board();
    if(AI) moveSeq="AI (black) started:\n"; // text of moves
    else moveSeq="Player (black) started:\n";
    op[0]= ""; op[1]= ""; op[2]= ""; op[3]= "";
    opName="";
    allOpBL= "#"; allOpWH= "#"; allOpBO= "#"; // reset of openings
    int count, rnd;
    boolean flag;
    if(maxLen>0) flag=false; else flag=true;
    String oNew[] = new String[oBl.length];
    //black lines
    for(count = 0; count<oBl.length; count++) oNew[count] = oBl[count];
    int merke = oBl.length-1;
    // Random selection without replacement: a random remaining entry is appended and the last
    // remaining entry fills its slot, so each line appears once in random order.
    for(count = 0; count<oBl.length; count++){
      rnd = getRandom(merke+1);
      // Only lines with more than seven characters before the ';' go into the playable book; allOp
      // keeps every line for naming.
      if(oNew[rnd].lastIndexOf(';') > 7)  allOpBL+= oNew[rnd] + "#";
      if(flag){
        allOp += oNew[rnd] + "#";
        if(oNew[rnd].length() > maxLen) maxLen = oNew[rnd].length();
      }
      oNew[rnd] = oNew[merke--];
    }
    // white lines
    oNew = new String[oWh.length];
    for(count = 0; count<oWh.length; count++) oNew[count] = oWh[count];
    merke = oWh.length-1;
    for(count = 0; count<oWh.length; count++){
      rnd = getRandom(merke+1);
      if(oNew[rnd].lastIndexOf(';') > 7) allOpWH+= oNew[rnd] + "#";
      if(flag){
        allOp += oNew[rnd] + "#";
        if(oNew[rnd].length() > maxLen) maxLen = oNew[rnd].length();
      }
      oNew[rnd] = oNew[merke--];
    }
    // lines for both colours
    oNew = new String[oBo.length];
    for(count = 0; count<oBo.length; count++) oNew[count] = oBo[count];
    merke = oBo.length-1;
    for(count = 0; count<oBo.length; count++){
      rnd = getRandom(merke+1);
      if(oNew[rnd].lastIndexOf(';') > 7) allOpBO+= oNew[rnd] + "#";
      if(flag){
        allOp += oNew[rnd] + "#";
        if(oNew[rnd].length() > maxLen) maxLen = oNew[rnd].length();
      }
      oNew[rnd] = oNew[merke--];
    }
    // Reduces the longest line length by 2 to give the cap used by compi and test_opening.
    if(flag) maxLen -=2;
    draw_board(g);
}

  /**
   * Main menu handler; the list index selects the action, and items that open another screen
   * return without showing the canvas.
   */
  public void commandAction(Command c, Displayable d){
    if(started) return;
    if(c==backCommand){display.setCurrent(canvas);return;
    }else {
      switch(menu.getSelectedIndex()){
      case 0: kind=0;deleteSeq(0);new_board(false); draw_cursor();break;
      case 1: kind=1;deleteSeq(1);new_board(true);
      // The computer's first move uses level 0 and no blink; the saved level is restored
      // afterwards.
      zufall=(byte)getRandom(3); savedLevel=stufe;stufe=0;
      drawFirst = false;
      play_AI(); drawFirst = true;
      stufe=savedLevel;refresh_cursor();
      break;
      case 2: undoMove();break;
      case 3: display.setCurrent(level);return;
      case 4: display.setCurrent(opening);return;
      case 5: display.setCurrent(animationForm);return;
      case 6: display.setCurrent(moves);return;
      case 7: display.setCurrent(touch);return;
      case 8: textSeq.set(0, new StringItem(null, moveSeq + opName));
      display.setCurrent(textSeq);return;
      case 9: display.setCurrent(infoForm);return;
      case 10: aboutAlert.setTimeout(Alert.FOREVER);display.setCurrent(aboutAlert, menu);return;
      case 11: destroyApp(true);return;
      }
      display.setCurrent(canvas);
    }
  }

  /* refresh view of gameboard with new cursor position */
  public void refresh_cursor() {
      // Restores the old cursor square with its marker, then draws the cursor at cx/cy.
      draw_stone(cxo, cyo, 0);
      single_move(cxo, cyo);
      cxo=cx; cyo=cy;
      single_move(cxo, cyo);
      draw_cursor();
      canvas.repaint();
  }


  /**
   * Records a pass; the transformed strings grow only while within maxLen, matching test_opening.
   */
  public void noMove(){
    moveSeq+= "-- ";
    op[0]+="--";
    if(op[1].length()+2 <= maxLen){
      op[1]+="--";op[2]+="--";op[3]+="--";
    }
  }

  /* compi lays down a stone after player move */
  public void play_AI(){
    // The computer keeps moving while the player has no legal move and the computer still has one;
    // each player pass is recorded.
    while(true)
    {
      compi();
      show_moves((byte)64);show_moves(bit);
      canvas.repaint();
      canvas.serviceRepaints();
      if(zugb==0 && zugw!=0){
          delay(500);
          noMove();
      }
      else break;
    }
  }

  /**
   * Appends the move at cx/cy to the text and the move strings, and names the opening when one of
   * the four views equals a complete book line.
   */
  public void test_opening(){
    try {
      moveSeq+= strLR[cx] + strTD[cy] + " ";

      op[0]+= strTD[cx] + strTD[cy];
      // Beyond maxLen no book line can match, so the transformed strings stop growing.
      if(op[1].length()+2 > maxLen) return;
      op[1]+= strTD[cy] + strTD[cx];
      op[2]+= strTD[7-cx] + strTD[7-cy];
      op[3]+= strTD[7-cy] + strTD[7-cx];

      for(int num=0; num<4; num++){
        pos = allOp.indexOf("#"+op[num]+";");
        if(pos<0){
          continue;
        }else{
          pos= allOp.indexOf(";", pos+1);
          // The index after ';' has one or two digits; a following '#' becomes a space and is
          // trimmed away, so ";7#" gives 7.
          pos = Integer.parseInt(allOp.substring(pos+1, pos+3).replace('#', ' ').trim());
          opName = (char)10 + oN[pos] + " Opening";
          return;
       }
      }
    }catch(Exception e){ e.getMessage();}
  }

  // the move of player will be tested and the graphics updated
  public void moveStone(){
    // Tries to play the player's stone at the cursor. A legal move is flipped and recorded, then
    // the computer replies or passes, and the game ends when neither side can move; an illegal
    // choice only moves the cursor.
    int zz=0;
    if(get_info(cx,cy)==0){
      ws=32896>>>cy;a2=(byte)(zuege_lr[hori[cx]|ws]&7);b2=(byte)(zuege_lr[hori[cx]|ws]>>>3&7);
      ws=32896>>>cx;c2=(byte)(zuege_lr[verti[cy]|ws]&7);d2=(byte)(zuege_lr[verti[cy]|ws]>>>3&7);
      ws=32896>>>m_ws_w[cx|cy<<3];wr=m_ws[cx|cy<<3];e2=(byte)(zuege_lr[diag_r[wr]|ws]&7);f2=(byte)(zuege_lr[diag_r[wr]|ws]>>>3&7);
      ws=32896>>>m_on_w[cx|cy<<3];wr=m_on[cx|cy<<3];g2=(byte)(zuege_lr[diag_l[wr]|ws]&7);h2=(byte)(zuege_lr[diag_l[wr]|ws]>>>3&7);
      zz=a2+c2+e2+g2-(b2+d2+f2+h2);
      // zz>0 means at least one stone flips, the only condition for a legal move.
      if(zz>0){
        show_moves((byte)0);
        draw_stone(cxo,cyo,0);
        set_stone(cx,cy, 128);
        test_opening();
        draw_stone(cx,cy,0);
        black+=(1+zz);white-=zz;ziehen(cx,cy,128);
        if(cx==0&&cy==0){bmatrix[8]=bmatrix[9]=bmatrix[1]=0;}
        if(cx==0&&cy==7){bmatrix[57]=bmatrix[49]=bmatrix[48]=0;}
        if(cx==7&&cy==0){bmatrix[15]=bmatrix[14]=bmatrix[6]=0;}
        if(cx==7&&cy==7){bmatrix[62]=bmatrix[54]=bmatrix[55]=0;}
        for(int count2=0;count2<=koz;count2++){
          if(xko[count2]==cx && yko[count2]==cy){
            xko[count2]=xko[koz];yko[count2]=yko[koz];
            koz--;
            break;
          }
        }
        write_text();
        zufall=(byte)getRandom(3);
        canvas.repaint(); // first stone of player should be shown now
        canvas.serviceRepaints();

        // Counts the computer's moves into zugw to decide between a reply and a pass.
        show_moves((byte)64);
        if(zugw!=0){
          play_AI(); // needed, when pc has some moves
          g.setColor(0, 0, 0);
          j3=(rad<<3)-1;
          if (scr){
            g.drawLine(j3, 0, j3, j3);
          }else{
            g.drawLine(0, j3, j3,j3);
          }
        }else{
          show_moves(bit);
          // The computer passes while the player still has moves, so the player moves again.
          if(zugw==0 && zugb!=0){
            delay(500);
            noMove();
            refresh_cursor(); // show player that he is next
            return;
          }
          else noMove(); // only for move sequence text
        }
        // With no moves left for either side, the final counts decide the result shown in the
        // alert.
        if(zugw==0 && zugb==0){
          if(white==black){
            messageAlert = new Alert("Notice", "Game over...\nIt was a draw!\n" +
                    white + " : " + black, null, AlertType.INFO);
            moveSeq+= "\nIt was a draw ("+ white + " : "+black+ ")!";
          }
          else{
            if(kind==0){if(black<white)resultText= "You (black) lost"; else resultText= "You (black) won";
            }else {if(white<black)resultText= "You (white) won"; else resultText= "You (white) lost";}
            messageAlert = new Alert("Notice", "Game over...\n"+resultText+ "!\n" +
                    black + " : " + white, null, AlertType.INFO);
            moveSeq+= "\n"+ resultText + " ("+ black + " : "+ white+ ")!";
          }
          delay(500);
          messageAlert.setTimeout(Alert.FOREVER);
          display.setCurrent(messageAlert, canvas);
          messageAlert= null;
        }
        refresh_cursor(); // show player that he is next
        return;
      }
    }
    if(zz==0)if(cx!=cxo || cy!=cyo) refresh_cursor();
  }


  /**
   * Removes the last four digits of op[0], that is the last two moves including passes, and
   * replays the rest; with fewer than four digits nothing changes.
   */
  public void undoMove(){
    int calc = op[0].length();
    if(calc>=4){
     op[0] = op[0].substring(0, calc-4);
     op2Seq();
     showOldMoves(false);
    }
  }

  // recalculates geometry and redraws the board
  public void CsizeChanged(int w, int h){
    // Layout: in portrait the board takes the width, limited so the text line fits below; in
    // landscape it takes the height, limited so the two-digit panel fits right. Example 240x320:
    // max=240, rad=30, text below.
    width=w;height=h;
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    fhsize= g.getFont().getHeight();
    fwsize= g.getFont().charWidth('0') << 1;
    if(w<=h){
      max=w;
      if(max>h-fhsize)max=h-fhsize;
      scr=false;
    }else {
      max=h;
      if(max>w-fwsize-4)max=w-fwsize-4;
      scr=true;
    }
    rad=max>>3;
    if(fhsize>5) fhsize-=2;
    // While the constructor is still running only the sizes are updated; the buffer is created
    // later.
    if(started) return;

    buffer=Image.createImage(w,h);
    g= buffer.getGraphics();
    draw_board(g); // there is no repaint
    refresh_cursor();
  }

  /**
   * Builds the off-screen buffer, layout, menus and listeners, loads the saved settings, shows a
   * loading screen, builds the tables, replays the saved game and only then allows input.
   */
  public ValvoLin_2(){
    display = Display.getDisplay(this);
    display.setCurrent(canvas);
    buffer=Image.createImage(width,height);
    g= buffer.getGraphics();
    Image img = null;
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
    fhsize= g.getFont().getHeight();
    fwsize= g.getFont().charWidth('0') << 1;
    if(width<=height){
      max=width;
      if(max>height-fhsize)max=height-fhsize;
      scr=false;
    }else {
      max=height;
      if(max>width-fwsize-4)max=width-fwsize-4;
      scr=true;
    }
    rad=max>>3;
    if(fhsize>5) fhsize-=2;

    stufe=0;kind=0;narrowing=0;
    animate=true;zuganzeige=true;
    menu=new List("Menu", List.IMPLICIT);
    menu.append("New Player - AI", null);
    menu.append("New AI - Player", null);
    menu.append("Undo Move", null);
    menu.append("Level", null);
    menu.append("Play Opening Book", null);
    menu.append("Animation", null);
    menu.append("Valid Moves", null);
    menu.append("Extra Button", null);
    menu.append("Last Sequence", null);
    menu.append("Info", null);
    menu.append("About", null);
    menu.append("Exit Game", null);
    menu.addCommand(backCommand);
    menu.setCommandListener(this);
    level=new List("Level", List.EXCLUSIVE);
    level.append("Weak", null);
    level.append("Moderate", null);
    level.append("Normal", null);
    level.append("Good", null);
    level.append("Strong", null);
    level.append("Hard", null);
    level.addCommand(backCommand);
    level.setCommandListener(new CommandListener(){
      public void commandAction(Command c, Displayable d){
        // A new level is saved at once; reselecting the same level just returns to the menu.
        if(stufe!=level.getSelectedIndex()){
          stufe=(byte)level.getSelectedIndex();
          messageAlert = new Alert("Info", "New level: "+level.getString(stufe), null, AlertType.INFO);
          messageAlert.setTimeout(Alert.FOREVER);
          display.setCurrent(messageAlert, menu);
          messageAlert= null;
          Adj[0]=strLevels[stufe];
          writeRecord(false);
        }else display.setCurrent(menu);
      }
    });
    moves=new List("Valid Moves", List.EXCLUSIVE);
    moves.append("On", null);
    moves.append("Off", null);
    moves.addCommand(backCommand);
    moves.setCommandListener(new CommandListener(){
      public void commandAction(Command c, Displayable d){
        if(moves.getSelectedIndex() == 0)zuganzeige=true; else zuganzeige=false;
        show_moves(bit); draw_cursor();
        display.setCurrent(menu);
        if(zuganzeige) Adj[1]='0'; else Adj[1]='1';
        writeRecord(false);
      }
    });
    opening=new List("Play Opening Book", List.EXCLUSIVE);
    opening.append("On", null);
    opening.append("Off", null);
    opening.addCommand(backCommand);
    opening.setCommandListener(new CommandListener(){
      public void commandAction(Command c, Displayable d){
        if(opening.getSelectedIndex() == 0) openingb=true; else openingb=false;
        display.setCurrent(menu);
        if(openingb) Adj[4]='0'; else Adj[4]='1';
        writeRecord(false);
      }
    });
    infoForm.append(new StringItem(null, "Turn stones in vertical, horizontal and diagonal"+
            " direction by surrounding your opponent. At the end of the game, no further move is possible"+
            ", the player with most own stones on board wins!\n"+
            "Use 2,4,6,8 or joystick to move the cursor, press 5 or fire (sometimes on Nokia phones the 'green phone key')"+
            " to place your stone - or directly use touchscreen (try menu 'Extra Button'). Hit '*' or the menu 'Undo Move' to cancel a move." +
            " Enable 'Play Opening Book'" +
            " for better and quicker opening moves with more randomness at the beginning." +
            " To get information about the actual game choose the 'Last Sequence' menu.\nHope you enjoy playing and good luck!"));
    infoForm.addCommand(backCommand);
    infoForm.setCommandListener(new CommandListener(){
      public void commandAction(Command c, Displayable d){
        display.setCurrent(menu);
      }
    });

    menuCommand = new Command("Menu",Command.SCREEN,1);
    canvas.addCommand(menuCommand);

    setDirectly = new Command("SET", Command.EXIT,1);
    undo = new Command("UNDO", Command.EXIT,1);
    exit = new Command("EXIT", Command.EXIT,1);
    touch=new List("Extra Button", List.EXCLUSIVE);
    touch.append("SET", null);
    touch.append("UNDO", null);
    touch.append("EXIT", null);
    touch.addCommand(backCommand);
    touch.setCommandListener(new CommandListener(){
      public void commandAction(Command c, Displayable d){
        buttons(touch.getSelectedIndex());
        display.setCurrent(menu);
        writeRecord(false);
      }
    });
    canvas.setCommandListener(new CommandListener(){
      public void commandAction(Command c, Displayable d){
        if(started) return;
        if(c==setDirectly)moveStone();
        if(c==undo){undoMove();refresh_cursor();}
        if(c==exit)destroyApp(true);
        if(c==menuCommand)mainMenu();
      }
    });

    try{img = Image.createImage("/ValvoLin/MM.png");
    aboutAlert.setImage(img);
    aboutAlert = new Alert("About", aboutT, img, AlertType.INFO);}catch(Exception e){e.getMessage();}


    textSeq.append(new StringItem(null, ""));
    textSeq.addCommand(backCommand);
    textSeq.setCommandListener(new CommandListener(){
      public void commandAction(Command c, Displayable d){
        if(started) return;
        display.setCurrent(menu);
      }
    });

    // Default empty game, which readRecords may replace with the saved one.
    deleteSeq(0);
    readRecords();
    // load Adjustments
    int ini = Integer.parseInt(String.valueOf(Adj[0]));
    level.setSelectedIndex(ini, true);

    ini = Integer.parseInt(String.valueOf(Adj[1]));
    moves.setSelectedIndex(ini, true);

    animValue = Integer.parseInt(String.valueOf(Adj[2]));
    if(animValue>0)animate=true; else animate=false;
    // Frame delay is four times the gauge value in ms, e.g. 2 gives 8 ms; value 0 turns animation
    // off.
    animSpeed = animValue<<2;
    animationForm=new Form("Animation");
    animG =new Gauge("Speed", true, 9, animValue);
    animationForm.append(animG);
    animationForm.setItemStateListener(new ItemStateListener() {
     public void itemStateChanged(Item item) {
      animValue = animG.getValue();
     }
    });
    animationForm.addCommand(backCommand);
    animationForm.setCommandListener(new CommandListener(){
      public void commandAction(Command c, Displayable d){
        if(animValue==0)animate=false;else animate=true;
        animSpeed = animValue<<2;
        display.setCurrent(menu);
        Adj[2]= animS[animValue].charAt(0);
        writeRecord(false);
      }
    });

    ini = Integer.parseInt(String.valueOf(Adj[4]));
    opening.setSelectedIndex(ini, true);

    if(moves.getSelectedIndex() == 0) zuganzeige=true; else zuganzeige=false;
    if(opening.getSelectedIndex() == 0) openingb=true; else openingb=false;

    ini = Integer.parseInt(String.valueOf(Adj[3]));
    touch.setSelectedIndex(ini, true);
    buttons(touch.getSelectedIndex());
    stufe=(byte)level.getSelectedIndex();
    // A level outside 0..5 resets the settings to fixed defaults.
    if(stufe<0 || stufe >5 )
    {
       stufe=3;zuganzeige=true;
       animate=false;animValue=0; animSpeed=0;
       openingb=true;
    }
    g.setColor(255, 255, 0);
    g.fillRect(0,0,width,height); int calc=4;
    if(img!=null){ // background loading image
      if(img.getWidth()+8<max && img.getHeight()+24<max){
        g.drawImage(img,4,4,0);
        calc=8+img.getHeight();
      }
    }
    g.setColor(0,0,0);
    g.drawString("Loading...", 4, calc, g.TOP | g.LEFT);
    canvas.repaint();
    // Table building takes a while, so the loading text is painted first.
    init_things();
    showOldMoves(true); //generate board, etc.
    // Input handlers and CsizeChanged act only from here on.
    started = false; // game can be handled
    CsizeChanged(width, height); // first drawing
    canvas.repaint();
  }

}
