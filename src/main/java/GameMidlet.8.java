import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Core game midlet: game state machine, sprite updates and text screens.
 */
public class GameMidlet extends MIDlet implements Runnable
{
    private static GameCanvas canvas;
    private static Displayable currentScreen;
    private static boolean paused;
    private static char[] textBuffer;
    private static int animPhase;
    private static int columnIndex;
    private static int fadeTime;
    private static int bonus2;
    private static int lives2;
    private static int levelCodeC;
    private static int bonus;
    private static int frameCount;
    private static int bonusTimer;
    private static Object cachedResource;
    private static int gameOverChoice;
    private static int fontSize;
    private static boolean canContinue;
    private static int collectedItemMask;
    private static int cursorY2;
    private static int[] enemyX;
    private static int[] enemyY;
    private static byte[][] packedChunks;
    static short[] extraTable;
    static short[][][] frameOffsetX;
    private static int barOffset;
    private static int bubbleCount;
    private static int[] bubbles;
    private static int activeBalls;
    private static int aimerHeight;
    private static int[] enemyIds;
    private static int aimerWidth;
    private static int bubbleTimer;
    private static int scrollOffset;
    private static Sprite2 hudSprite;
    private static int rowCount;
    private static char[][] cellNames;
    private static int boardHeight;
    private static int columnIndex_3;
    private static char[] footerText;
    private static int[] itemCosts;
    private static int gameTimeMillis;
    private static int elapsedTicks;
    private static int boardWidth3;
    private static int gameMode;
    private static int currentStage;
    private static int levelNumber;
    private static int lives;
    private static boolean inputLocked;
    private static int continueCount;
    private static boolean bonusEnabled;
    private static int baseScore;
    private static int timeBonus;
    private static int totalBonus;
    private static int aimAngle;
    private static boolean newHighScore;
    private static int gameMode2;
    private static int idleTimer;
    private static boolean stateChanged;
    private static int chainBonus;
    private static int perfectBonus;
    private static int pendingMessage;
    private static int headerMessage;
    private static int boardWidth;
    private static boolean hasBoss;
    private static boolean firstEntry;
    private static int deadlineMillis;
    private static int flashTimer;
    private static int aimLock;
    private static int idleElapsed;
    private static int dropTimer;
    private static int particleFrame;
    private static int fallSpeed;
    private static int heldCell;
    private static int checksum;
    private static int bubbleRows;
    private static int clipHeight;
    private static boolean boardReady;
    private static boolean exitRequested;
    private static boolean dirtyBottom;
    private static boolean dirtyMid;
    private static int bottomMargin;
    private static int drawIndex;
    private static int activeCount;
    private static int[] ballVelX;
    private static int[] ballVelY;
    private static int[] angleTable;
    private static int[] ballKinds;
    private static int[] activeFlags;
    private static int[] effectTimers;
    private static int[] effectAges;
    private static int[] effectKinds;
    private static int phase;
    private static int phaseCounter;
    private static int lastHitIndex;
    private static int[] dropQueue;
    private static int[] queueCopy;
    private static int dropCount;
    private static int bonusLevel;
    private static int[] markerKinds;
    private static Sprite boardCursor;
    private static Sprite boardSprite;
    private static Sprite aimSprite;
    private static Sprite bonusPanel;
    private static Sprite[] bullets;
    private static Sprite[] enemies;
    private static Sprite[] bubbleViews;
    private static Sprite[] bullets2;
    private static Sprite[] effectPool;
    private static Sprite ghost;
    private static Sprite aimer;
    private static Sprite player;
    private static Sprite ball;
    private static Sprite hud;
    private static boolean needsRedraw;
    private static boolean pauseAfterStart;
    private static boolean finalWave;
    private static int nextGameState;
    private static GameMidlet configData;
    private static boolean demoMode;
    private static boolean endingFlag;
    private static int keyState;

