/*
 * Reads the stream MakeResources.sounds writes and builds, realizes and prefetches one Player for
 * each sound. Only one sound plays at a time, because play stops and rewinds the last started
 * track before starting its own. Any load failure turns sound off, after which play and stop
 * return at once. load must run before play, which indexes tracks.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;

public class SoundManager {
    public static boolean enabled = true;
    public static javax.microedition.media.Player[] tracks;
    public static int currentTrack = -1;

    // "/sm.dat": a byte count, then for each sound its content type (UTF) and an int length before its bytes
    public static void load(DataInputStream in) {
        try {
            tracks = new javax.microedition.media.Player[in.readByte()];
            for (int i = 0; i != tracks.length; i++) {
                String type = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                tracks[i] = Manager.createPlayer(new ByteArrayInputStream(data), type);
                tracks[i].realize();
                tracks[i].prefetch();
            }
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
    }

    // mode 0 loops until stopped, 1 plays once
    public static void play(int id, int mode) {
        if (!enabled || id < 0 || id >= tracks.length)
            return;
        stop();
        try {
            // A loop count of -1 repeats until the track is stopped, and 1 plays it once.
            tracks[id].setLoopCount(mode == 0 ? -1 : 1);
            tracks[id].start();
            currentTrack = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        if (!enabled || currentTrack < 0)
            return;
        try {
            tracks[currentTrack].stop();
            tracks[currentTrack].setMediaTime(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
