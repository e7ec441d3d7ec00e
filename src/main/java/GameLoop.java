/*
 * Plays one sound resource at a time through the MIDP media API, and only while soundEnabled is
 * set. createPlayer picks a MIME type from bits of the resource id and builds a Player on the
 * stream from GameMidlet.openResource. play stops the previous player, then creates and starts a
 * new one and keeps it in currentPlayer. stop later stops, deallocates and closes that player.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameLoop {

    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    private static Player currentPlayer = null;
    private static Hashtable soundTable = null;

    private static Player createPlayer(int resourceId) {
        Player player = null;
        String mimeType;
        int type;
        // The bits under mask 0x1F000000 choose the MIME type; any value matching neither constant
        // falls back to WAV.
        if ((type = resourceId & 0x1F000000) == 184549376) {
            mimeType = "audio/midi";
        } else if (type == 167772160) {
            mimeType = "audio/mpeg";
        } else {
            mimeType = "audio/x-wav";
        }
        InputStream stream = null;
        try {
            player = Manager.createPlayer(stream = GameMidlet.openResource(resourceId), mimeType);
        } catch (Exception e) {
            // The stream is closed only when player creation fails; on success it stays open for
            // the Player to read.
            try {
                stream.close();
            } catch (Exception ex) {
            }
        }
        return player;
    }

    public static void play(int resourceId, int unused) {
        if (soundEnabled && resourceId != 0) {
            int loopCount = 1;
            int target = resourceId;
            if (soundEnabled && target != 0) {
                // Stopping first means at most one player is referenced at a time.
                stop();
                Object placeholder = null;
                Player player;
                currentPlayer = player = createPlayer(target);
                try {
                    if (loopCount != 1) {
                        if (loopCount == 0) {
                            loopCount = -1;
                        }
                        player.setLoopCount(loopCount);
                    }
                    player.start();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void stop() {
        Player player;
        if ((player = currentPlayer) != null) {
            try {
                player.stop();
                player.deallocate();
            } catch (Exception e) {
            }
            // close runs even if stop or deallocate threw, and the reference is then cleared so a
            // second stop does nothing.
            player.close();
            currentPlayer = null;
        }
    }

    public static void clearPlayer() {
        // Forgets the player without stopping or closing it, so the next stop() or play() leaves
        // that player running.
        currentPlayer = null;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }
}
