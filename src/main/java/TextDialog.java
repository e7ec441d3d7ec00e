import javax.microedition.lcdui.Graphics;

public final class TextDialog {

    public static boolean visible;
    private static char[] text;
    private static boolean hasText;
    public static boolean ready;
    private static int scrollOffset;
    private static int selectedIndex;
    private static int maxScroll;
    private static int pageBreak;
    private static int linesPerPage;
    private static int optionsWidth;
    private static int textWidth;
    private static int textHeight;
    public static boolean hasOptions;
    public static int dialogType;
    private static int borderColor;
    private static int selectedColor;
    private static boolean useSettingsColor;
    private static Object fontHolder;
    public static int selectedOption;
    private static int textX;
    private static int textY;

    private static char[] options;
    private static int cursor;
    private static int lineCount;
    private static char[] wrappedBuffer;

    static {
        options = new char[3];
        wrappedBuffer = new char[1201];
    }

    // Ends the current line and moves a short paragraph tail to the next page where needed.
    private static int wrapLine(int pos) {
        int rem = lineCount % linesPerPage;
        if (pos != 0 && wrappedBuffer[pos - 1] != '\n') {
            if (lineCount > 2 && rem == 0) {
                int j;
                for (j = pos - 2; wrappedBuffer[j] != '\n'; --j);
                if (wrappedBuffer[j - 1] != '\n') {
                    for (; wrappedBuffer[j - 1] != '\n'; --j);
                    if (wrappedBuffer[j - 2] == '\n') {
                        for (int k = pos; k > j; --k) {
                            wrappedBuffer[k] = wrappedBuffer[k - 1];
                        }
                        wrappedBuffer[j] = '\n';
                        ++pos;
                        ++lineCount;
                    }
                }
            }
        } else {
            switch (rem) {
                case 0:
                    pageBreak = lineCount + 1;
                    return pos;
                case 1:
                    if (lineCount > pageBreak && lineCount > 2) {
                        int j;
                        for (j = pos - 2; wrappedBuffer[j] != '\n'; --j);
                        if (wrappedBuffer[j - 1] != '\n') {
                            for (; wrappedBuffer[j - 1] != '\n'; --j);
                            for (int k = pos; k > j; --k) {
                                wrappedBuffer[k] = wrappedBuffer[k - 1];
                            }
                            wrappedBuffer[j] = '\n';
                            ++pos;
                            ++lineCount;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        wrappedBuffer[pos++] = '\n';
        ++lineCount;
        return pos;
    }

    public static void show(char[] title, char[] body, int type) {
        if (type == 1) {
            GameMidlet.setSoftKeys(1);
        } else {
            GameMidlet.setSoftKeys(3);
        }
        layoutText(title, body, type);
        ready = true;
    }

    public static void layoutText(char[] title, char[] body, int type) {
        cursor = 0;
        for (int i = 0; i < options.length; ++i) {
            options[i] = '-';
        }
        visible = true;
        ready = false;
        pageBreak = 0;
        selectedIndex = 0;
        hasText = false;
        text = null;
        int availableHeight = GameMidlet.screenHeight - 14 - 40 + 4;
        int offsetY = 0;
        int extraLines = 0;
        if (title != null) {
            extraLines += 2;
        }
        switch (type) {
            case 1:
            case 2: {
                int buttonHeight = TextRenderer.getBaseline() + 14 + 4 + 3;
                availableHeight -= buttonHeight;
                offsetY = 0 - buttonHeight / 2;
                optionsWidth = Math.max(optionsWidth = Math.max(optionsWidth = TextRenderer.measureChars(GameMidlet.loadCharArray(1644102022)),
                        TextRenderer.measureChars(GameMidlet.loadCharArray(1644102023))),
                        TextRenderer.measureChars(GameMidlet.loadCharArray(
                                1644102021)));
                break;
            }
            case 3:
                extraLines += 2;
                break;
            default:
                break;
        }
        linesPerPage = (availableHeight + TextRenderer.getDescent()) / TextRenderer.getLineHeight() - extraLines;
        hasText = true;
        text = title;
        textWidth = GameMidlet.screenWidth - 16 - 14 - 8;
        dialogType = type;
        fontHolder = GameMidlet.defaultColor;
        borderColor = 4475588;
        selectedColor = 15484444;
        useSettingsColor = false;
        if (GameMidlet.nextState == 2) {
            fontHolder = GameMidlet.altImage;
            borderColor = selectedColor = GameMidlet.colorPalette2[GameMidlet.dialogColorIndex()];
            useSettingsColor = true;
        }
        hasOptions = type != 0;
        selectedOption = type == 2 ? 1 : 0;
        int maxLineWidth = textWidth - 2 - 3;
        char[] chars = body;
        int pos = 0;
        int lineWidth = 0;
        int segStart = 0;
        int breakPos = 0;
        int len = GameMidlet.charArrayLength(chars);
        int outPos = 0;
        lineCount = 0;
        int centered = 0;
        for (; pos < len; ++pos) {
            char c;
            switch (c = chars[pos]) {
                case '\n': {
                    centered = 0;
                    lineWidth = 0;
                    System.arraycopy(chars, segStart, wrappedBuffer, outPos, pos - segStart);
                    int segEnd;
                    outPos = wrapLine(segEnd = outPos + (pos - segStart));
                    breakPos = segStart = pos + 1;
                    break;
                }
                case '\u000b':
                    centered = 1;
                case '\f':
                case ' ':
                case '@':
                    breakPos = pos;
                default:
                    if ((lineWidth += TextRenderer.charWidth(c)) > maxLineWidth) {
                        if (segStart == breakPos) {
                            System.arraycopy(chars, segStart, wrappedBuffer, outPos, pos - segStart);
                            int segEnd;
                            outPos = wrapLine(segEnd = outPos + (pos - segStart));
                            if (centered != 0) {
                                wrappedBuffer[outPos++] = '\u000b';
                            }
                            breakPos = pos;
                            lineWidth = TextRenderer.charWidth(c);
                        } else {
                            System.arraycopy(chars, segStart, wrappedBuffer, outPos, breakPos - segStart);
                            int segEnd;
                            outPos = wrapLine(segEnd = outPos + (breakPos - segStart));
                            if (centered != 0) {
                                wrappedBuffer[outPos++] = '\u000b';
                            }
                            if (chars[breakPos] == ' ') {
                                ++breakPos;
                            }
                            lineWidth = TextRenderer.measureChars(chars, breakPos, pos + 1 - breakPos);
                        }
                        segStart = breakPos;
                    }
                    break;
            }
        }
        System.arraycopy(chars, segStart, wrappedBuffer, outPos, len - segStart);
        int segEnd;
        int wrapped;
        int end = wrapLine(wrapped = wrapLine(segEnd = outPos + (len - segStart)));
        while (end > 0 && wrappedBuffer[end - 1] == '\n') {
            --end;
            --lineCount;
        }
        ++lineCount;
        wrappedBuffer[end] = '\0';
        maxScroll = Math.max(0, (lineCount - 1) / linesPerPage);
        textHeight = (Math.min(lineCount, linesPerPage) + extraLines) * TextRenderer.getLineHeight() - TextRenderer.getDescent();
        textX = (GameMidlet.screenWidth - textWidth) / 2;
        textY = (GameMidlet.screenHeight - textHeight) / 2 + offsetY;
        if (GameMidlet.repositionNeeded) {
            textY = textY;
            GameMidlet.repositionNeeded = false;
        }
    }

    public static void paint(Graphics graphics) {
        int y = textY;
        int width = textWidth;
        if (hasText) {
            GameMidlet.fillBevel(graphics, textX - 4 - 7, textY - 2 - 7, textWidth + 8 + 14, textHeight + 4 + 14, useSettingsColor, scrollOffset / 200, borderColor);
        }
        if (maxScroll > 0) {
            width -= 5;
        }
        if (text != null) {
            TextRenderer.drawChars(graphics, fontHolder, text, GameMidlet.screenWidth / 2, y, 17);
            y += TextRenderer.getLineHeight() << 1;
        }
        int left = textX;
        boolean centered = hasOptions;
        int skip = selectedIndex * linesPerPage;
        int shown = linesPerPage;
        int toSkip = skip;
        int lineY = y;
        int lineH = TextRenderer.getLineHeight();
        int len = GameMidlet.charArrayLength(wrappedBuffer);
        int lineEnd = 0;
        for (int lineStart = 0; lineEnd < len && len > lineStart; lineStart = lineEnd + 1) {
            if ((lineEnd = GameMidlet.indexOf(wrappedBuffer, '\n', lineStart)) == -1) {
                lineEnd = len;
            }
            if (toSkip > 0) {
                --toSkip;
            } else {
                if (shown <= 0) {
                    break;
                }
                --shown;
                switch (wrappedBuffer[lineStart]) {
                    case '\u000b':
                        TextRenderer.drawCharsAt(graphics, fontHolder, wrappedBuffer, lineStart + 1, lineEnd - lineStart - 1, left + width / 2, lineY, 17);
                        break;
                    case '\f':
                        TextRenderer.drawCharsAt(graphics, fontHolder, wrappedBuffer, lineStart + 1, lineEnd - lineStart - 1, left + width, lineY, 24);
                        break;
                    default: {
                        int wrapAt = GameMidlet.indexOf(wrappedBuffer, '\f', lineStart);
                        boolean hasWrap = wrapAt != -1 && wrapAt < lineEnd;
                        if (hasWrap) {
                            lineEnd = wrapAt;
                        }
                        int off = 0;
                        int align = 20;
                        if (centered) {
                            off = width / 2;
                            align = 17;
                        }
                        TextRenderer.drawCharsAt(graphics, fontHolder, wrappedBuffer, lineStart, lineEnd - lineStart, left + off, lineY, align);
                        if (hasWrap) {
                            --lineEnd;
                            lineY -= lineH;
                            ++shown;
                        }
                        break;
                    }
                }
                lineY += lineH;
            }
        }
        if (maxScroll > 0) {
            int slot = 0;
            y += 4;
            int trackHeight;
            int thumbHeight = (trackHeight = linesPerPage * TextRenderer.getLineHeight() - TextRenderer.getDescent() - 8) / (maxScroll + 1);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(textX + width + 2, y + (trackHeight - thumbHeight) * selectedIndex / maxScroll, 3, thumbHeight);
            GameMidlet.drawArrow(graphics, textX + width + 2 + 1, y - 2 - 2, 2, selectedIndex > 0 ? 0xFFFFFF : 0xCCCCCC);
            GameMidlet.drawArrow(graphics, textX + width + 2 + 1, y + trackHeight - 1 + 2 + 2, -2, selectedIndex < maxScroll ? 0xFFFFFF : 0xCCCCCC);
        }
        if (dialogType != 0) {
            int optY = textY + textHeight;
            switch (dialogType) {
                case 1:
                    optY += 12;
                    GameMidlet.fillBevel(graphics, (GameMidlet.screenWidth - optionsWidth) / 2 - 4 - 7, optY, optionsWidth + 8 + 14, TextRenderer.getBaseline() + 4 + 14, false, 0, borderColor);
                    TextRenderer.drawChars(graphics, fontHolder, GameMidlet.loadCharArray(1644102021), GameMidlet.screenWidth / 2, optY + 2 + 7, 17);
                    break;
                case 2: {
                    int w = 22 + optionsWidth;
                    int h = TextRenderer.getBaseline() + 4 + 14;
                    int x1 = (GameMidlet.screenWidth - 3) / 2 - w;
                    int x2 = (GameMidlet.screenWidth - 3) / 2 + 3;
                    optY += 12;
                    GameMidlet.fillBevel(graphics, x1, optY, w, h, selectedOption == 0, scrollOffset / 200, selectedOption == 0 ? selectedColor : borderColor);
                    GameMidlet.fillBevel(graphics, x2, optY, w, h, selectedOption == 1, scrollOffset / 200, selectedOption == 1 ? selectedColor : borderColor);
                    optY += 9;
                    TextRenderer.drawChars(graphics, fontHolder, GameMidlet.loadCharArray(1644102022), x1 + w / 2, optY, 17);
                    TextRenderer.drawChars(graphics, fontHolder, GameMidlet.loadCharArray(1644102023), x2 + w / 2, optY, 17);
                    break;
                }
                case 3: {
                    int startX = (GameMidlet.screenWidth - GameMidlet.animPhase * 3) / 2;
                    for (int k = 0; k < 3; ++k) {
                        TextRenderer.drawChar(graphics, fontHolder, options[k], startX + GameMidlet.animPhase / 2, optY - TextRenderer.getLineHeight(), 17);
                        if (cursor == k) {
                            graphics.setColor(16777215);
                            graphics.fillRect(startX, optY - TextRenderer.getDescent(), GameMidlet.animPhase, 1);
                        }
                        startX += GameMidlet.animPhase;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static void shiftOption(int delta) {
        char c = options[cursor];
        char[] cs = GameMidlet.loadCharArray(1644102016);
        int index = 0;
        for (int i = 0; i < cs.length; ++i) {
            if (cs[i] == c) {
                index = i;
                break;
            }
        }
        int next = (index + delta + cs.length) % cs.length;
        options[cursor] = cs[next];
    }

    public static void update(int delta) {
        int shift = 0;
        scrollOffset += delta;
        if ((GameMidlet.keyState & 0x100) != 0) { if (selectedIndex > 0) { --selectedIndex; } }
        if ((GameMidlet.keyState & 0x80) != 0) { if (selectedIndex < maxScroll) { ++selectedIndex; } }
        switch (dialogType) {
            case 2:
                if ((GameMidlet.keyState & 96) != 0) {
                    selectedOption = 1 - selectedOption;
                }
                if (ready && (GameMidlet.keyState & 0x2200000) != 0) {
                    selectedOption = 1;
                }
                break;
            case 3:
                if ((GameMidlet.keyState & 64) != 0) {
                    cursor = (cursor + 3 - 1) % 3;
                }
                if ((GameMidlet.keyState & 32) != 0) {
                    cursor = (cursor + 1) % 3;
                }
                if ((GameMidlet.keyState & 256) != 0) {
                    shiftOption(1);
                }
                if ((GameMidlet.keyState & 128) != 0) {
                    shiftOption(-1);
                }
                if ((GameMidlet.keyState & 4194320) != 0 && cursor < 2) {
                    ++cursor;
                    shift = 1;
                }
                if ((GameMidlet.keyState & 0x2200000) != 0 && cursor > 0) {
                    --cursor;
                    shift = 1;
                }
                break;
            default:
                break;
        }
        if (dialogType == 1 ? shift == 0 && ready && (GameMidlet.keyState & 4194320) != 0 : shift == 0 && ready && ((GameMidlet.keyState & 4194320) != 0 || (GameMidlet.keyState & 0x2200000) != 0)) {
            GameMidlet.dialogClosed = true;
            visible = false;
            fontHolder = null;
            GameMidlet.setSoftKeys(4);
        }
    }
}
