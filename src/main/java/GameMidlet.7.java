import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {

    private static GameCanvas canvas;
    private static Displayable display;
    private static boolean paused;
    private static boolean running;
    private static boolean loaded;
    private static int screenWidth;
    private static int screenHeight;
    private static int offsetX;
    private static int offsetY;
    private static boolean menuActive;
    private static int menuSelection;
    private static int menuScroll;
    private static int menuSize;
    private static boolean dialogActive;
    private static int dialogSelection;
    private static int dialogScroll;
    private static int dialogSize;
    private static boolean textActive;
    private static int textLine;
    private static int textLineCount;
    private static boolean listActive;
    private static int listPosition;
    private static int listLimit;
    private static byte[][] framesData;
    static short[][][] frameOffsets;
    static int[][][] frameRects;
    private static int[][][] frameBoxes;
    private static int[] ballTypes;
    private static int combo3;
    private static int[] ballAngles;
    private static int[] ballSpeeds;
    private static int ballCount;
    private static int activeBalls;
    public static int difficulty;
    private static int animPhase;
    private static Sprite2 currentLevel;
    private static Sprite2 hudSprite;
    private static int gameState;
    private static int headerHeight;
    private static String message;
    private static byte[] cellTypes;
    private static short[] cellFlags;
    private static int colorScheme;
    private static int[] spawnWeights;
    private static int[] weightThresholds;
    private static int[] spawnColumns;
    private static int[] menuIcons;
    private static int[] itemCosts;
    private static int accelTime;
    private static int decelTime;
    private static int elapsedMillis;
    private static int lastDropTime;
    private static int nextFlashTime;
    private static int nextHudTime;
    private static int ceilingShrink;
    private static int gameMode;
    private static int currentStage;
    private static int lives;
    private static boolean bonusEnabled;
    private static int idleTimer;
    private static int levelFlags;
    private static int pieceX;
    private static int pieceY;
    private static int cycleCount;
    private static int boardWidth;
    private static int boardWidth2;
    private static boolean hasBoss;
    private static int deadlineMillis;
    private static int scrollTarget;
    private static int dirtyIndex;
    private static int freezeCount;
    private static int aimDirection;
    private static int fallSpeed;
    private static int angleLimit;
    private static int bubbleRows;
    private static int clipHeight;
    private static boolean dirtyBottom;
    private static boolean dirtyMid;
    private static int ballSpeed;
    private static int activeCount;
    private static int[] ballVelX;
    private static int[] ballVelY;
    private static int[] angleTable;
    private static int[] ballKinds;
    private static int[] ballFlags;
    private static int[] effectKinds;
    private static int phase;
    private static int phaseCounter;
    private static int lastHitIndex;
    private static int orientX;
    private static int orientY;
    private static int bestX;
    private static int bestY;
    private static int bestMinX;
    private static int bestMaxX;
    private static int bestMinY;
    private static int bestMaxY;
    private static int bestDistance;
    private static int bestType;
    private static boolean animating;
    private static int paddleHitPending;
    private static int paddleHitTimer;
    private static int bonusTime;
    private static int[] flashSlots;
    private static Sprite paddle;
    private static Sprite secondPaddle;
    private static Sprite paddleOverlay;
    private static Sprite secondPaddleOverlay;
    private static Sprite[] balls;
    private static Sprite[] bonusEffects;
    private static Sprite leftGun;
    private static Sprite rightGun;
    private static Sprite floorSprite;
    private static Sprite ball;
    private static Sprite hud;
    private static boolean needsRedraw;
    private static boolean demoMode;
    private static int demoTimeLimit;
    private static int demoElapsed;
    private static int bonusValue;
    private static int demoCounter;
    private static boolean debugMode;
    private static int keysPressed;
    private static int keysHeld;

    private static void applyBallPhysics(int index, int speed) {
        int step = speed * ballFlags[index] / 256;
        if (gameMode == 4) {
            int types = 100 - getCompletionPercent();
            int milOpt = 0;
            if (types >= 75) milOpt = 4;
            else if (types >= 50) milOpt = 3;
            else if (types >= 25) milOpt = 2;
            else if (types >= 10) milOpt = 1;
            step += step * milOpt / 8;
        }
        if (elapsedMillis < deadlineMillis && isRegularPiece(index)) {
            step = step * 3 / 4;
        }
        ballVelX[index] += (step * fixedSin(angleTable[index] + 90)) >> 10;
        ballVelY[index] += (step * fixedSin(angleTable[index])) >> 10;

        int velXdiv = ballVelX[index];
        int dx = velXdiv / 256;
        int velYdiv = ballVelY[index];
        int dy = velYdiv / 256;
        int velSqrt = dx * dx + dy * dy;
        orientX = balls[index].x;
        orientY = balls[index].y;
        bestX = orientX + dx;
        bestY = orientY + dy;
        bestMinX = Math.min(orientX, bestX);
        bestMaxX = Math.max(orientX, bestX);
        bestMinY = Math.min(orientY, bestY);
        bestMaxY = Math.max(orientY, bestY);
        bestDistance = Integer.MAX_VALUE;
        bestType = 0;
        int bestFrame = -1;

        trackVerticalHit(1, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
        if (isRegularPiece(index)) {
            if (fallSpeed > 0) {
                trackVerticalHit(2, clipHeight - 2 - 2, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }
            trackVerticalHit(3, clipHeight + 2, Integer.MIN_VALUE, Integer.MAX_VALUE);
            trackHorizontalHit(4, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
            trackHorizontalHit(4, 102, Integer.MIN_VALUE, Integer.MAX_VALUE);
            if (angleTable[index] < 180) {
                markLauncherEdges(paddle.y);
                if (hasBoss) {
                    markLauncherEdges(secondPaddle.y);
                }
            }
        }

        // Scan the grid cells covered by this step for the nearest edge hit.
        int cellSize = 4;
        int leftCol = Math.max(0, (bestMinX - 2) / 4);
        int rightCol = Math.min(25, (bestMaxX + 2) / 4);
        int topRow = Math.max(0, (bestMinY - 2) / 4);
        int bottomRow = Math.min(19, (bestMaxY + 2) / 4);
        if (dx != 0) {
            int edge = (dx < 0) ? 14 : 13;
            for (int col = leftCol; col <= rightCol; col++) {
                int xStart = (col << 2) - 2;
                if (edge == 14) {
                    xStart += 7;
                }
                for (int row = topRow; row <= bottomRow; row++) {
                    if (isCellSolid(row * 26 + col)) {
                        int yTop = row << 2;
                        if (row == topRow || !isCellSolid((row - 1) * 26 + col)) {
                            yTop -= 2;
                        }
                        int yBottom = (row << 2) + cellSize - 1;
                        if (row == bottomRow || !isCellSolid((row + 1) * 26 + col)) {
                            yBottom += 2;
                        }
                        if (trackHorizontalHit(edge, xStart, yTop, yBottom)) {
                            bestFrame = row * 26 + col;
                        }
                    }
                }
            }
        }
        if (dy != 0) {
            int edge = (dy < 0) ? 11 : 9;
            for (int row = topRow; row <= bottomRow; row++) {
                int xStart = (row << 2) - 2;
                if (edge == 11) {
                    xStart += 7;
                }
                for (int col = leftCol; col <= rightCol; col++) {
                    if (isCellSolid(row * 26 + col)) {
                        int xLeft = col << 2;
                        if (col == leftCol || !isCellSolid(row * 26 + col - 1)) {
                            xLeft -= 2;
                        }
                        int xRight = (col << 2) + cellSize - 1;
                        if (col == rightCol || !isCellSolid(row * 26 + col + 1)) {
                            xRight += 2;
                        }
                        if (trackVerticalHit(edge
                                + (cellTypes[row * 26 + col] == -2 ? 1 : 0),
                                xStart, xLeft, xRight)) {
                            bestFrame = row * 26 + col;
                        }
                    }
                }
            }
        }
        boolean bounced = false;

        if (bestType != 0) {
            bounced = true;
            switch (bestType) {
                case 1:
                    if (gameMode == 4) {
                        if (elapsedMillis >= lastDropTime + 10000
                                && isRegularPiece(index)
                                && bonusTime > 0 && bonusTime <= spawnWeights.length) {
                            if (randomBelow(100) < spawnWeights[bonusTime - 1]) {
                                int spawnIdx;
                                for (spawnIdx = 5; currentStage < weightThresholds[spawnIdx - 1]; spawnIdx--)
                                    ;
                                allocateScoreLabel(randomBelow(26) << 1,
                                        spawnColumns[randomBelow(spawnIdx)]);
                                lastDropTime = elapsedMillis;
                            }
                        }
                    } else if (ceilingShrink != 0 && boardWidth == 24) {
                        updateSelection(20);
                    }
                    setLaunchAngle(index, (360 - angleTable[index]) % 360);
                    break;
                case 2:
                    fallSpeed--;
                    setLaunchAngle(index, (360 - angleTable[index]) % 360);
                    if (fallSpeed == 1) {
                        floorSprite.setAnimation(101, 95);
                    } else {
                        floorSprite.setAnimation(97, -1);
                        ball.setAnimation(110, 110);
                    }
                    break;
                case 3:
                    balls[index].remove();
                    bounced = false;
                    break;
                case 4:
                    setLaunchAngle(index, (540 - angleTable[index]) % 360);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    if (!animating) {
                        paddleHitPending = 1;
                        paddleHitTimer = 0;
                    }

                    updateCursors(
                            ((bestType == 5 || bestType == 7) ? 0 : 1), 68, 66,
                            -1);
                    setLaunchAngle(index, computeAim(bestType, index));
                    ballFlags[index] = ballSpeed;
                    switch (ballKinds[index]) {
                        case 1:
                            setPieceType(index, (colorScheme == 0 ? 0
                                    : 3 + colorScheme - 1));
                            break;
                        case 10:
                            setPieceType(index, 9);
                            break;
                    }
                    if (phase == 3 || (levelFlags & 8) != 0) {
                        boolean allSet = true;
                        for (int other = 0; other < activeCount; other++) {
                            if (ballFlags[other] == 0) {
                                allSet = false;
                            }
                        }

                        if (allSet) {
                            ballFlags[index] = 0;
                            requestRedraw();
                            setMessage(1644101998, 2147483647);
                        }
                    }
                    if (gameMode == 3 && ++pieceX == "".charAt(pieceY)) {
                        if (pieceX > 1) {
                            pieceY++;
                        }
                        pieceX = 0;
                        for (int cell = 0; cell < 26; cell += 2) {
                            if (cellTypes[cell + 494] != -1)
                                bonusTime--;
                        }
                        // Shift every row of the grid down by one.
                        for (int cell = 519; cell >= 26; cell--) {
                            switch (cellTypes[cell - 26]) {
                                case -2:
                                    cellTypes[cell] = -2;
                                    break;
                                case -1:
                                    cellTypes[cell] = -1;
                                    break;
                                default:
                                    cellTypes[cell] = (byte) ""
                                            .charAt((cell / 26 / 4)
                                            % "".length());
                                    break;
                            }
                        }
                        if ((cycleCount / 4) % 2 == 0) {
                            for (int cell = 0; cell < 26; cell++) {
                                cellTypes[cell] = -1;
                            }
                        } else {
                            for (int cell = 0; cell < 26; cell += 2) {
                                cellTypes[cell] = (byte) "".charAt(0);
                                cellTypes[cell + 1] = -2;
                                bonusTime++;
                            }
                        }
                        cycleCount++;
                        resetDirty();
                    }
                    if (gameMode != 4 && bonusTime == 0) {
                        updateSelection(0);
                        loadLayout();
                        if (demoMode && bonusValue != 0
                                && ++demoCounter >= bonusValue) {
                            startLevelTransition();
                        }
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    bounced = tryFireAt(index,
                            (359 - angleTable[index] + (randomBelow(2) << 1))
                                    % 360,
                            bestFrame);
                    break;
                case 13:
                case 14:
                    bounced = tryFireAt(index,
                            (539 - angleTable[index] + (randomBelow(2) << 1))
                                    % 360,
                            bestFrame);
                    break;
            }
        }
        if (bounced) {
            if (velSqrt > 0) {
                balls[index].x += (dx * bestDistance) / velSqrt;
                balls[index].y += (dy * bestDistance) / velSqrt;
            }
            ballVelX[index] = 0;
            ballVelY[index] = 0;

            if (bestType != 3 && ballFlags[index] != 0) {
                updatePieceSprite(index, (ballFlags[index] > 0 ? 2 : 3));
            }
        } else {
            balls[index].x += dx;
            balls[index].y += dy;
            ballVelX[index] -= dx << 8;
            ballVelY[index] -= dy << 8;
        }
    }

    private static void beginRound(int phaseId, int duration) {
        resetState();
        phase = phaseId;
        freezeCount = duration;
        phaseCounter = 0;
        for (int i = 0; i < activeCount; i++) {
            if (isRegularPiece(i) && ballFlags[i] == 0 && phase != 3) {
                setLaunchAngle(i, computeAim(5, i));
                ballFlags[i] = ballSpeed;
            }
        }
    }

    private static void resetState() {
        if (paddleOverlay.nextAnimation != -1) {
            paddleOverlay.remove();
        }
        if (secondPaddleOverlay.nextAnimation != -1) {
            secondPaddleOverlay.remove();
        }
        if (phase == 8 || phase == 9) {
            setAllRegularTypes(colorScheme == 0 ? 0
                    : 3 + colorScheme - 1);
        }
        phase = -1;
    }

    private static void showDialog(int phaseId, int frame) {
        aimDirection = (phase != phaseId || phaseId != 2 ? 0 : -1);
        beginRound(phaseId, -1);
        leftGun.setAnimation(frame + 271 - 269, frame);
        leftGun.y = paddle.y + 8;
        rightGun.setAnimation(frame + 271 - 269, frame);
        rightGun.y = paddle.y + 8;
        positionButtons(paddle.x);
    }

    private static void advanceMode() {
        if (fallSpeed < 2) {
            fallSpeed++;
            floorSprite.setAnimation(fallSpeed == 1 ? 95 : 99, fallSpeed == 1 ? 95 : 99);
            ball.setAnimation(111, 111);
        }
    }

    private static void handleMenuAction(int item) {
        setMessage(menuIcons[item], 0);
        addScore(item == 12 ? 500 : 100);
        switch (item) {
            case 0:
                switch (boardWidth) {
                    case 20:
                        updateSelection(24);
                        break;
                    case 24:
                        updateSelection(28);
                        break;
                }
                break;
            case 1:
                switch (boardWidth) {
                    case 24:
                        updateSelection(20);
                        break;
                    case 28:
                        updateSelection(24);
                        break;
                }
                break;
            case 2:
                showDialog(2, 269);
                break;
            case 3:
                beginRound(3, -1);
                if (hasBoss) {
                    secondPaddleOverlay.setAnimation(282, 282);
                } else {
                    paddleOverlay.setAnimation(282, 282);
                }
                break;
            case 4:
                hasBoss = true;
                updateCursors(1, 108, 66, -1);
                break;
            case 5:
                if (activeCount > 0) {
                    int start, candidate;
                    start = candidate = randomBelow(activeCount);
                    while (!isRegularPiece(candidate)) {
                        candidate = (candidate + 1) % activeCount;
                        if (candidate == start) {
                            candidate = -1;
                            break;
                        }
                    }
                    if (candidate != -1) {
                        for (int i = 0; i < 2; i++) {
                            addPiece(balls[candidate].x, balls[candidate].y,
                                    225 + i * 90, ballKinds[candidate],
                                    ballFlags[candidate]);
                        }
                    }
                }
                break;
            case 6:
                deadlineMillis = elapsedMillis + 30000;
                break;
            case 7:
                setAllRegularTypes(2);
                break;
            case 8:
                beginRound(8, -1);
                setAllRegularTypes(9);
                break;
            case 9:
                beginRound(9, 20000);
                setAllRegularTypes(11);
                paddleOverlay.setAnimation(281, 281);
                break;
            case 10:
                advanceMode();
                break;
            case 11:
                lives++;
                dirtyMid = true;
                break;
            case 12:
                bonusEnabled = true;
                break;
            case 13:
                scrollTarget = elapsedMillis + 20000;
                break;
            case 14:
                showDialog(14, 275);
                break;
            case 15:
                addScore(500);
                break;
        }
    }

    private static void animateSelector(int target, int frame) {
        if (elapsedMillis - angleLimit >= 500) {
            if (aimDirection != 1) {
                addPiece(leftGun.x, leftGun.y, 270, target, 384);
                leftGun.setAnimation(frame + 273 - 269, frame);
            }
            if (aimDirection != 0) {
                addPiece(rightGun.x, rightGun.y, 270, target, 384);
                rightGun.setAnimation(frame + 273 - 269, frame);
            }
            if (aimDirection != -1 && target == 12) {
                aimDirection = 1 - aimDirection;
            }
            angleLimit = elapsedMillis;
        }
    }

    private static boolean hasRemainingTargets() {
        for (int i = 0; i < activeCount; i++) {
            if (isRegularPiece(i) && ballKinds[i] != 1) {
                return true;
            }
        }
        return false;
    }

    private static void requestRedraw() {
        dirtyIndex = -1;
        dirtyBottom = true;
    }

    private static void setPaddlePosition(int x) {
        Sprite cursorRef = paddle;
        Sprite boardRef = secondPaddle;
        Sprite aimRef = paddleOverlay;
        Sprite bonusRef = secondPaddleOverlay;
        int clamped = Math.max(boardWidth2 / 2,
                Math.min(x, 103 - boardWidth2 / 2));
        bonusRef.x = clamped;
        aimRef.x = clamped;
        boardRef.x = clamped;
        cursorRef.x = clamped;
    }

    private static void updateGame(int delta) {
        elapsedMillis += delta;
        if (demoMode && demoTimeLimit != 0 && (demoElapsed += delta) > demoTimeLimit) {
            startLevelTransition();
        }
        boolean hasEffect = false;
        for (int effect = 0; effect < 5; effect++) {
            if (bonusEffects[effect].isActive()) {
                switch (effectKinds[effect]) {
                    case 11:
                    case 12:
                    case 15:
                        hasEffect = true;
                        break;
                }
            }
        }
        if (gameMode == 4
                && ((bonusTime == 0 && !hasEffect)
                || ((debugMode) && ((keysPressed & 1024) != 0)))) {
            idleTimer = 10;
            return;
        }
        if (demoMode && bonusValue != 0 && gameMode != 4
                && debugMode) {
            if ((keysPressed & 1024) != 0 && ++demoCounter > bonusValue) {
                startLevelTransition();
            }
        }
        if (debugMode && (keysPressed & 512) != 0) {
            for (int cell = 0; cell < 520; cell++) {
                if (cellTypes[cell] == 13 && cellFlags[cell] == 4096) {
                    fireCellBurst(cell);
                    updateCell(cell, -1);
                }
            }
        }
        if (debugMode && (keysPressed & 1048576) != 0) {
            lastHitIndex = ++lastHitIndex % (itemCosts.length - 1);
            setTextPair(null, loadCharArray(itemCosts[lastHitIndex]), 1);
        }
        if (!hasRemainingTargets() && gameMode != 4 && (keysPressed & 16) != 0) {
            boolean fromRight = paddle.x > 52;
            int paddleX = paddle.x;
            int lastRow = -1;
            for (int cell = 519; cell >= 0; cell--) {
                if (cellTypes[cell] != -1) {
                    lastRow = cell / 26;
                    break;
                }
            }
            int spawnY = (lastRow + 1 << 2) + 2;
            int spawnX;
            if (fromRight) {
                spawnX = Math.max(2, paddleX - (secondPaddle.y - spawnY) / 2);
            } else {
                spawnX = Math.min(101, paddleX + (secondPaddle.y - spawnY) / 2);
            }
            addPiece(spawnX, spawnY, fromRight ? 64 : 116, 0, ballSpeed);
            needsRedraw = true;
            if (gameMode == 1) {
                addPiece(spawnX, spawnY + (paddle.y - secondPaddle.y), fromRight ? 64 : 116, 0,
                        ballSpeed);
            }
            requestRedraw();
        }
        int step = Math.min(100, delta);
        if (((keysHeld | keysPressed) & 96) == 64 && paddle.x > boardWidth2 / 2) {
            if (bubbleRows > 0) {
                bubbleRows = 0;
            }
            bubbleRows = Math.max(-208, bubbleRows - step * 208 / accelTime);
        } else if (((keysHeld | keysPressed) & 96) == 32
                && paddle.x < 103 - boardWidth2 / 2) {
            if (bubbleRows < 0) {
                bubbleRows = 0;
            }
            bubbleRows = Math.min(bubbleRows + step * 208 / accelTime, 208);
        } else if (bubbleRows > 0) {
            bubbleRows = Math.max(0, bubbleRows - step * 208 / decelTime);
        } else {
            bubbleRows = Math.min(0, bubbleRows + step * 208 / decelTime);
        }
        setPaddlePosition(paddle.x + bubbleRows * step / 1000);
        if (phase != -1) {
            switch (phase) {
                case 2:
                    animateSelector(12, 269);
                    break;
                case 8:
                    if ((keysPressed & 16) != 0) {
                        for (int piece = 0; piece < activeCount; piece++) {
                            if (ballKinds[piece] == 9) {
                                markCellsAround(balls[piece].x,
                                        balls[piece].y, 3);
                                setPieceType(piece, 10);
                            }
                        }
                        if (++phaseCounter == 5) {
                            resetState();
                        }
                    }
                    break;
                case 9:
                    if (freezeCount <= 4000
                            && paddleOverlay.animation != 291) {
                        paddleOverlay.setAnimation(291, 291);
                    }
                    if ((keysPressed & 16) != 0) {
                        for (int piece = 0; piece < activeCount; piece++) {
                            int dxA = paddle.x - balls[piece].x;
                            int dyA = paddle.y
                                    - (balls[piece].y + 2);
                            int dist;
                            int aim;
                            if ((dist = integerSqrt(dxA * dxA + dyA * dyA)) > 0
                                    && (aim = arcTableLookup(1024 * dxA / dist)) > 0
                                    && aim < 180) {
                                setLaunchAngle(piece, aim);
                            }
                        }
                    }
                    break;
                case 14:
                    if ((keysPressed & 16) != 0) {
                        animateSelector(13, 275);
                        resetState();
                    }
                    break;
            }
            if (freezeCount >= 0
                    && (freezeCount = Math.max(0, freezeCount - delta)) == 0) {
                resetState();
            }
        }

        if (gameMode == 4 && elapsedMillis >= nextFlashTime && bonusTime > 0) {
            nextFlashTime = elapsedMillis + randomTimeout(2000, 3000);
            // Pick up to three distinct brick ordinals, kept in ascending order.
            int count = Math.min(3, bonusTime);
            for (int slot = 0; slot < count; slot++) {
                flashSlots[slot] = randomBelow(bonusTime);
                for (int other = 0; other < slot; other++) {
                    if (flashSlots[slot] == flashSlots[other]) {
                        flashSlots[slot] = (flashSlots[slot] + 1) % bonusTime;
                        other = -1;
                    }
                }
                for (int pos = slot; (pos > 0) && (flashSlots[pos] < flashSlots[(pos - 1)]); pos--) {
                    int swap = flashSlots[pos];
                    flashSlots[pos] = flashSlots[(pos - 1)];
                    flashSlots[(pos - 1)] = swap;
                }
            }
            int picked = 0;
            int brickIndex = 0;
            int cell = -2;
            while (true) {
                cell += 2;
                if (isBrickCell(cell)) {
                    if (brickIndex == flashSlots[picked]) {
                        int index = cell;
                        if (cellTypes[cell] == -2) {
                            index--;
                        }
                        Sprite effect;
                        if ((effect = allocateSprite(index, 327, -1)) != null && effect.isActive()) {
                            effect.frameTimer -= picked
                                    * effect.frameDurations[0];
                        }
                        picked++;
                    }
                    brickIndex++;
                    if (picked >= count) {
                        break;
                    }
                }
            }
        }
        if (gameMode == 4 && elapsedMillis >= nextHudTime) {
            int type = randomBelow(2);
            nextHudTime = elapsedMillis + randomTimeout(2000, 3000);
            hud.setAnimation(116 + (type << 1),
                    117 + (type << 1));
        }
    }

    private static boolean isSettled() {
        if (paddle.animation == paddle.nextAnimation
                && paddleOverlay.animation == paddleOverlay.nextAnimation) {
            for (int i = 0; i < activeCount; i++) {
                if (balls[i].animation != balls[i].nextAnimation) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
