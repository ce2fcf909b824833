/*
 * Holds one playing card as a suit byte, a rank byte and a face-up flag. It draws the card from
 * the canvas's shared image tables, or stores it as a two-byte stream record. A card is drawn only
 * when it is revealed or the caller forces it face up. save and load both handle suit first, then
 * rank.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Card {
    public boolean revealed;
    public byte suit;
    public byte rank;

    public Card(int suit, int rank, boolean revealed) {
        this.suit = (byte)suit;
        this.rank = (byte)rank;
        this.revealed = revealed;
    }

    public Card(int suit, int rank) {
        this.suit = (byte)suit;
        this.rank = (byte)rank;
        this.revealed = false;
    }

    /**
     * Both fields at -1 mark a card with no value. Such a card must not reach drawCard, which uses
     * suit and rank as array indices.
     */
    public Card() {
        this.suit = -1;
        this.rank = -1;
        this.revealed = false;
    }

    public boolean draw(Graphics graphics, int x, int y, boolean faceUp) {
        return this.drawCard (graphics, x, y, faceUp, false );
    }

    public boolean drawCard(Graphics graphics, int x, int y, boolean faceUp, boolean bl2) {
        int color;
        int yOffset;
        int xOffset;
        boolean visible = faceUp || this.revealed;
        if (visible) {
            graphics.drawImage( PokerCanvas.feltImage , x, y, 20);
            // Suits 0 and 1 take rank artwork from row 0, and any other suit from row 1. The suit
            // icon is centered (anchor 3) at 13, 23 from the card's top-left corner.
            color = this.suit < 2 ? 0 : 1;
            xOffset = 3;
            yOffset = 2;
            if (this.rank == 8) {
               xOffset = 3;
               yOffset = 2;
            }
            graphics.drawImage( PokerCanvas.cardImages [color][this.rank], xOffset + x, yOffset + y, 20);
            graphics.drawImage( PokerCanvas.suitIcons [this.suit], x + 13, y + 23, 3);
        }
        return visible;
    }

    /**
     * Only suit and rank are written, not revealed. Write errors are ignored, so the caller gets
     * no signal.
     */
    public void save( DataOutputStream s )
	{
        try
		{
			s.writeByte( suit );
			s.writeByte( rank );
        }
		catch (Exception e)
		{
			
		}
	}
	
	public void load( DataInputStream d )
	{
		// Every loaded card comes back face up, even if it was hidden when saved. If a read fails,
		// the fields keep whatever was read before the failure.
		revealed = true;
        try
		{
		    suit = d.readByte();
			rank = d.readByte();
        }
		catch (Exception e)
		{
			
		}
	}
}
