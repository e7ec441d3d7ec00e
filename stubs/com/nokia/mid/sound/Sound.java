package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A stand-in for the Nokia UI API sound class, which no registry serves. It keeps only the
 * members the game calls and hands the sound on to MMAPI: format 5 (WAV) as "audio/x-wav" and
 * format 1 (tone) as an MMAPI tone sequence, "audio/x-tone-seq". Like a device API it fails
 * silently: where audio is unavailable the sound stays quiet and nothing is thrown.
 */
public class Sound {
    private final byte[] data;
    private final String type;
    private Player player;

    public Sound(byte[] data, int format) {
        this.data = data;
        this.type = format == 5 ? "audio/x-wav" : "audio/x-tone-seq";
    }

    /**
     * Plays the sound loop times; 0 loops for ever. A new player is made for each play, since a
     * player may close itself at the end of the media.
     */
    public void play(int loop) {
        stop();
        if (data == null) return;
        try {
            Player p = Manager.createPlayer(new ByteArrayInputStream(data), type);
            if (p != null) {
                if (loop != 1) {
                    p.setLoopCount(loop == 0 ? -1 : loop);
                }
                player = p;
                p.start();
            }
        } catch (Exception e) {
        }
    }

    public void stop() {
        Player p = player;
        player = null;
        if (p != null) {
            try {
                p.stop();
            } catch (Exception e) {
            }
            try {
                p.close();
            } catch (Exception e) {
            }
        }
    }

    public void release() {
        stop();
    }
}
