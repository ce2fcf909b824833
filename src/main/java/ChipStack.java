/*
 * Splits a balance into counts of four chip values and draws them as stacks. The values come from
 * chipValues, which reads PokerCanvas.gameMode and roundIndex, so chips only follow a mode or
 * round change once update runs again. save writes only the balance, and load recomputes the chips
 * from it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class ChipStack {
    public static int cellWidth;
    public static int cellHeight;
    // chip values of the normal game, and of each tournament round
    public static int[] presetAmounts = {5, 25, 100, 500};
    public static int[][] presetGrid = {
            {1, 5, 10, 25}, {5, 10, 25, 100}, {10, 25, 100, 500},
            {25, 100, 500, 1000}, {50, 100, 500, 1000}, {100, 500, 1000, 5000}
    };
    public int balance;
    public int[] chips;

    public ChipStack() {
        balance = 0;
        chips = new int[4];
    }

    /**
     * Mode 1 uses the fixed values. Any other mode takes the round's row, and rounds past the
     * sixth reuse the last row.
     */
    private static int[] chipValues() {
        if (PokerCanvas.gameMode == 1)
            return presetAmounts;
        int round = PokerCanvas.roundIndex;
        if (round > presetGrid.length - 1)
            round = presetGrid.length - 1;
        return presetGrid[round];
    }

    /**
     * Splits greedily from the highest value down, and any remainder adds one chip of the lowest
     * value. With 137 and values 5, 25, 100, 500: none of 500, 1 of 100, 1 of 25 and 2 of 5,
     * leaving 2, so 3 of 5.
     */
    public void update() {
        int[] values = chipValues();
        int rest = balance;
        for (int i = values.length - 1; i >= 0; i--) {
            chips[i] = rest / values[i];
            rest -= chips[i] * values[i];
        }
        if (rest > 0)
            chips[0]++;
    }

    public void setBalance(int value) {
        balance = value;
        update();
    }

    public void save(DataOutputStream out) {
        try {
            out.writeInt(balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(DataInputStream in) {
        try {
            balance = in.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        update();
    }

    // draws one stack a chip value, the highest first from x leftwards (or rightwards when
    // alignRight is false), each stack standing on y; empty stacks take no room unless showEmpty
    public void paint(Graphics g, boolean showEmpty, int x, int y, boolean alignRight) {
        int set = PokerCanvas.gameMode == 1 ? 1 : 0;
        int step = alignRight ? -(cellWidth + 1) : cellWidth + 1;
        int anchor = alignRight ? Graphics.BOTTOM | Graphics.RIGHT : Graphics.BOTTOM | Graphics.LEFT;
        for (int i = chips.length - 1; i >= 0; i--) {
            if (chips[i] == 0 && !showEmpty)
                continue;
            // At most ten chips are drawn per stack, each 3 pixels above the one below.
            int count = chips[i] > 10 ? 10 : chips[i];
            for (int c = 0; c != count; c++)
                g.drawImage(PokerCanvas.tabImages[set][i], x, y - c * 3, anchor);
            x += step;
        }
    }
}
