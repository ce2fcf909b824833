import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Card {
    public boolean revealed;
    public byte rank;
    public byte CARD_NUMBER;

    public Card(int number, int number2, boolean bl) {
        this.rank = (byte)number;
        this.CARD_NUMBER = (byte)number2;
        this.revealed = bl;
    }

    public Card(int number, int number2) {
        this.rank = (byte)number;
        this.CARD_NUMBER = (byte)number2;
        this.revealed = false;
    }

    public Card() {
        this.rank = -1;
        this.CARD_NUMBER = -1;
        this.revealed = false;
    }

    public boolean draw(Graphics graphics, int x, int y, boolean bl) {
        return this.drawCard (graphics, x, y, bl, false );
    }

    public boolean drawCard(Graphics graphics, int n, int n2, boolean bl, boolean bl2) {
        int cardRank;
        int yOffset;
        int xOffset;
        boolean visible = bl || this.revealed;
        if (visible) {
            graphics.drawImage( PokerCanvas.feltImage , n, n2, 20);
            cardRank = this.rank < 2 ? 0 : 1;
            xOffset = 3;
            yOffset = 2;
            if (this.CARD_NUMBER == 8) {
               xOffset = 3;
               yOffset = 2;
            }
            graphics.drawImage( PokerCanvas.cardImages [cardRank][this.CARD_NUMBER], xOffset + n, yOffset + n2, 20);
            graphics.drawImage( PokerCanvas.suitIcons [this.rank], n + 13, n2 + 23, 3);
        }
        return visible;
    }

    public void save( DataOutputStream s )
	{
        try
		{
			s.writeByte( rank );
			s.writeByte( CARD_NUMBER );
        }
		catch (Exception e)
		{
			
		}
	}
	
	public void load( DataInputStream d )
	{
		revealed = true;
        try
		{
		    rank = d.readByte();
			CARD_NUMBER = d.readByte();
        }
		catch (Exception e)
		{
			
		}
	}
}
