package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single crossword square. Type '.' marks a closed cell, which never takes a letter.
 */
public final class Square {
	private static Image tileImage;
	// cell type
	private char type;
	// letter to be drawn
	public char letter;
	public String clue;
	static {
		// Loaded once for all cells. If loading fails the image is null, and closed cells fall
		// back to a drawn bevel.
		try {
			tileImage = Image.createImage(GameSettings.getThemeImagePath());
		} catch (IOException ex) {
			tileImage = null;
			ex.printStackTrace();
		}
	}
	/**
	 * Constructor.
	 */
	public Square(char type) {
		this.type = type;
		// if type is not closed initialize letter to a space
		letter = type != '.' ? ' ' : '.';
	}

	public final void setLetter(char letter) {
		if (type != '.')
			this.letter = letter;
	}

	public final void setClue(String clue) {
		// A null clue throws here, because new String(null) fails; hasClue becomes true only after
		// a successful call.
		this.clue = new String(clue);
	}

	public final boolean isOpen() {
		return type != '.';
	}

	public final boolean isFilled() {
		return type != '.' && letter != ' ';
	}

	public final boolean hasClue() {
		return clue != null;
	}

	// g is assumed to be in the correct position
	public final void paint(Graphics g) {
		// background of the square
		if (isOpen()) {
			// draw border of the square
			g.setColor(GameSettings.getThemeColor(3));
			// Fill the full cell in the border color, then paint the inside one pixel in, leaving
			// a 1-pixel border.
			g.fillRect(0, 0, GameSettings.getCellHeight() + 1, GameSettings
					.getCellWidth() + 1);
			// fill the square
			g.setColor(GameSettings.getThemeColor(1));
			g.fillRect(1, 1, GameSettings.getCellHeight() - 1, GameSettings
					.getCellWidth() - 1);
			// draw clue indicator
			g.setColor(GameSettings.getThemeColor(3));
			// draw a square outer fill for clue indicator
			if (hasClue()) {
				// Each leg of the clue triangle is (cellHeight - 1) / 5 + 1 pixels. For example, a
				// 21-pixel cell gives 5 diagonal lines.
				int height = (GameSettings.getCellHeight() - 1) / 5 + 1;
				for (int i = 0; i < height; i++) {
					g.drawLine(i + 1, 1, 1, i + 1);
				}
			}

			// draw letter
			if (isFilled()) {
				g.setFont(GameSettings.getFont());
				g.drawChar(letter, (GameSettings.getCellHeight() - 1) / 2 + 1,
						(GameSettings.getCellWidth()
								- GameSettings.getFontSize() - 1) / 2 + 1,
						Graphics.HCENTER | Graphics.TOP);
			}
			// draw closed box
		} else {
			if (getTileImage() != null) {
				g.setColor(GameSettings.getThemeColor(3));
				g.fillRect(0, 0, GameSettings.getCellHeight() + 1, GameSettings
						.getCellWidth() + 1);
				g.drawImage(getTileImage(), 1, 1, Graphics.LEFT | Graphics.TOP);
			} else {
				// square border
				g.setColor(GameSettings.getThemeColor(3));
				g.fillRect(0, 0, GameSettings.getCellHeight() + 1, GameSettings
						.getCellWidth() + 1);
				// square background
				g.setColor(GameSettings.getThemeColor(0));
				g.fillRect(1, 1, GameSettings.getCellHeight() - 1, GameSettings
						.getCellWidth() - 1);
				// draw the inner left and top edges
				g.setColor(GameSettings.getThemeColor(1));
				g.fillRect(1, 1, 1, GameSettings.getCellWidth() - 1);
				g.fillRect(1, 1, GameSettings.getCellHeight() - 1, 1);
			}
		}
	}

	public static void reloadImage() {
		try {
			// Same loading as the static block, so a theme change takes effect on closed cells.
			tileImage = Image.createImage(GameSettings.getThemeImagePath());
		} catch (IOException ex) {
			tileImage = null;
			ex.printStackTrace();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Accessors
	// ////////////////////////////////////////////////////////////////////
	public static Image getTileImage() {
		return tileImage;
	}
}
