import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {

	private static GameCanvas cv;

	private static Displayable now;

	private static boolean paused;
	private static char[] tmpBuffer;
	private static boolean soundOn2;
	private static boolean active;

	private static int cursorX;
	private static int cursorY;
	private static int frameCount;
	private static int buttonWidth;
	private static int dialogWidth;
	private static int lives2;
	private static int combo;
	private static int whiteColor;
	private static int borderColor;

	private static Object cachedResource;

	private static int ballSpeed;
	private static int cursorX2;
	private static int activeCount2;

	private static char[] bodyText;
	private static String[] messageTable;
	private static int messageCount;

	/** base values added to the per-entry offsets */
	private static int[] initialValues;
	private static byte[][] packedChunks;
	private static byte[] bytePalette;
	static int[] columnWidths;
	static short[] argTable;
	static short[] extraTable;
	static byte[] flagTable;
	private static byte[] levelData;
	static Sprite2[] sprites;
	static short[][][] frameSpriteIds;
	static short[][][] framesX;
	static short[][][] framesY;
	static short[][][] mapLayerD;
	static int[][][] spriteSheets;
	private static int[][][] rotationCache;

	/** resource file used for packed entries without an own file number */
	private static int cursorPos;

	/** keys of the slot table */
	private static int[] ballTypes;
	/** values of the slot table */
	private static Object[] hashValues;
	/** used slots */
	private static int combo3;

	private static int[] ballSpeeds;
	private static int[] ballAngles;
	/** ids queued for loading */
	private static int[] loadQueue;
	/** ids loaded by the last flush */
	private static int[] loadedIds;
	/** number of queued ids */
	private static int fadeTime;
	/** while set, resource loading waits */
	private static boolean dropping;
	private static int[] singleIdBuffer;
	/** nesting depth of flattenIntArrays */
	private static int ballCount;
	private static int[] colorPalette;
	private static boolean coreLoaded;
	private static boolean loaded;
	private static int activeBalls;

	public static int colorIndex;
	public static int colorIndex2;

	/** widest character of the font */
	private static int animPhase;
	/** widest digit of the font */
	private static int bonusTimer;

	private static Object defaultColor;
	private static Object[] colorPair;

	private static Sprite2 currentLevel;
	private static Sprite2 playPanel;
	private static Sprite2 infoPanel;
	private static Sprite2 helpPanel;
	private static Sprite2 hudSprite;
	private static Sprite2 bottomPanel;
	private static Sprite2 downArrow;
	private static Sprite2 bannerSprite;
	private static Sprite2 cursorSprite2;

	/** state stack */
	private static int[] savedX;
	private static int[] menuOptions;
	private static int[] savedMode;

	/** generated text lines */
	private static char[][] cellNames;
	private static int[] messageFlags;

	private static int gameState;
	private static int cursor;
	private static int drawX;
	private static int drawY;
	private static int drawMode;
	private static int savedCursor;
	private static int lineTotal;
	private static int depth;

	private static char[] footerText;

	private static Font font;
	private static int buttonHeight;
	private static int lineHeight;
	private static int fontBaseline;

	private static int screenWidth;

	private static char[] hintText;

	private static int defaultLanguage;
	private static int languageCode;
	private static int defaultStringId;

	private static void growSlots() {
		int curSize = hashValues.length;
		int newSize = combo3 >= curSize ? curSize << 1 : combo3 < (curSize >> 1) ? (curSize >> 1) : curSize;

		if (newSize != curSize) {
			if (newSize >= 8) {
				int[] tmp = new int[newSize];
				System.arraycopy(ballTypes, 0, tmp, 0, combo3);
				ballTypes = tmp;

				Object[] tmp2 = new Object[newSize];
				System.arraycopy(hashValues, 0, tmp2, 0, combo3);
				hashValues = tmp2;
			}
		}
	}

	/**
	 * Insertion sort of key/value pairs by the low 15 bits of the keys.
	 */
	private static void sortPairsByKey(int[] kArray, Object[] vArray, int length, int startIndex, int endIndex) {
		for (int i = startIndex; i < endIndex; i++) {
			int k = kArray[i];
			Object v = vArray[i];
			int key = k & 0x7fff;
			int j;
			for (j = i; (j > 0) && ((kArray[j - 1] & 0x7fff) > key); j--) {
				kArray[j] = kArray[j - 1];
				vArray[j] = vArray[j - 1];
			}
			kArray[j] = k;
			vArray[j] = v;
		}
	}

	private static byte[] loadResource(final int hFile, final boolean fullknown) {
		if (hFile == 0 || hFile == 0x7fff)
			return null;
		Object cached = fullknown ? getValue(hFile) : null;
		final byte[] data;
		if (cached != null) {
			data = (byte[]) cached;
		} else {
			data = loadPackedBytes(hFile);
			if (data == null) {
				waitWhileLocked();
				InputStream jis2;

				final byte aData[] = new byte[512];
				jis2 = openResourceStream(hFile);
				final ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
				try {
					for (int length; (length = jis2.read(aData)) > 0; ) {

						baos.write(aData, 0, length);
					}

					jis2.close();

					baos.close();

					return baos.toByteArray();
				} catch (final IOException ioe) {
					throw new RuntimeException();
				}
			}
		}
		return data;
	}

	private static InputStream openResource(int hFile) {
		if (hFile == 0 || hFile == 0x7fff)
			return null;
		Object cached = getValue(hFile);
		InputStream jis2;
		final byte[] data;
		if (cached != null) {
			data = (byte[]) cached;
		} else {
			data = loadPackedBytes(hFile);
		}
		if (data == null) {
			jis2 = openResourceStream(hFile);
		} else {
			jis2 = new ByteArrayInputStream(data);
		}
		return jis2;	// stream positioned at the beginning
	}

	private static InputStream openResourceStream(final int hFile) {
		waitWhileLocked();
		final String path = "/" + Integer.toHexString(hFile & 0x7fff);
		InputStream jis2;
		jis2 = "/".getClass().getResourceAsStream(path);	// stream positioned at the beginning
		return jis2;
	}

	private static byte[] loadPackedBytes(final int hFile) {
		byte[] data = null;
		if ((hFile & 0x20000000) != 0) {
			singleIdBuffer[0] = hFile;
			readPackedBlock(singleIdBuffer, 0);
			data = (byte[]) getValue(hFile);
		}
		return data;
	}

	private static int[] loadIntArray(int hFile) {
		if (hFile == 0 || hFile == 0x7fff)
			return null;

		final Object cached = getValue(hFile);
		if (cached != null)
			return (int[]) cached;

		final int length;
		final int[] ret;
		try {
			final DataInputStream jis2;
			jis2 = new DataInputStream(openResource(hFile));
			length = jis2.readUnsignedShort();
			ret = readIntArray(jis2, length);
			jis2.close();
		} catch (final IOException ex) {
			throw new RuntimeException();
		}
		putValue(hFile, ret);
		return flattenIntArrays(ret, 0, length);
	}

	/**
	 * Copies the ids of arr[offset..len) into a new array, replacing merge
	 * entries by the contents of the lists they refer to and dropping empty ids.
	 */
	private static int[] flattenIntArrays(int[] arr, int offset, int len) {
		int nesting = ballCount++;
		int top = len;
		int j = 0;
		int[] tmpBuf2 = new int[top];
		Vector preUnpack = new Vector(top);

		while (offset < len) {
			int id = arr[offset];
			switch (id & 0x1f000000) {
				case 0x05000000: {
					int[] dep = loadIntArray(id);
					releaseKey(id);
					preUnpack.addElement(dep);
					top += dep.length - 1;
				}
				// fall through: the merge entry itself leaves an empty slot
				case 0x06000000:
					id = 0;
					break;
				default:
					break;
			}
			tmpBuf2[j] = id;
			if (nesting == 0)
				addCounter(0, 1);
			offset++;
			j++;
		}
		preUnpack.addElement(tmpBuf2);

		int off = 0;
		int[] result = new int[top];
		for (int i = 0; i < preUnpack.size(); i++) {
			int[] prevBuf = (int[]) preUnpack.elementAt(i);
			for (int k = 0; k < prevBuf.length; k++)
				if (prevBuf[k] != 0)
					result[off++] = prevBuf[k];
		}

		ballCount--;
		return result;
	}

	/**
	 * Reads the entries listed from hFiles[adIndex] on out of one packed
	 * resource file and returns the index of the first entry not read.
	 */
	private static int readPackedBlock(int[] hFiles, int adIndex) {
		int off = adIndex, offsetsLen = hFiles.length;
		int resNr = hFiles[adIndex];
		resNr = (resNr >> 16) & 0xff;

		if (resNr == 0xff)
			resNr = cursorPos;

		final DataInputStream jis2;
		jis2 = new DataInputStream(openResourceStream(resNr));
		try {
			int init = jis2.readUnsignedShort();
			boolean baseBased = (init & 0x8000) != 0;
			int resLen = jis2.readUnsignedShort();
			final int[] curresHids = new int[resLen];
			final int[] curlengths = new int[resLen + 1];
			int baseHid = 0;
			if (baseBased) {
				baseHid = jis2.readUnsignedShort();
			}
			for (int j = 0; j < resLen; j++) {
				if (baseBased) {
					curresHids[j] = baseHid + j;
				} else {
					curresHids[j] = jis2.readUnsignedShort();
				}
				curlengths[j] = jis2.readInt();
			}
			curlengths[resLen] = jis2.readInt();
			int skip = 0;
			for (int j = 0; j < resLen && off < offsetsLen; j++) {
				waitWhileLocked();

				int len = curlengths[j + 1] - curlengths[j];
				if (curresHids[j] == (hFiles[off] & 0x00007fff)) {
					if (skip > 0) {
						jis2.skip(skip);
						skip = 0;
					}
					Object res;
					final int hFile = hFiles[off];
					final int restype = hFile & 0x1f000000;
					if (restype == 0x01000000) {
						res = jis2.readUTF().toCharArray();
					} else {
						final byte[] result = new byte[len];
						jis2.read(result);
						res = result;
					}
					putValue(hFiles[off], res);
					off++;
					if (offsetsLen > 1)
						addCounter(2, 1);
				} else {
					// skip this resource
					skip += len;
				}
			}
			jis2.close();
		} catch (final IOException io) {
			throw new RuntimeException();
		}
		if (off == adIndex)
			throw new RuntimeException();
		return off;
	}

	/**
	 * Sorts and deduplicates the given ids, drops those already cached and
	 * loads the rest.  Returns the ids that were loaded, or null.
	 */
	private static int[] prepareResources(int[] hFiles) {
		if (hFiles.length > 0) {
			setCounterMax(1, 2);
			int mask = 0xff7fff;
			int[] sorted = hFiles;
			sortMasked(hFiles, 0, sorted.length - 1, mask);
			int length = sorted.length;
			int last = 0;
			for (int i = 1; i < length; i++) {
				if (sorted[i] != sorted[last]) {
					last++;
					sorted[last] = sorted[i];
				}
			}
			last++;
			int[] unique = new int[last];
			System.arraycopy(sorted, 0, unique, 0, last);
			addCounter(1, 1);

			int uniqueLen = unique.length;
			int j = uniqueLen;
			// drop the ones already cached
			for (int i = 0; i < uniqueLen; i++) {
				if (getValue(unique[i]) != null) {
					unique[i] = 0;
					j--;
				}
			}
			int[] hFilesToLoad;
			if (j == uniqueLen)
				hFilesToLoad = unique;
			else if (j == 0)
				hFilesToLoad = null;
			else {
				int[] idset = new int[j];
				int k = -1;
				for (int i = 0; i < uniqueLen; i++)
					if (unique[i] != 0)
						idset[++k] = unique[i];
				hFilesToLoad = idset;
			}
			hFiles = hFilesToLoad;
			resetCounter(1);
			if (hFiles != null) {
				setCounterMax(2, hFiles.length);
				int i2 = 0;
				while (i2 < hFiles.length) {
					final int resNR = hFiles[i2];
					if ((resNR & 0x20000000) != 0) {
						// reads a run of entries and continues after them
						i2 = readPackedBlock(hFiles, i2);
						continue;
					}
					putValue(resNR, loadResource(resNR, false));
					i2++;
					addCounter(2, 1);
				}
				resetCounter(2);
			}
		}
		return hFiles;
	}

	private static char[] loadCharArray(int hFile) {
		if ((0x7fff == (hFile)) || (0 == (hFile)))
			return null;

		Object str = getValue(hFile);
		if (null == str) {
			singleIdBuffer[0] = hFile;
			prepareResources(singleIdBuffer);
			str = getValue(hFile);
		}
		return (char[]) str;
	}

	private static void queueLoad(int fromId) {
		if ((0x7fff != (fromId)) && (0 != (fromId))) {
			if (loadQueue == null) {
				loadQueue = new int[Math.max(8, fadeTime >> 1)];
				fadeTime = 0;
			}
			loadQueue[fadeTime] = fromId;
			fadeTime++;
			int length = loadQueue.length;
			if (fadeTime >= length) {
				int[] tmp = new int[length << 1];
				System.arraycopy(loadQueue, 0, tmp, 0, length);
				loadQueue = tmp;
			}
		}
	}

	private static void flushQueue() {
		for (int i = 0; i < 3; i++) {
			ballSpeeds[i] = 0;
			ballAngles[i] = 0;
		}

		addCounter(0, 0);
		if (loadQueue == null)
			return;
		setCounterMax(0, fadeTime);
		int[] ids = flattenIntArrays(loadQueue, 0, fadeTime);
		resetCounter(0);
		fadeTime = 0;

		loadedIds = prepareResources(ids);
	}

	private static void releaseLoaded() {
		if (loadedIds != null) {
			for (int i = loadedIds.length - 1; i >= 0; --i) {
				releaseKey(loadedIds[i]);
			}
			loadedIds = null;
		}
	}

	/**
	 * returns once the lock flag has been cleared.
	 */
	private static void waitWhileLocked() {
		while (dropping) {
			try {
				Thread.sleep(500);
			} catch (final InterruptedException ie) {
			}
		}
	}

	private static void initFonts() {
		cursorPos = readPackedInt("\u0800\u0007", defaultStringId);
		queueLoad(621281688);
		queueLoad(621281727);
		queueLoad(0);
		flushQueue();
		currentLevel = loadLevel(587465154);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontBaseline = 0;
		lineHeight = font.getHeight() - 2;
		buttonHeight = font.getBaselinePosition() + 2;
		defaultColor = colorPair[0] = new Integer(0xffffff);
		for (int i = 1; i < 2; i++) {
			colorPair[1] = colorPair[0];
		}
		// widest character and widest digit
		char[] tmp = loadCharArray(1644102016);
		for (int i = 0; i < tmp.length; i++) {
			animPhase = Math.max(animPhase, font.charWidth(tmp[i]));
		}
		for (int i = 0; i < 10; i++) {
			bonusTimer = Math.max(bonusTimer, font.charWidth((char) (i + 48)));
		}
		releaseLoaded();
		if (defaultLanguage != 0) {
			hintText = loadCharArray(570360066);
		}
		if (defaultLanguage == languageCode)
			loadCharArray(570360068);
		System.gc();
	}

	private static void clearTemporaryFonts() {
		playPanel = null;
		infoPanel = null;
		helpPanel = null;
		System.gc();
	}

	private static void reloadIfNeeded() {
		if (!coreLoaded) {
			if (loaded) {
				loaded = false;
				clearResources();
			}

			System.gc();
			queueCoreResources();
			flushQueue();

			loadCoreSprites();
			releaseLoaded();

			cellNames = new char[13][30];
			messageFlags = new int[13];
			System.gc();
		}
	}

	private static void queueCoreResources() {
		queueLoad(621281727);
		queueLoad(621281692);
		queueLoad(621281687);
	}

	private static void loadCoreSprites() {
		coreLoaded = true;
		hudSprite = loadLevel(570556829);
		bannerSprite = loadLevel(570687936);
		cursorSprite2 = loadLevel(570687937);
		bottomPanel = loadLevel(570687940);
		downArrow = loadLevel(570687939);
	}

	private static void loadGameData() {
		try {
			footerText = null;
			bodyText = null;

			clearResources();
			final DataInputStream is = new DataInputStream(openResource(50332107));

			initialValues = new int[1];
			for (int i = 0; i < 1; i++) {
				int[] values = loadIntArray(621281843);
				initialValues[0] = values[0];
				releaseKey(621281843);
			}

			frameSpriteIds = new short[5][][];
			framesX = new short[5][][];
			framesY = new short[5][][];
			mapLayerD = new short[5][][];
			spriteSheets = new int[5][][];
			rotationCache = new int[5][][];

			// compressed animation data
			packedChunks = new byte[22][];
			for (int i = 0; i < 22; i++) {
				packedChunks[i] = new byte[is.readShort()];
				is.read(packedChunks[i]);
			}

			columnWidths = new int[305];
			argTable = new short[305];
			extraTable = new short[305];
			bytePalette = new byte[260];
			flagTable = new byte[260];
			levelData = new byte[260];
			sprites = new Sprite2[260];
			for (int i = 0; i < 260; i++) {
				columnWidths[i] = initialValues[is.readByte()] + is.readUnsignedByte();
				bytePalette[i] = is.readByte();
				flagTable[i] = is.readByte();
				levelData[i] = is.readByte();
			}
			for (int i = 260; i < 305; i++) {
				columnWidths[i] = is.readInt();
				argTable[i] = is.readShort();
				extraTable[i] = is.readShort();
			}
			is.close();

			loadSpriteData(4);
			loadSpriteData(colorIndex);
			loadSprites(colorIndex, colorIndex2);
			loadSprites(4, colorIndex * 5 + colorIndex2);

			allocateTextBuffer();
			initLineBuffer();

		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	private static void paintHud(final Graphics g) {
		fillBackground(g, 0x0d1066);
		hudSprite.draw(g,
				screenWidth / 2, 0, Graphics.TOP
				| Graphics.HCENTER);
	}

	private static void updateLastAccessTime(final int i) {
		if (i != 0)
			activeBalls = i;
	}

	/**
	 * Draws a 7 pixel border (only its inner black line if id is -1) and
	 * fills the inside if backColor is not -1.
	 */
	private static void drawFrame(final Graphics g, final int w, final int h, final int x, final int y, final boolean keys, final int id, final int backColor) {
		for (int i = id == -1 ? 6 : 0; i < 7; ++i) {
			switch (i) {
				case 0:
				case 1:
					g.setColor(keys ? colorPalette[id % 3] : 0x444ac4);
					break;
				case 2:
				case 3:
					g.setColor(keys ? colorPalette[(id + 1) % 3] : 0x0cc60c);
					break;
				case 4:
				case 5:
					g.setColor(keys ? colorPalette[(id + 2) % 3] : 0x444ac4);
					break;
				case 6:
					g.setColor(0x000000);
					break;
			}
			g.drawRect(w + i, h + i, x - 1 - (i << 1), y - 1 - (i << 1));
		}
		if (backColor != -1) {
			g.setColor(backColor);
			g.fillRect(w + 7, h + 7, x - 14, y - 14);
		}
	}

	/**
	 * Adds a text line, followed by "  < arg >" if arg is given.
	 */
	private static void appendLine(final char[] text, final int color, final char[] arg, final int flags) {
		int textbase = charArrayLength(text);
		final char[] target = cellNames[lineTotal];
		System.arraycopy(text, 0, target, 0, textbase);
		target[textbase] = 0;

		if (arg != null) {
			final int argbase = charArrayLength(arg);
			for (int i = 0; i < 2; i++) {
				target[textbase++] = ' ';
			}
			target[textbase++] = '<';
			target[textbase++] = ' ';
			System.arraycopy(arg, 0, target, textbase, argbase);
			int delim = textbase + argbase;
			target[delim++] = ' ';
			target[delim++] = '>';
			target[delim] = 0;
		}

		messageFlags[lineTotal++] = flags;
	}

	private static void appendMessage(final int hFile, final int flags) {
		appendLine(loadCharArray(hFile), -1, null, flags);
	}

	private static void appendMessageWithArg(final int hFile, final char[] arg, final int flags) {
		appendLine(loadCharArray(hFile), -1, arg, flags);
	}

	private static void pushState(final int to) {
		advanceState();
		savedX[depth] = gameState;
		menuOptions[depth] = cursor;
		savedMode[depth] = savedCursor;
		++depth;
		setCursor(to, 0, 0);
	}

	private static void popStateIfAny() {
		if (depth > 0) {
			depth = 1;
			popState();
		}
	}

	private static void popState() {
		advanceState();
		--depth;
		setCursor(savedX[depth], menuOptions[depth], savedMode[depth]);
	}

	private static void setCursor(final int state, final int dir, final int fromDir) {
		drawX = state;
		drawY = dir;
		drawMode = fromDir;
	}
}
