/*
 * Keeps ten score entries in ascending order, lowest at index 0 and highest at index 9, with -1
 * and an empty name marking an empty slot. toBytes writes each entry as an int score, a long
 * timestamp and a UTF name; fromBytes reads the same layout back, so the two must change together.
 * addRecord inserts a score by dropping the entry at index 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreTable {

    public int[] scores = new int[10];
    public long[] timestamps = new long[10];
    public String[] names = new String[10];

    public ScoreTable() {
        for (int i = 0; i < scores.length; i++) {
            scores[i] = -1;
            timestamps[i] = -1;
            names[i] = "";
        }
    }

    public boolean isFull() {
        // Reports false only while the last slot still holds -1.
        if (scores[scores.length - 1] == -1)
            return false;
        return true;
    }

    /**
     * With clear set, ten empty entries are written in the same layout and the fields are left
     * untouched.
     */
    public byte[] toBytes(boolean clear) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        if (!clear) {
            int i;
            for (i = 0; i < scores.length; i++) {
                out.writeInt(scores[i]);
                out.writeLong(timestamps[i]);
                out.writeUTF(names[i]);
            }
        } else {
            int i;
            for (i = 0; i < scores.length; i++) {
                out.writeInt(-1);
                out.writeLong(-1);
                out.writeUTF("");
            }
        }
        out.flush();

        return baos.toByteArray();
    }

    public void fromBytes(byte[] src) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(src);
        DataInputStream in = new DataInputStream(bais);
        int i;
        for (i = 0; i < scores.length; i++) {
            scores[i] = in.readInt();
            timestamps[i] = in.readLong();
            names[i] = in.readUTF();
            System.out.println("lhp" + i + ":" + scores[i]);
        }
    }

    /**
     * Scans down from the top for the first score not above the new one, shifts the lower entries
     * down and drops index 0. E.g. ..., 40, 60, 80 plus 70: 60 at index 8 qualifies, so 70 goes to
     * index 8. On a tie the new score ranks above the older one, and a score below every entry is
     * not stored.
     */
    public void addRecord(int score, long timestamp, String name) {
        System.out.println("add record :{" + name + "/" + score + "}");
        int i, k;
        boolean first = true;
        i = scores.length - 1;

        while (i > -1 && first) {

            if (scores[i] <= score) {

                try {
                    for (k = 0; k < i; k++) {
                        scores[k] = scores[k + 1];
                        timestamps[k] = timestamps[k + 1];
                        names[k] = names[k + 1];
                    }
                } catch (ArrayIndexOutOfBoundsException exc) {
                }

                scores[i] = score;
                timestamps[i] = timestamp;
                names[i] = name;
                first = false;
            }
            i--;
        }
    }
}
