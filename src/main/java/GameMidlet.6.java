/*
 * Runs the board logic for a ball-and-bubble game on a 26 by 20 cell grid stored in cellTypes,
 * where each piece takes two side-by-side cells. A tracing pass compares a ray from origin to end
 * against edges and keeps the nearest hit in bestDistance and bestKind. tryFireAt then resolves
 * what the ball hits by removing, converting or re-angling pieces. Removals pass through
 * updateCell, which keeps the color counts, score, combo multiplier, bonusLevel and drop queue in
 * step. Effects are drawn through allocateSprite, allocateMarker and markDirty.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet
  extends MIDlet
  implements Runnable
{
  private static GameCanvas canvas;
  private static boolean paused;
  private static boolean soundOn2;
  private static int cursorX;
  private static int cursorY;
  private static int frameCount;
  private static int buttonWidth;
  private static int dialogWidth;
  private static int lives2;
  private static boolean finished;
  private static int bonusTimer2;
  private static int cursorX2;
  private static int combo2;
  private static int lives3;
  private static int bubbleTotal;
  private static boolean cheatEnabled;
  static int[][][] collisionMap;
  private static int[][][] hitMap;
  private static int[] ballTypes;
  private static int[] ballAngles;
  private static int[] ballSpeeds;
  private static int spareCount;
  private static int[] colorPalette;
  private static int[] enemyIds;
  public static int difficulty;
  private static Sprite2 currentLevel;
  private static char[][] cellNames;
  private static String statusText;
  /**
   * Cell types indexed by row * 26 + column: -1 is empty, -2 marks the right half of a piece whose
   * type sits in the cell to its left, and 0 to 5 are the plain colors.
   */
  private static byte[] cellTypes;
  /**
   * Per-cell bit flags, read as color masks, burst choices and pair links depending on the cell
   * type.
   */
  private static short[] cellFlags;
  private static int gameMode;
  private static int baseScore;
  private static int idleTimer;
  private static int boardWidth;
  private static int flashTimer;
  private static int aimLock;
  private static int dropTimer;
  /**
   * Index of the type 24 cell that is currently held, or -1; isCellSolid treats this one cell as
   * passable.
   */
  private static int heldCell;
  private static int checksum;
  private static boolean dirtyTop;
  private static int[] colorCounts;
  private static int drawIndex;
  private static int activeCount;
  private static int[] angleTable;
  private static int[] ballKinds;
  private static int[] activeFlags;
  /**
   * Up to ten cell indexes of type 25 pieces waiting to drop; dropCount is how many are in use.
   */
  private static int[] dropQueue;
  private static int dropCount;
  /**
   * The traced ray runs from (originX, originY) to (endX, endY), and minX..maxX and minY..maxY
   * bound where edges are tested.
   */
  private static int originX;
  private static int originY;
  private static int endX;
  private static int endY;
  private static int minX;
  private static int maxX;
  private static int minY;
  private static int maxY;
  /**
   * Squared distance of the nearest edge hit so far; a hit is recorded only if it is strictly
   * closer.
   */
  private static int bestDistance;
  /**
   * Kind code of the nearest recorded hit; once it is 3, no later hit replaces it.
   */
  private static int bestKind;
  private static boolean animating;
  private static int comboMultiplier;
  private static int hintCount;
  private static int bonusLevel;
  private static Sprite boardCursor;
  private static Sprite[] bullets;
  private static Sprite[] enemies;
  private static Sprite[] bubbleViews;

  /**
   * Tests the ray against the vertical line x = paramInt2 between paramInt3 and paramInt4. dx is
   * pulled one step toward zero and dy is scaled from it. Example: origin (10,10), end (20,15), x
   * = 16 gives dx 5, dy 5*5/10 = 2, y 12 and distance 29.
   */
  private static boolean trackHorizontalHit(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i;
    // A ray with no x movement can never cross a vertical line, and this also keeps the division
    // below from dividing by zero.
    if ((endX == originX) || (paramInt2 < minX) || (paramInt2 > maxX)) {
      return false;
    }
    int j;
    if ((j = paramInt2 - originX) > 0) {
      j--;
    }
    if (j < 0) {
      j++;
    }
    int k = j * (endY - originY) / (endX - originX);
    if ((originY + k < paramInt3) || (originY + k > paramInt4) || ((i = j * j + k * k) >= bestDistance) || (bestKind == 3)) {
      return false;
    }
    bestDistance = i;
    bestKind = paramInt1;
    return true;
  }

  /**
   * The same test with the axes swapped: it checks crossing the horizontal line y = paramInt2
   * between x bounds paramInt3 and paramInt4.
   */
  private static boolean trackVerticalHit(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i;
    if ((endY == originY) || (paramInt2 < minY) || (paramInt2 > maxY)) {
      return false;
    }
    int j;
    if ((j = paramInt2 - originY) > 0) {
      j--;
    }
    if (j < 0) {
      j++;
    }
    int k = j * (endX - originX) / (endY - originY);
    if ((originX + k < paramInt3) || (originX + k > paramInt4) || ((i = k * k + j * j) >= bestDistance) || (bestKind == 3)) {
      return false;
    }
    bestDistance = i;
    bestKind = paramInt1;
    return true;
  }

  /**
   * Traces the ray against the top edge and both side edges of the launcher, widened by 2 units on
   * each side. Kinds 5 and 7 are used when paramInt is the launcher's own row, and 6 and 8
   * otherwise.
   */
  private static void markLauncherEdges(int paramInt)
  {
    trackVerticalHit(paramInt == boardCursor.y ? 5 : 6, paramInt - 2, boardCursor.x - boardWidth / 2 - 2, boardCursor.x + boardWidth / 2 - 1 + 2);

    trackHorizontalHit(paramInt == boardCursor.y ? 7 : 8, boardCursor.x - boardWidth / 2 - 2, paramInt - 2, paramInt + 6);

    trackHorizontalHit(paramInt == boardCursor.y ? 7 : 8, boardCursor.x + boardWidth / 2 - 1 + 2, paramInt - 2, paramInt + 6);
  }

  private static void addScore(int paramInt)
  {
    // Every score change is scaled by the current combo multiplier, including the negative change
    // in tryFireAt.
    baseScore += paramInt * comboMultiplier;
    dirtyTop = true;
  }

  private static void highlightCell(int paramInt)
  {
    // Turns the cell index into pixel units, 4 per cell, and passes a 10 by 6 region that covers
    // the 8 by 4 piece.
    markDirty(paramInt % 26 << 2, paramInt / 26 << 2, 10, 6);
  }

  private static void showCellEffect(int paramInt1, int paramInt2)
  {
    // Clamps the effect position to row 8 or lower and to columns 3 to 21. For example, cell 30
    // (column 4, row 1) becomes row 8, which is cell 212.
    int i = paramInt1 % 26;
    int j = paramInt1 / 26;
    j = Math.max(8, j);
    i = Math.max(3, Math.min(i, 21));
    paramInt1 = j * 26 + i;
    allocateSprite(paramInt1, paramInt2, -1);
  }

  /**
   * Sets a cell to type paramInt2, or removes its piece when paramInt2 is -1. It scores removals
   * and keeps colorCounts, bonusLevel and bubbleViews consistent. It can recurse when a color runs
   * out.
   */
  private static void updateCell(int paramInt1, int paramInt2)
  {
    int i;
    // -2 marks the second cell of a two-cell piece; step back to its first cell
    if ((i = cellTypes[paramInt1]) == -2) {
      i = cellTypes[(--paramInt1)];
    }
    if (paramInt2 == -1) {
      switch (i)
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
        // When the last piece of color c is removed, every piece of type c + 7 is removed too.
        if (--colorCounts[i] == 0) {
          for (int k = 0; k < 520; k++) {
            if (cellTypes[k] == i + 7) {
              int m = k;
              updateCell(k, -1);
            }
          }
        }
        if (gameMode == 4) {
          addScore(20);
        }
        else
        {
          int j = "\007\000\000\001\005\003".charAt(i);
          if ((gameMode == 1) && (activeCount == 2)) {
            j <<= 1;
          }
          addScore(j); }
        break;
      case 6: 
        addScore(30);
        break;
      case 14: 
        addScore(100);
        break;
      case 15: 
      case 16: 
      case 17: 
      case 18: 
        addScore(40);
        break;
      case 20: 
        addScore(50);
        break;
      case 7: case 8: case 9: case 10: case 11: case 12: case 13: case 19: case 21: case 22: case 23: case 24: default: 
        break;
      }
      // Every removal counts toward the combo thresholds, even removals that score nothing.
      hintCount += 1;
    }
    queueCheck:
    {
      // Type 25 pieces are not cleared here. They are queued once each, up to ten, and the timer
      // starts only when the queue was empty.
      if (i == 25) {
        int k = paramInt1;
        if (dropCount == 0) {
          dropTimer = 250;
        }
        if (dropCount < 10) {
          for (int m = 0; m < dropCount; m++) {
            if (dropQueue[m] == k) {
              break queueCheck;
            }
          }
          dropQueue[dropCount] = k;
          dropCount += 1;
        }
      }
      else if (i != -1) {
        if (isCellBlocking(paramInt1)) {
          bonusLevel -= 1;
        }
        i = -1;
        // Both halves of the piece are cleared together, so paramInt1 must be the left cell.
        cellTypes[paramInt1] = (cellTypes[(paramInt1 + 1)] = -1);
        for (int k = 0; k < 30; k++)
          if (getItemSlot(k) == paramInt1) {
            bubbleViews[k].release();
          }
      }
    }
    if (paramInt2 != -1) {
      cellTypes[paramInt1] = (byte)paramInt2;
      cellTypes[(paramInt1 + 1)] = -2;
      // bonusLevel rises only when a blocking piece is placed on an empty cell. If the cell still
      // holds a queued type 25 piece, i is still 25 and nothing is added.
      if ((i == -1) && (isCellBlocking(paramInt1))) {
        bonusLevel += 1;
      }
      int m = paramInt2 + 120;
      if (collisionMap[4][m].length > 1) {
        allocateSprite(paramInt1, m, m);
      }
    }
    highlightCell(paramInt1);
    // While animating, removals still count up but the multiplier is not raised.
    if (animating) {
      return;
    }
    int j = comboMultiplier;
    // The multiplier rises only when the count lands exactly on 6, 12 or 18, reaching at most 4.
    switch (hintCount) {
    case 6: 
      comboMultiplier = 2;
      break;
    case 12: 
      comboMultiplier = 3;
      break;
    case 18: 
      comboMultiplier = 4;
    }
    if (comboMultiplier > j)
    {
      // Shows effect frame 285, 286 or 287 for a multiplier of 2, 3 or 4.
      showCellEffect(paramInt1, 285 + comboMultiplier - 2);

      if (!cheatEnabled) {
        cheatEnabled = true;
        idleTimer = 7;
      } else {
        setMessage(1644101964, 0);
      }
    }
  }

  private static boolean isCellSolid(int paramInt)
  {
    int i;
    if ((i = cellTypes[paramInt]) == -2) {
      i = cellTypes[(--paramInt)];
    }
    switch (i)
    {
    case -1: 
    case 30: 
      return false;
    case 24: 
      if (paramInt == heldCell) return false;
      return true;
    }
    return true;
  }

  /**
   * Swaps types 21 and 30 for every cell whose flag number selects a set bit in paramInt. The loop
   * only moves forward, so a cell that was just swapped is not swapped back in the same pass.
   */
  private static void applyColorMask(int paramInt)
  {
    for (int i = 0; i < 520; i++) {
      switch (cellTypes[i])
      {
      case 21: 
        if ((paramInt & 1 << cellFlags[i]) != 0) {
          updateCell(i, 30);
        }
        break;
      case 30: 
        if ((paramInt & 1 << cellFlags[i]) != 0) {
          updateCell(i, 21);
        }
        break;
      }
    }
  }

  private static void clearCellAt(int paramInt1, int paramInt2)
  {
    int i = paramInt1;
    updateCell(paramInt1, -1);

    // The marker is placed at the piece centre in pixels: column * 4 + 4 and row * 4 + 2.
    markCellsAround((paramInt1 % 26 << 2) + 4, (paramInt1 / 26 << 2) + 2, 2);
  }

  private static void markCellsAround(int paramInt1, int paramInt2, int paramInt3)
  {
    allocateMarker(paramInt1, paramInt2, 103, paramInt3);
  }

  /**
   * Visits a diamond of cells around a pixel point, with one extra column on the right to cover
   * two-cell pieces. For radius 1 it visits columns 0..1 in the row above, -1..2 in the same row
   * and 0..1 in the row below.
   */
  private static void forEachCellInRadius(int paramInt1, int paramInt2, int paramInt3)
  {
    int i = (paramInt1 - 2) / 4;
    int j = paramInt2 / 4;
    for (int k = -paramInt3; k <= paramInt3; k++) {
      int m;
      for (int n = -(m = paramInt3 - Math.abs(k)); n <= m + 1; n++) {
        int i1 = i + n;
        int i2 = j + k;
        if ((i1 < 0) || (i1 >= 26) || (i2 < 0) || (i2 >= 20)) continue;
        int i3 = i2 * 26 + i1;
        if (cellTypes[i3] == -2) i3--;
        int i4;
        switch (i4 = cellTypes[i3])
        {
        case 20: 
          clearCellAt(i3, 2);
          break;
        case 22: 
          // After applying its color mask, a type 22 cell falls through to the usual rule, which
          // removes it only if it is blocking.
          applyColorMask(cellFlags[i3]);
        case 0: case 1: case 2: case 3: case 4: case 5: 
        case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 14: case 15: case 16: case 17: case 18: case 19: case 21: case 23: case 24: case 25: default: 
          if (!isCellBlocking(i3)) break;
          int i5 = i3;
          updateCell(i3, -1);
          break;
        case 13: 
          fireCellBurst(i3);
          int i6 = i3;
          updateCell(i3, -1);
        }
      }
    }
  }

  /**
   * Removes a piece and the pieces around it. If paramBoolean is set, the colored neighbours are
   * first retyped to 25 so that updateCell queues them to drop instead of clearing them.
   */
  private static void dropBubbleAt(int paramInt, boolean paramBoolean)
  {
    if (!isCellBlocking(paramInt)) {
      bonusLevel += 1;
    }
    // Retyping the cell to 20 makes updateCell score it as type 20 and really clear it, even if it
    // was a queued type 25.
    cellTypes[paramInt] = 20;
    int i = paramInt;
    updateCell(i, -1);
    for (int j = 0; j < 6; j++) {
      // The six neighbours are the two cells above, the two below, the cell to the left and the
      // cell to the right of the two-cell piece. Rows for j = 0..3 are -1, -1, +1, +1 with columns
      // 0, 1, 0, 1. j = 4 and 5 give columns -1 and +2.
      int k = paramInt / 26 + (j < 4 ? (j & 0x2) - 1 : 0);
      int m;
      if (((m = paramInt % 26 + (j < 4 ? j & 0x1 : j * 3 - 13)) < 0) || (m >= 26) || (k < 0) || (k >= 20)) {
        continue;
      }
      boolean bool = false;
      int n;
      if ((n = cellTypes[(k = k * 26 + m)]) == -2) {
        n = cellTypes[(--k)];
      }
      if ((n >= 0) && (n <= 5)) {
        bool = true;
      }
      if (n == 13) {
        fireCellBurst(k);
        bool = true;
      }
      int i1;
      if (bool) {
        if (paramBoolean) {
          cellTypes[k] = 25;
        }
        i1 = k;
        updateCell(k, -1);
      }
    }
    allocateMarker((paramInt % 26 << 2) + 4, (paramInt / 26 << 2) + 2, 105, 2);
  }

  /**
   * Chooses one set bit of the cell's low 16 flag bits at random and shows a score label for that
   * bit index. Flags of 0 or all ones give no label.
   */
  private static void fireCellBurst(int paramInt)
  {
    int i = cellFlags[paramInt] & 0xFFFF;
    int j;
    if ((i != 0) && (i != 65535)) {
      j = 0;
      for (int k = i; k > 0; k >>= 1) {
        j += (k & 0x1);
      }
      // pick one of the set bits at random
      int k = randomBelow(j) + 1;
      // Scans upward to the k-th set bit. With flags 1010 in binary and k = 2, j stops at 3.
      j = -1;
      while (k > 0)
      {
        do
        {
          j++;
        } while ((i & 1 << j) == 0);
        k--;
      }
    }
    else
    {
      j = -1;
    }
    if (j != -1) {
      allocateScoreLabel(paramInt, j);
    }
  }

  /**
   * Exactly 270 is nudged by one degree either way unless the aim condition holds. Two rounds of
   * clamping to 20..340 and turning by 180 then keep the angle away from 0 and 180. Examples: 10
   * becomes 20, 170 becomes 160, and 190 becomes 200.
   */
  private static int normalizeAngle(int paramInt)
  {
    if (paramInt == 270) {
      if ((aimLock == -1) || (checksum != 1644101998)) {
        paramInt += (randomBelow(2) << 1) - 1;
      }
    }
    for (int k = 0; k < 2; k++) {
      int j;
      paramInt = ((j = Math.min(Math.max(20, paramInt), 340)) + 180) % 360;
    }
    return paramInt;
  }

  private static void setLaunchAngle(int paramInt1, int paramInt2)
  {
    // Only regular pieces store an angle; any other piece has its active flag set to -1.
    if (isRegularPiece(paramInt1)) {
      angleTable[paramInt1] = normalizeAngle(paramInt2);
    } else
      activeFlags[paramInt1] = -1;
  }

  /**
   * Restores the held pair cell to plain type 24 with frame 144, so it blocks again.
   */
  private static void clearHeldMarker()
  {
    if (heldCell != -1) {
      cellTypes[heldCell] = 24;
      for (int i = 0; i < 30; i++)
        if (getItemSlot(i) == heldCell) {
          Sprite localSprite = bubbleViews[i];

          localSprite.setFrames(144, 144);
        }
      heldCell = -1;
    }
  }

  /**
   * Handles a ball paramInt1 striking cell paramInt3 at angle paramInt2. It returns true when a
   * new angle is applied, or when a piercing ball cleared the cell and moves on with bestDistance
   * reset to 0. It returns false when the angle is -1.
   */
  private static boolean tryFireAt(int paramInt1, int paramInt2, int paramInt3)
  {
    if (cellTypes[paramInt3] == -2) {
      paramInt3--;
    }
    int i = cellTypes[paramInt3];
    int j = 0;
    int k = 0;
    int kind;
    boolean bool1;
    // Ball kinds 2 and 13 pierce. Kind 2 can also set j, the bounce flag, which forces the angle
    // to be applied even after a clear.
    if ((bool1 = (kind = ballKinds[paramInt1]) == 2 ? true : false)) {
      k = 1;
    }
    boolean bool2;
    if ((bool2 = kind == 13 ? true : false)) {
      k = 1;
    }
    // Kind 1 balls change nothing unless the target is a type 24 pair cell.
    if ((kind != 1) || (i == 24)) {
      // m is the effect frame, by default 3 + 2 * type. Frame 107 is used when the hit has no
      // effect, and -1 means no effect is shown.
      int m = 3 + (i << 1);
      switch (i)
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
        // Color balls are kinds 3 to 8, and they clear only their own color (kind - 3).
        if ((kind >= 3) && (kind <= 8) && (kind - 3 != i)) {
          m = 107;
        }
        else {
          if ((gameMode != 4) && ((i == 0) || (i == 4))) {
            drawIndex = (activeFlags[paramInt1] = 384);
          }
          updateCell(paramInt3, -1);
        }
        break;
      case 6: 
        updateCell(paramInt3, -1);
        if ((bool1) || (bool2)) {
          m = 7;
          j = bool1 ? 1 : 0;
        } else {
          // A non-piercing ball leaves the type 6 piece as a type 2 piece and costs 20 points
          // after the removal's 30.
          updateCell(paramInt3, 2);
          addScore(-20);
        }
        break;
      case 7: 
      case 8: 
      case 9: 
      case 10: 
      case 11: 
      case 12: 
        // Recolors the ball to type - 4, so type 7 + c gives ball kind 3 + c, which matches color
        // c above.
        if (isRegularPiece(paramInt1)) setPieceType(paramInt1, i + 3 - 7);
        break;
      case 13: 
        fireCellBurst(paramInt3);
        updateCell(paramInt3, -1);
        break;
      case 14: 
        if (k == 0) {
          m = 107;
          break;
        }
        updateCell(paramInt3, -1);
        j = bool1 ? 1 : 0;
        break;
      case 25: 
        dropBubbleAt(paramInt3, true);
        break;
      case 23: 
        // Completion is read before the removal. 100 percent sets multiplier 4, 75 or more sets 3,
        // and 50 or more sets 2.
        int n = getCompletionPercent();
        int i1 = paramInt3;
        updateCell(paramInt3, -1);
        addScore(500);
        if (n == 100) {
          comboMultiplier = 4;
          showCellEffect(paramInt3, 284);
        } else if (n >= 50) {
          comboMultiplier = (n >= 75 ? 3 : 2);
          showCellEffect(paramInt3, 285 + comboMultiplier - 2);
        }
        m = 292;
        break;
      case 22: 
        short s;
        if (((s = cellFlags[paramInt3]) & 0x100) != 0) {
          updateCell(paramInt3, -1);
        }
        applyColorMask(cellFlags[paramInt3]);
        break;
      case 20: 
        clearCellAt(paramInt3, 2);
        break;
      case 21: 
        m = 107;
        break;
      case 15: 
      {
        // A directional piece is cleared when the recorded edge kind matches its direction, or
        // when the ball pierces. Kind 2 bounces only off a side that does not match.
        boolean aligned = (bestKind == 9) || (bestKind == 10);
        if ((!aligned) && (k == 0)) { m = 107; break; }
        updateCell(paramInt3, -1);
        j = ((bool1) && (!aligned) ? 1 : 0);
        break;
      }
      case 16: 
      {
        boolean aligned = (bestKind == 11) || (bestKind == 12);
        if ((!aligned) && (k == 0)) { m = 107; break; }
        updateCell(paramInt3, -1);
        j = ((bool1) && (!aligned) ? 1 : 0);
        break;
      }
      case 17: 
      {
        boolean aligned = (bestKind == 13) || (bestKind == 9) || (bestKind == 11);
        if ((!aligned) && (k == 0)) { m = 107; break; }
        updateCell(paramInt3, -1);
        j = ((bool1) && (!aligned) ? 1 : 0);
        break;
      }
      case 18: 
      {
        boolean aligned = (bestKind == 14) || (bestKind == 10) || (bestKind == 12);
        if ((!aligned) && (k == 0)) { m = 107; break; }
        updateCell(paramInt3, -1);
        j = ((bool1) && (!aligned) ? 1 : 0);
        break;
      }
      case 24: 
        if (isRegularPiece(paramInt1)) {
          clearHeldMarker();
          // find the cell that pairs with this one
          int i2 = cellFlags[paramInt3] >> 4;
          int i3 = -1;
          for (int i4 = 0; i4 < 520; i4++) {
            if ((cellTypes[i4] == 24) && ((cellFlags[i4] & 0xF) == i2)) {
              i3 = i4;
              break;
            }
          }
          if (i3 != -1) {
            flashTimer = 5000;
            heldCell = i3;
            for (int i4 = 0; i4 < 30; i4++)
              if (getItemSlot(i4) == i3) {
                bubbleViews[i4].setFrames(289, 289);
              }
            enemies[paramInt1].x = ((i3 % 26 << 2) + 4);

            enemies[paramInt1].y = ((i3 / 26 << 2) + 2);

            paramInt2 = (359 + angleTable[paramInt1] + (randomBelow(2) << 1)) % 360;

            bestDistance = 0;
          }
          break;
        }
        // A ball that is not a regular piece neither moves nor gets a new angle here.
        paramInt2 = -1;
        m = -1;
        break;
      default: 
        break;
      }
      if ((k == 0) && (m != -1)) {
        allocateSprite(paramInt3, m, -1);
      }
    }

    // Ending with bestDistance 0 is reserved for a piercing ball that emptied the cell without
    // bouncing.
    if ((k == 0) || (cellTypes[paramInt3] != -1) || (j != 0)) {
      if (paramInt2 != -1) { setLaunchAngle(paramInt1, paramInt2); return true; }
      return false;
    }
    bestDistance = 0;
    return true;
  }

}
