/**
 * Holds one level as a 676-cell grid of type bytes and short values, decoded by load from a
 * compact byte stream, plus two header fields taken from its first byte. load must run before
 * cellTypes, cellValues or lastUsedRow mean anything. The row helpers treat cells as rows of 14
 * offset by one, while lastUsedRow divides by 26. typeOf classifies a cell by looking it up in
 * GameMidlet.enemyIds rather than in the decoded grid, and countEmpty uses it to count type-0
 * cells behind a given cell within its row.
 */
public final class LevelData {
    public static byte[] cellTypes = new byte[676];
    public static short[] cellValues = new short[676];
    public static boolean hasFlagBit;
    public static int modeBits;

    /**
     * Cells 1 to 14 give row 0 and cell 15 gives row 1; cell 0 also yields 0 because Java integer
     * division truncates toward zero.
     */
    public static int rowOf(int cell) {
        return (cell - 1) / 14;
    }

    /**
     * Gives the first cell of a row under the same offset-by-one layout as rowOf: row 1 starts at
     * 15 and row 2 at 29, while row 0 is special-cased to start at 0.
     */
    public static int rowStart(int row) {
        return row == 0 ? 0 : row * 14 + 1;
    }

    /**
     * Walks down from cell, counting it too, and stops before the row's start, so for cell 20 it
     * checks cells 20 down to 16 because row 1 starts at 15.
     */
    public static int countEmpty(int cell) {
        int row;
        int end = rowStart(row = (cell - 1) / 14);
        int count = 0;
        for (; cell > end; cell--) {
            if (typeOf(cell) == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps a fixed set of enemy id values to kinds 1 to 4; any other value gives 0.
     */
    public static int typeOf(int cell) {
        int val;
        // Cells past the end of enemyIds count as type 0.
        if (cell < GameMidlet.enemyIds.length) {
            switch (val = GameMidlet.enemyIds[cell]) {
                case 587399588:
                case 587399593:
                case 587399606:
                case 587399620:
                    return 1;
                case 587399598:
                case 587399612:
                case 587399626:
                    return 2;
                case 587399599:
                case 587399613:
                case 587399627:
                    return 3;
                case 587399600:
                case 587399614:
                case 587399628:
                    return 4;
                default:
                    if (val == 587399634) {
                        return 1;
                    }
                    if (val == 587399640) {
                        return 2;
                    }
                    if (val == 587399641) {
                        return 3;
                    }
                    if (val == 587399642) {
                        return 4;
                    }
                    if (val == 587399648) {
                        return 1;
                    }
                    if (val == 587399654) {
                        return 2;
                    }
                    if (val == 587399655) {
                        return 3;
                    }
                    if (val == 587399656) {
                        return 4;
                    }
                    return 0;
            }
        }
        return 0;
    }

    public static void load(byte[] data) {
        int i;
        // Every cell starts as type -1 with value 0, which lastUsedRow treats as empty.
        for (i = 0; i < 676; i++) {
            cellTypes[i] = -1;
            cellValues[i] = 0;
        }
        int cell = 0;
        int ctrl = -1;
        byte flags = data[0];
        // Header byte: bit 0 sets hasFlagBit and bits 1 to 3 give modeBits, so 0x0B yields true
        // and 5.
        hasFlagBit = (flags & 1) != 0;
        modeBits = flags >> 1 & 7;
        // Skips data[1] groups of four bytes after the two header bytes before the cell stream
        // begins.
        int pos = (data[1] << 2) + 2;
        while (cell < 676) {
            int arg = 1;
            int opcode;
            // Opcodes below 31 select a cell type and write one entry; 31 to 56 clear the type and
            // skip 1 to 26 cells; 57 to 64 move nothing; 65 and above repeat the current type, 65
            // giving one entry.
            if ((opcode = data[pos++] & 255) < 31) {
                ctrl = opcode;
            } else if (opcode < 57) {
                ctrl = -1;
                arg = opcode - 31 + 1;
            } else if (opcode < 65) {
                arg = 0;
            } else {
                arg = opcode - 65 + 1;
            }
            if (ctrl == -1) {
                cell += arg;
            } else {
                for (i = 0; i < arg; i++) {
                    opcode = 0;
                    // Types 13 and 22 read a high byte and fall through to read the low byte,
                    // big-endian; 21, 24 and 30 read one byte; other types keep value 0. Bytes
                    // 0x01 0x02 under type 13 give 258.
                    switch (ctrl) {
                        case 13:
                        case 22:
                            opcode = (data[pos++] & 255) << 8;
                        case 21:
                        case 24:
                        case 30:
                            opcode |= data[pos++] & 255;
                            break;
                    }
                    cellValues[cell] = (short) opcode;
                    cellTypes[cell++] = (byte) ctrl;
                    // Each entry takes two cells, and the second is marked -2 so lastUsedRow
                    // counts it as used.
                    cellTypes[cell++] = -2;
                }
            }
        }
    }

    /**
     * Scans backward for the highest cell not still -1 and divides its index by 26; cell 30 gives
     * row 1, and an all-unset grid gives -1.
     */
    public static int lastUsedRow() {
        int i = 675;
        while (true) {
            if (i < 0) {
                return -1;
            }
            if (cellTypes[i] != -1) {
                return i / 26;
            }
            i--;
        }
    }
}