    // Puts the player back at the bottom and switches to the ready state
    private static void resetToReady()
    {
        player.stop();
        player.y = clipHeight;
        ball.play(110, 110);
        idleTimer = 3;
        boardReady = true;
    }

    /** Enters a pending state, then advances the current state by one frame. */
    private static void updateState(int elapsedMillis)
    {
        if (idleTimer != -1)
        {
            final int newState = idleTimer;
            stateChanged = true;
            gameMode2 = newState;
            switch (newState)
            {
                case 1: // intro: player slides up
                    elapsedTicks = clipHeight * 40 / 4;
                    break;
                case 2: // intro: player slides back down
                    elapsedTicks = player.getHeight() * 40 / 4;
                    break;
                case 3:
                    if (boardReady)
                    {
                        exitRequested = true;
                    }
                    if (gameMode != 4)
                    {
                        needsRedraw = false;
                    }
                    break;
                case 4: // level intro text
                    columnIndex_3 = 0;
                    appendChar((char) 11);
                    if (gameMode == 4)
                    {
                        switch (enemyIds[levelNumber])
                        {
                            case 587399588:
                                appendChars(loadCharArray(1644101961));
                                break;
                            case 587399593:
                                appendChars(loadCharArray(1644101962));
                                break;
                            default:
                                int levelCodeA = codeTypeOf(levelNumber);
                                int nLetter = (levelNumber - 1) / 14;
                                appendChars(loadCharArray(1644101925));
                                appendChar(' ');
                                appendChars(intToChars(nLetter + 1));
                                appendChar('\n');
                                appendChar((char) 11);
                                switch (levelCodeA)
                                {
                                    case 0:
                                        appendChars(loadCharArray(1644101926));
                                        appendChar(' ');
                                        int numberB = countUnlockedCodes(levelNumber);
                                        appendChars(intToChars(numberB + 1));
                                        break;
                                    case 1:
                                        appendChars(loadCharArray(1644101927));
                                        break;
                                    case 2:
                                    case 3:
                                    case 4:
                                        appendChars(loadCharArray(1644101929));
                                        appendChar(' ');
                                        int nTween = levelCodeA - 2;
                                        appendChars(intToChars(nTween + 1));
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                    }
                    else
                    {
                        switch (gameMode)
                        {
                            case 0:
                                appendChars(loadCharArray(1644101919));
                                break;
                            case 1:
                                appendChars(loadCharArray(1644101920));
                                break;
                            case 2:
                                appendChars(loadCharArray(1644101921));
                                break;
                            case 3:
                                appendChars(loadCharArray(1644101922));
                                break;
                            default:
                                break;
                        }
                        appendChar('\n');
                        appendChar('\u000b');
                        switch (boardWidth3)
                        {
                            case 0:
                                appendChars(loadCharArray(1644101916));
                                break;
                            case 1:
                                appendChars(loadCharArray(1644101917));
                                break;
                            case 2:
                                appendChars(loadCharArray(1644101918));
                                break;
                            default:
                                break;
                        }
                    }
                    setTextPair(loadCharArray(1644101954), footerText, 1);
                    setLastValue(0);
                    break;
                case 6: // message for a newly collected item
                    setTextPair(null, loadCharArray(itemCosts[lastHitIndex]), 1);
                    break;
                case 7:
                    setTextPair(null, loadCharArray(1644101991), 1);
                    break;
                case 8:
                    requestRedraw();
                    elapsedTicks = 3000;
                    break;
                case 9: // gameplay
                    dirtyBottom = true;
                    if (firstEntry)
                    {
                        advanceMode();
                        firstEntry = false;
                    }
                    break;
                case 10: // level finished: compute bonuses and advance to the next level
                {
                    int nIndex3_1 = (currentStage - 1) / 14;
                    int levelCode = codeTypeOf(currentStage);
                    headerMessage = (levelCode == 1) ? 1644101963 : 1644101948;
                    requestRedraw();
                    pendingMessage = -1;
                    for (int nCell_3 = 0; nCell_3 < activeCount; nCell_3++)
                    {
                        if (enemies[nCell_3].isActive())
                        {
                            enemies[nCell_3].stop();
                        }
                    }
                    clearScoreLabels();
                    resetState();
                    int levelCodeA2;
                    for (levelCodeA2 = currentStage; codeTypeOf(levelCodeA2 + 1) >= 2; levelCodeA2++)
                    {
                    }
                    cursorY2 = Math.max(levelCodeA2 + 1, cursorY2);
                    timeBonus = 0;
                    if (bonusLevel == 0)
                    {
                        timeBonus = 500;
                    }
                    int regularBubbles = 0;
                    for (int nCell_4 = 0; nCell_4 < activeCount; nCell_4++)
                    {
                        if (isRegularPiece(nCell_4))
                        {
                            regularBubbles++;
                        }
                    }
                    chainBonus = 100 * Math.max(0, regularBubbles - 1);
                    perfectBonus = 0;
                    if (continueCount == 0 && levelCode != 1)
                    {
                        perfectBonus = 1000;
                    }
                    int nOldHighScore = aimAngle;
                    totalBonus = timeBonus + chainBonus + perfectBonus;
                    aimAngle += baseScore + totalBonus;
                    // an extra life every 25000 points
                    newHighScore = false;
                    if (nOldHighScore / 25000 < aimAngle / 25000)
                    {
                        newHighScore = true;
                        lives++;
                    }
                    if (bonusEnabled)
                    {
                        boolean nFlagC_0;
                        int levelA = currentStage;
                        int nIndexA = (levelA - 1) / 14;
                        int levelBit = levelA - rowStartIndex(nIndexA);
                        if ((enemyX[nIndexA] & (1 << levelBit)) == 0)
                        {
                            enemyX[nIndexA] |= (1 << levelBit);
                            int nCount = countStars(nIndexA);
                            nFlagC_0 = nCount == 1 || nCount == 3 || nCount == 5;
                        }
                        else
                        {
                            nFlagC_0 = false;
                        }
                        if (nFlagC_0)
                        {
                            pendingMessage = 1644101956;
                        }
                    }
                    if (!canContinue)
                    {
                        canContinue = true;
                        pendingMessage = 1644101955;
                    }
                    // next level
                    currentStage++;
                    if (!isLevelPlayable(currentStage))
                    {
                        currentStage = rowStartIndex(nIndex3_1 + 1);
                    }
                    int nIndexA_1 = (currentStage - 1) / 14;
                    if ((nIndexA_1 == 2) || (!isLevelUnlocked(nIndexA_1)))
                    {
                        inputLocked = true;
                    }
                    updateCursors(-1, levelCode < 2 && codeTypeOf(currentStage) < 2 ? 112 : 114, -1, -1);
                    applyState(true);
                    break;
                }
                case 11: // level summary text
                    columnIndex_3 = 0;
                    if (totalBonus > 0)
                    {
                        appendChars(loadCharArray(1644102015));
                        appendString(": ");
                        appendChars(intToChars(totalBonus));
                        appendString("\n\n");
                    }
                    appendChars(loadCharArray(1644101943));
                    appendString(": ");
                    appendChars(intToChars(baseScore + totalBonus));
                    appendChar('\n');
                    appendChars(loadCharArray(1644101944));
                    appendString(": ");
                    appendChars(intToChars(aimAngle));
                    if (bonusEnabled)
                    {
                        appendChar('\n');
                        appendChars(loadCharArray(1644101945));
                    }
                    if (newHighScore)
                    {
                        appendChar('\n');
                        appendChars(loadCharArray(1644101946));
                    }
                    setTextPair(loadCharArray(headerMessage), footerText, 1);
                    setLastValue(788857287);
                    break;
                case 12:
                    setTextPair(null, loadCharArray(pendingMessage), 1);
                    break;
                case 13: // life lost: drop pending bubbles and restart the round
                    int dropCountCopy = dropCount;
                    System.arraycopy(dropQueue, 0, queueCopy, 0, dropCountCopy);
                    dropCount = 0;
                    for (int nCell_8 = 0; nCell_8 < dropCountCopy; nCell_8++)
                    {
                        dropBubbleAt(queueCopy[nCell_8], false);
                    }
                    for (int nCell_9 = 0; nCell_9 < activeCount; nCell_9++)
                    {
                        if (enemies[nCell_9].isActive() && !isRegularPiece(nCell_9))
                        {
                            enemies[nCell_9].stop();
                        }
                    }
                    lives--;
                    continueCount++;
                    resetState();
                    clearScoreLabels();
                    needsRedraw = false;
                    dirtyMid = true;
                    updateCursors(-1, 78, -1, -1);
                    if (finalWave && !endingFlag)
                    {
                        break;
                    }
                    setLastValue(0);
                    break;
                case 16: // game over text
                    columnIndex_3 = 0;
                    appendChars(loadCharArray(1644101944));
                    appendString(": ");
                    appendChars(intToChars(aimAngle));
                    appendChar('\n');
                    appendChar('\n');
                    appendChars(loadCharArray(1644101942));
                    setTextPair(loadCharArray(1644101947), footerText, 2);
                    gameOverChoice = 0;
                    if (gameMode == 4)
                    {
                        applyState(false);
                    }
                    setLastValue(gameMode == 4 && (currentStage - 1) / 14 >= 2 ? 0 : 0);
                    break;
                case 17:
                    columnIndex_3 = 0;
                    appendChars(loadCharArray(1644101960));
                    appendChar('\n');
                    appendChar('\n');
                    appendChars(loadCharArray(1644101944));
                    appendString(": ");
                    appendChars(intToChars(aimAngle));
                    setTextPair(loadCharArray(1644101959), footerText, 1);
                    applyState(false);
                    break;
                case 18:
                    columnIndex_3 = 0;
                    appendChars(loadCharArray(1644101958));
                    appendChar('\n');
                    appendChar('\n');
                    appendChars(loadCharArray(1644101944));
                    appendString(": ");
                    appendChars(intToChars(aimAngle));
                    setTextPair(loadCharArray(1644101957), footerText, 1);
                    applyState(false);
                    break;
                default:
                    break;
            }
            idleTimer = -1;
            if (paused)
            {
                return;
            }
        }
        // Skip the frame's time right after entering a new state
        boolean justEntered = stateChanged;
        if (justEntered)
        {
            elapsedMillis = 0;
            stateChanged = false;
        }
        if (gameMode2 != 0 && ((keyState & 0x2200000) != 0 || pauseAfterStart))
        {
            if ((gameMode2 != 1 && gameMode2 != 2) || pauseAfterStart)
            {
                checksum = 0;
                pushState(3);
                nextGameState = 1;
                pauseAfterStart = false;
                return;
            }
            resetToReady();
            return;
        }
        if (heldCell != -1)
        {
            flashTimer = Math.max(0, flashTimer - elapsedMillis);
            if (flashTimer == 0)
            {
                clearHeldMarker();
            }
        }
        if (gameMode2 > 8 && aimLock != -1)
        {
            if (aimLock > 0 && aimLock != Integer.MAX_VALUE)
            {
                aimLock = Math.max(0, aimLock - elapsedMillis);
                if (aimLock == 0)
                {
                    requestRedraw();
                }
            }
            idleElapsed += elapsedMillis;
        }
        switch (gameMode2)
        {
            case 0: // boot
                if (justEntered)
                {
                    new Thread(configData).start();
                }
                sleep(300L);
                break;
            case 1:
            {
                int nIndexB_0 = Math.max(0, Math.min(20, elapsedTicks / 40));
                elapsedTicks -= elapsedMillis;
                int nIndexA_2 = Math.max(0, Math.min(20, elapsedTicks / 40));
                if (nIndexB_0 > nIndexA_2)
                {
                    markDirty(0, nIndexA_2 << 2, 104, (nIndexB_0 - nIndexA_2) << 2);
                }
                layoutHud();
                player.y = Math.max(player.getHeight(), (elapsedTicks << 2) / 40);
                if ((keyState & 0x10) != 0)
                {
                    resetToReady();
                    break;
                }
                if (player.y == player.getHeight())
                {
                    idleTimer = 2;
                }
                break;
            }
            case 2:
            {
                final int nIndexA_0 = Math.min(20, (elapsedTicks - player.getHeight()) / 40);
                elapsedTicks += elapsedMillis;
                final int nIndexB_2 = Math.min(20, (elapsedTicks - player.getHeight()) / 40);
                if (nIndexB_2 > nIndexA_0)
                {
                    markDirty(0, nIndexA_0 << 2, 104, (nIndexB_2 - nIndexA_0) << 2);
                }
                int dy = (elapsedTicks << 2) / 40;
                layoutHud();
                player.y = dy;
                // past the bottom: mirror the position back up
                if (player.y > clipHeight - bottomMargin)
                {
                    player.stop();
                    player.y = (clipHeight - bottomMargin << 1) - player.y;
                }
                if (dy < clipHeight - (bottomMargin << 1) && (keyState & 0x10) == 0)
                {
                    break;
                }
                resetToReady();
                break;
            }
            case 3:
            case 5:
                if (isSettled())
                {
                    idleTimer = gameMode2 == 3 ? 4 : 9;
                }
                break;
            case 4:
                idleTimer = 9;
                break;
            case 6:
                handleMenuAction(lastHitIndex);
                idleTimer = 8;
                break;
            case 7:
                idleTimer = 8;
                break;
            case 8: // countdown before play resumes
                if (elapsedTicks / 1000 != (elapsedTicks - elapsedMillis) / 1000)
                {
                    dirtyBottom = true;
                }
                elapsedTicks -= elapsedMillis;
                if (elapsedTicks <= 0)
                {
                    idleTimer = 9;
                    deadlineMillis = Math.max(deadlineMillis, gameTimeMillis + 3000);
                    setSoftKeys(4);
                }
                break;
            case 9: // gameplay
                if (!hasRemainingTargets() && (needsRedraw || gameMode == 4))
                {
                    idleTimer = 13;
                }
                updateGame(elapsedMillis);
                break;
            case 10:
                if (isSettled())
                {
                    idleTimer = 11;
                }
                break;
            case 11:
                if (inputLocked)
                {
                    idleTimer = currentStage > rowStartIndex(1) ? 17 : 18;
                    break;
                }
                idleTimer = pendingMessage == -1 ? 0 : 12;
                break;
            case 12:
                idleTimer = 0;
                break;
            case 13: // wait for the cursor to disappear, then game over or next round
                if (!boardCursor.isActive())
                {
                    if (lives == 0)
                    {
                        aimAngle += baseScore;
                        if (demoMode)
                        {
                            startLevelTransition();
                        }
                        idleTimer = 16;
                        break;
                    }
                    restartRound();
                    idleTimer = 5;
                }
                break;
            case 16:
                if (gameOverChoice == 0)
                {
                    initMode(gameMode);
                    break;
                }
                nextGameState = 1;
                break;
            case 17:
            case 18:
                nextGameState = 1;
                break;
            default:
                break;
        }
        player.update(elapsedMillis);
        ball.update(elapsedMillis);
        hud.update(elapsedMillis);
        if (hud.animation == hud.nextAnimation)
        {
            hud.nextAnimation = -1;
        }
        if (gameMode2 >= 3)
        {
            boardCursor.update(elapsedMillis);
            boardSprite.update(elapsedMillis);
            aimSprite.update(elapsedMillis);
            bonusPanel.update(elapsedMillis);
            ghost.update(elapsedMillis);
            aimer.update(elapsedMillis);
        }
        for (int nCell_5 = 0; nCell_5 < activeCount; nCell_5++)
        {
            if (gameMode2 != 8 || enemies[nCell_5].nextAnimation != -1)
            {
                enemies[nCell_5].update(elapsedMillis);
            }
            if (gameMode2 != 8)
            {
                for (int nOffset = 0; nOffset < 4; nOffset++)
                {
                    bullets[(nCell_5 << 2) + nOffset].update(elapsedMillis);
                }
            }
        }
        if (gameMode2 > 4)
        {
            for (int nGroup_1 = 0; nGroup_1 < 30; nGroup_1++)
            {
                bubbleViews[nGroup_1].update(elapsedMillis);
            }
            for (int nIndex_1 = 0; nIndex_1 < 5; nIndex_1++)
            {
                effectPool[nIndex_1].update(elapsedMillis);
            }
            for (int nIndex_2 = 0; nIndex_2 < 15; nIndex_2++)
            {
                if (bullets2[nIndex_2].isActive())
                {
                    final int nIndex_3 = bullets2[nIndex_2].animation;
                    int frameBefore = bullets2[nIndex_2].frame;
                    bullets2[nIndex_2].update(elapsedMillis);
                    // animation 103 acts on the cells around it once it has run its first frame
                    if (gameMode2 == 9 && nIndex_3 == 103 && frameBefore == 0
                            && (!bullets2[nIndex_2].isActive() || bullets2[nIndex_2].frame > 0))
                    {
                        forEachCellInRadius(bullets2[nIndex_2].x, bullets2[nIndex_2].y, markerKinds[nIndex_2]);
                    }
                }
            }
        }
        if (gameMode2 == 9)
        {
            // falling items, drawn towards the cursor (or the boss) when close
            int fallStep = (clipHeight * elapsedMillis << 8) / 4000;
            for (int i = 0; i < 5; i++)
            {
                if (effectPool[i].isActive() && effectKinds[i] != -1)
                {
                    Sprite absorber = boardCursor;
                    if (hasBoss && effectPool[i].y < boardSprite.y + 4 + 5)
                    {
                        absorber = boardSprite;
                    }
                    int startX = effectPool[i].x;
                    int startY = effectPool[i].y;
                    int transitionDx = absorber.x - startX;
                    int transitionDy = absorber.y - startY;
                    int distSq = (transitionDx * transitionDx + transitionDy * transitionDy) / 24;
                    if (effectKinds[i] != 13 && effectKinds[i] != 1 && distSq > 0 && distSq <= 24)
                    {
                        effectTimers[i] += fallStep * transitionDx / distSq;
                        effectAges[i] += fallStep * transitionDy / distSq;
                    }
                    else
                    {
                        effectAges[i] += fallStep;
                    }
                    // positions are kept in 8.8 fixed point
                    int newX = effectTimers[i] / 256;
                    int newY = effectAges[i] / 256;
                    int finalX = startX + newX;
                    int finalY = startY + newY;
                    effectPool[i].x = finalX;
                    effectPool[i].y = finalY;
                    effectTimers[i] -= newX << 8;
                    effectAges[i] -= newY << 8;
                    if (finalX >= absorber.x - boardWidth / 2 - 5 && finalX < absorber.x + boardWidth / 2 + 5
                            && finalY >= absorber.y - 5 && finalY - newY < absorber.y + 4 + 5)
                    {
                        effectPool[i].play(295 + (effectKinds[i] << 1), -1);
                        lastHitIndex = effectKinds[i];
                        effectKinds[i] = -1;
                        boolean triggerBonus;
                        int bonusBit = 1 << lastHitIndex;
                        if ((collectedItemMask & bonusBit) == 0)
                        {
                            collectedItemMask |= bonusBit;
                            triggerBonus = true;
                        }
                        else
                        {
                            triggerBonus = false;
                        }
                        if (triggerBonus && itemCosts[lastHitIndex] != 0)
                        {
                            idleTimer = 6;
                        }
                        else
                        {
                            handleMenuAction(lastHitIndex);
                        }
                    }
                    else if (finalY >= clipHeight + 5)
                    {
                        effectPool[i].stop();
                    }
                }
            }
            if (dropCount > 0 && (dropTimer -= elapsedMillis) <= 0)
            {
                final int nPending_0 = dropCount;
                System.arraycopy(dropQueue, 0, queueCopy, 0, nPending_0);
                dropCount = 0;
                for (int nPending = 0; nPending < nPending_0; ++nPending)
                {
                    dropBubbleAt(queueCopy[nPending], true);
                }
            }
            int descentStep = (clipHeight << 8) * elapsedMillis / 2400;
            for (int nCell_6 = activeCount - 1; nCell_6 >= 0; --nCell_6)
            {
                if (!enemies[nCell_6].isActive())
                {
                    // remove the inactive ball by moving the last one into its slot
                    if (--activeCount > 0)
                    {
                        swapSprites(enemies, nCell_6, activeCount);
                        for (int nOffset_1 = 0; nOffset_1 < 4; ++nOffset_1)
                        {
                            swapSprites(bullets, (nCell_6 << 2) + nOffset_1, (activeCount << 2) + nOffset_1);
                        }
                        activeFlags[nCell_6] = activeFlags[activeCount];
                        ballVelX[nCell_6] = ballVelX[activeCount];
                        ballVelY[nCell_6] = ballVelY[activeCount];
                        angleTable[nCell_6] = angleTable[activeCount];
                        ballKinds[nCell_6] = ballKinds[activeCount];
                    }
                    if (!hasRemainingTargets())
                    {
                        if (fallSpeed > 0)
                        {
                            fallSpeed = 0;
                            player.play(97, -1);
                            ball.play(110, 110);
                        }
                        if (gameMode == 4 && (codeTypeOf(currentStage) == 1 || bonusLevel == 0))
                        {
                            idleTimer = 10;
                            break;
                        }
                        idleTimer = 13;
                        break;
                    }
                }
                else if (gameMode2 == 9)
                {
                    if (isRegularPiece(nCell_6) && activeFlags[nCell_6] == 0)
                    {
                        // a waiting ball stays on the cursor until launched
                        enemies[nCell_6].x = Math.max(boardCursor.x - boardWidth / 2, Math.min(enemies[nCell_6].x, boardCursor.x + boardWidth / 2 - 1));
                        if ((keyState & 0x10) != 0)
                        {
                            setLaunchAngle(nCell_6, computeAim(5, nCell_6));
                            activeFlags[nCell_6] = drawIndex;
                            requestRedraw();
                            if (phase == 3 && ++phaseCounter == 5)
                            {
                                resetState();
                            }
                        }
                    }
                    else if (activeFlags[nCell_6] > 0)
                    {
                        applyBallPhysics(nCell_6, descentStep);
                    }
                }
            }
            // trail sprites, one every 125 ms
            while (gameTimeMillis / 125 - particleFrame > 0)
            {
                for (int nCell_7 = 0; nCell_7 < activeCount; ++nCell_7)
                {
                    final int nSlot_1 = (nCell_7 << 2) + particleFrame % 4;
                    bullets[nSlot_1].x = enemies[nCell_7].x;
                    bullets[nSlot_1].y = enemies[nCell_7].y;
                    int particleSsIndex = 151 + ballKinds[nCell_7];
                    if (!isRegularPiece(nCell_7))
                    {
                        particleSsIndex = 241 + (ballKinds[nCell_7] - 12) * 7;
                    }
                    bullets[nSlot_1].play(particleSsIndex, -1);
                }
                ++particleFrame;
            }
            if (phase != 2 && phase != 14)
            {
                return;
            }
            positionButtons(boardCursor.x - bubbleRows * Math.min(100, elapsedMillis) / 1000);
            return;
        }
    }

}
