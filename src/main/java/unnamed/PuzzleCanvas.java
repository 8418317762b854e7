package unnamed;

import Crossword.CrosswordMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This is the canvas on which the crossword is
 * drawn and interated with.
 */
public final class PuzzleCanvas extends Canvas implements Runnable {
	private CrosswordMIDlet midlet;
	private MenuCanvas screen;
	// crossword being played
	public CrosswordBoard board;
	// cursor position
	public Cell cursor;
	// true while key input and timers are suspended
	private boolean paused = false;
	// direction in which the cursor advances after a letter is entered
	public int inputDirection = 1;
	// scrolltext widget user for dialog display
	private ScrollText dialog;
	// key held down, repeated by the run loop
	private int heldKey = 0;
	// boolean to indicate whether idle timers are enabled
	private boolean idleTimerOn;
	// font used to measure the line height
	private Font font = GameSettings.getFont();
	// height of toolbar
	private int barHeight;
	// height of line of text
	private int lineHeight;
	private int padding = 2;
	// set to true to advance the cursor after a letter has been entered
	private boolean advancePending = false;
	// some timestamps
	private long advanceDeadline, blinkDeadline, idleDeadline, repeatDeadline;
	/**
	 * Constructor.
	 */
	public PuzzleCanvas(CrosswordMIDlet midlet, MenuCanvas screen,
			int levelIndex) {
		this.midlet = midlet;
		this.screen = screen;
		setFullScreenMode(true);
		// A line of text is the font height plus the 2-pixel padding. For example, a 14-pixel font
		// gives 16.
		lineHeight = font.getHeight() + padding;
		// The toolbar is a tenth of the screen height, but never shorter than one text line. For
		// example, a 320-pixel screen gives 32, while a 120-pixel screen gives 12, which is raised
		// to 16.
		barHeight = screen.getHeight() / 10;
		if (barHeight < lineHeight)
			barHeight = lineHeight;

		board = new CrosswordBoard(this, levelIndex);
		cursor = new Cell(GameSettings.getCellHeight(), GameSettings
				.getCellWidth(), this);
		new Thread(this).start();

		dialog = new ScrollText(this, GameSettings.getLabel(13), "", 0, 0,
				getWidth(), getHeight(), 1);
		dialog.backgroundColor = GameSettings.getThemeColor(0);
		dialog.textColor = GameSettings.getThemeColor(4);
	}

	public final void sizeChanged(int w, int h) {
		// The board and dialog are rebuilt for the new size on the same level, so the dialog again
		// covers the whole canvas. A dialog on show stays on show with its text, and the one it
		// replaces is unfocused so that its thread ends.
		board = new CrosswordBoard(this, board.levelIndex);
		ScrollText shown = dialog;
		dialog = new ScrollText(this, shown.title, shown.text, 0, 0,
				getWidth(), getHeight(), 1);
		dialog.backgroundColor = GameSettings.getThemeColor(0);
		dialog.textColor = GameSettings.getThemeColor(4);
		dialog.setFocused(shown.focused);
		shown.focused = false;
	}

	public final synchronized void paint(Graphics g) {
		// draw board
		board.paintTo(g);
		// draw cursor
		if (cursor.visible && cursor.highlighted) {
			cursor.paintCell(g);
		}
		if (dialog.focused)
			dialog.paint(g);

		// draw toolbar
		if (screen.running && GameSettings.isToolbarVisible()) {
			// translate to the bottom
			g.translate(0, getHeight() - barHeight);
			// draw bar background
			g.setColor(GameSettings.getThemeColor(0));
			g.fillRect(0, 0, getWidth(), barHeight);
			// draw bar border
			g.setColor(0x000000);
			g.drawRect(0, 0, getWidth() - 1, barHeight - 1);
			// draw clue button
			int buttonDim = barHeight - 2;
			buttonDim -= barHeight / 2;
			int xPos = (getWidth() - buttonDim) / 2;
			int yPos = (barHeight - buttonDim) / 2;
			int boxSize = buttonDim / 5;
			// The clue button is drawn only when the cell under the cursor has a clue.
			if (board
					.cellAt(cursor.position.column, cursor.position.row)
					.hasClue()) {
				g.setColor(GameSettings.getThemeColor(4));
				for (int i = 0; i < boxSize; i++) {
					g.drawLine(xPos + i, yPos + buttonDim / 2 - boxSize, xPos
							+ buttonDim / 3, yPos + buttonDim - 1);
					g.drawLine(xPos + buttonDim / 3, yPos + buttonDim - 1, xPos
							- i + buttonDim - 1, yPos);
				}
			}


			// draw input direction toggle button
			if (board.cellAt(cursor.position.column, cursor.position.row)
					.isOpen()) {
				// this arc represents a clock dial
				g.setColor(GameSettings.getThemeColor(4));
				xPos = buttonDim / 2 + 2;
				int radius = 0;

				g.setColor(GameSettings.getThemeColor(4));
				g.fillArc(xPos + radius, yPos + radius, buttonDim - radius - 1,
						buttonDim - radius, 0, 270);
				g.setColor(GameSettings.getThemeColor(0));
				// The inner arc is inset by the stroke thickness minus one, but at least 1, so the
				// dial stays a ring even when boxSize is 1.
				if ((radius = boxSize - 1) == 0)
					radius = 1;
				g.fillArc(xPos + radius, yPos + radius, buttonDim - 2 * radius
						- 1, buttonDim - radius - 1, 0, 270);

				// clock hands
				g.setColor(GameSettings.getThemeColor(4));

				for (int i = 0; i < boxSize; i++) {
					g.drawLine(xPos + buttonDim - buttonDim / 8, yPos
							+ buttonDim / 2 + i, xPos + buttonDim - buttonDim
							/ 8 - buttonDim / 4, yPos + buttonDim / 2
							- buttonDim / 8 + i / 2);
					g.drawLine(xPos + buttonDim - buttonDim / 8, yPos
							+ buttonDim / 2 + i, xPos + buttonDim - buttonDim
							/ 8 + buttonDim / 8 + i / 2, yPos + buttonDim
							/ 2 - buttonDim / 4 + i);
				}
			}


			// draw quit button
			xPos = getWidth() - buttonDim - 1 - buttonDim / 2;
			g.setColor(GameSettings.getThemeColor(4));
			for (int i = 0; i < boxSize; i++) {
				g.drawLine(xPos + i, yPos, xPos + buttonDim - i - 1, yPos
						+ buttonDim - i - 1);
				g.drawLine(xPos + buttonDim - i - 1, yPos, xPos + i, yPos
						+ buttonDim - i - 1);
			}
			// Undo the translation so later drawing starts from the canvas origin again.
			g.translate(0, -(getHeight() - barHeight));
		}
	}

	public final synchronized void keyPressed(int key) {
		// pass keysthrough dialog
		if (dialog.focused) {
			dialog.handleKey(key);
			if (!dialog.focused) {
				cursor.visible = true;
				paused = false;
			}
			return;
		}
		// reset idle timer
		if (idleTimerOn && !paused)
			idleDeadline = System.currentTimeMillis() + 10000;
		// quit
		if (key == GameSettings.getKeyCode(5)) {
			paused = true;
			midlet.setScreen(screen);
			// numeric keys for mult-tap input on the focused cell
		} else if (key == Canvas.KEY_NUM0 || key == Canvas.KEY_NUM1
				|| key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM3
				|| key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM5
				|| key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM7
				|| key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM9) {
			if (board.cellAt(cursor.position.column, cursor.position.row)
					.isOpen()) {
				try {
					// Cancel any pending auto-advance before changing the letter. The restart
					// below opens a new 800 ms window, so repeated taps cycle letters in the same
					// cell.
					cancelAdvance();
					board
							.cellAt(cursor.position.column, cursor.position.row)
							.setLetter(cursor.multiTap.nextLetter(key));

					cursor.requestRepaint();
					board.selectCell(cursor.position);
					scheduleAdvance();
				} catch (Exception e) {
				}
			}
			// show clue
		} else if (key == GameSettings.getKeyCode(4)
				&& board.cellAt(cursor.position.column, cursor.position.row)
						.isOpen()) {
			idleTimerOn = false;
			showClue(cursor.position.column, cursor.position.row);
			// toggle input direction
		} else if (key == GameSettings.getKeyCode(7)
				&& board.cellAt(cursor.position.column, cursor.position.row)
						.isOpen()) {
			toggleDirection();
		} else {
			// All other keys are not acted on here; the run loop repeats them every 200 ms until
			// released.
			heldKey = key;
		}
	}

	public final void keyReleased(int key) {
		if (dialog.focused)
			dialog.stopScroll();
		// Only releasing the held key stops the repeat; releasing some other key does not.
		if (heldKey != 0 && heldKey == key)
			heldKey = 0;
	}

	private void moveUp() {
		Cell previous = (Cell) cursor.copy();
		boolean atEdge = true;
		// When moveUp returns false, the view scrolls instead. Row -1 is the top limit set by
		// startPuzzle.
		if (cursor.moveUp())
			atEdge = false;
		if (atEdge) {
			if (board.viewOrigin.row <= -1)
				return;
			board.viewOrigin.row--;
			cursor.position.row = cursor.position.row - 1;
			board.scrollView(3);
			repaint(0, 0, getWidth(), getHeight());
		} else {
			// Only the old and new cells are repainted, plus the toolbar, whose buttons depend on
			// the cell under the cursor.
			previous.requestRepaint();
			cursor.requestRepaint();
			if (GameSettings.isToolbarVisible())
				repaint(0, getHeight() - barHeight, getWidth(), barHeight);
		}
	}

	private void moveDown() {
		Cell previous = (Cell) cursor.copy();
		boolean atEdge = true;
		// A pending multi-tap letter is committed before the cursor leaves the cell.
		if (cursor.multiTap.isActive())
			board.selectCell(cursor.position);
		if (cursor.moveDown())
			atEdge = false;
		if (atEdge) {
			// don't go beyond the last row
			if (cursor.position.row < board.height - 1) {
				// The cursor is toggled off while the view shifts and back on afterwards.
				cursor.toggleVisible();
				board.viewOrigin.row++;
				cursor.position.row = cursor.position.row + 1;
				board.scrollView(4);
				cursor.toggleVisible();
			}
			repaint(0, 0, getWidth(), getHeight());
		} else {
			previous.requestRepaint();
			cursor.requestRepaint();
			if (GameSettings.isToolbarVisible())
				repaint(0, getHeight() - barHeight, getWidth(), barHeight);
		}
	}

	private void moveLeft() {
		Cell previous = (Cell) cursor.copy();
		boolean atEdge = true;
		if (cursor.moveLeft())
			atEdge = false;
		if (atEdge) {
			if (board.viewOrigin.column <= -1)
				return;
			board.viewOrigin.column--;
			cursor.position.column = cursor.position.column - 1;
			board.scrollView(1);
			repaint(0, 0, getWidth(), getHeight());
		} else {
			previous.requestRepaint();
			cursor.requestRepaint();
			if (GameSettings.isToolbarVisible())
				repaint(0, getHeight() - barHeight, getWidth(), barHeight);
		}
	}

	private void moveRight() {
		if (cursor.multiTap.isActive()) {
			board.selectCell(cursor.position);
			repaint(0, 0, getWidth(), getHeight());
		}
		Cell previous = (Cell) cursor.copy();
		boolean atEdge = true;
		if (cursor.moveRight())
			atEdge = false;
		if (atEdge) {
			// don't go beyond the last column
			if (cursor.position.column < board.width - 1) {
				cursor.toggleVisible();
				board.viewOrigin.column++;
				cursor.position.column = cursor.position.column + 1;
				board.scrollView(2);
				cursor.toggleVisible();
			}
			repaint(0, 0, getWidth(), getHeight());
		} else {
			previous.requestRepaint();
			cursor.requestRepaint();
			if (GameSettings.isToolbarVisible())
				repaint(0, getHeight() - barHeight, getWidth(), barHeight);
		}
	}

	private void toggleDirection() {
		// 0 advances downward after a letter and 1 advances to the right; see run.
		inputDirection = inputDirection == 0 ? 1 : 0;
	}

	private void showClue(int column, int row) {
		if (board.cellAt(column, row).hasClue()) {
			String title = GameSettings.getLabel(13);
			String msg = board.cellAt(column, row).clue;
			dialog.title = title;
			dialog.setText(msg);
			// The cursor stays hidden until keyPressed sees the dialog lose focus.
			cursor.visible = false;
			dialog.setFocused(true);
		}
	}

	public final void startPuzzle() {
		cursor.setPosition(new Point(0, 0));
		idleTimerOn = true;
		// The origin (-1, -1) is the top-left limit that moveUp and moveLeft refuse to pass.
		board.viewOrigin.setPosition(new Point(-1, -1));

		board.redrawBoard();
		// The game starts paused; resetIdleTimers is what lets input and timers run.
		paused = true;
	}

	public final void resetIdleTimers() {
		// Arms a 10 s idle timeout and a 200 ms key-repeat delay, and drops any held key.
		idleDeadline = System.currentTimeMillis() + 10000;
		repeatDeadline = System.currentTimeMillis() + 200;
		heldKey = 0;
		paused = false;
	}

	public final void saveGame() {
		board.saveGame();
	}

	// /////////////////////////////////////////////////////////
	// Runnable
	// /////////////////////////////////////////////////////////
	public final void run() {
		blinkDeadline = System.currentTimeMillis() + 300;
		while (true) {
			try {
				// The loop ticks every 100 ms. Only one branch runs per tick, in priority order:
				// held key, then idle, then advance, then blink.
				Thread.sleep(100);
			} catch (InterruptedException ignore) {
			}
			// A tick works under the same lock as keyPressed and paint, so a digit pressed as the
			// advance falls due is not lost, nor the cursor moved by both at once.
			synchronized (this) {
				if (!paused) {
					// repeat the held key
					if (heldKey != 0) {
						if (repeatDeadline < System.currentTimeMillis()) {
							cursor.highlighted = true;
							repeatDeadline = System.currentTimeMillis() + 200;
							// The first move of a held key also happens here, within one tick if the
							// repeat deadline has already passed.
							handleAction(heldKey);
						}
						// when we hit the idle timeout we neutralize the idle
						// timer and display a popup dialog
					} else if (idleTimerOn && idleDeadline < System.currentTimeMillis()) {
						// The popup fires once; the idle timer stays off until startPuzzle turns
						// it on again.
						idleTimerOn = false;
						dialog.title = GameSettings.getLabel(24);
						dialog.setText(GameSettings.getLabel(25));
						dialog.setFocused(true);
						paused = true;
						// advance to the next cell after a letter was entered
					} else if (advancePending
							&& advanceDeadline < System.currentTimeMillis()) {
						// After 800 ms without another digit, the cursor moves on and the multi-tap
						// state is cleared, so the next digit starts a fresh cycle.
						advancePending = !advancePending;
						if (inputDirection == 0)
							moveDown();
						else
							moveRight();
						cursor.multiTap.reset();
						// code that makes the cursor blink
					} else if (cursor.visible
							&& blinkDeadline < System.currentTimeMillis()) {
						// Blink period is 300 ms.
						blinkDeadline = System.currentTimeMillis() + 300;
						cursor.toggleHighlight();
						cursor.requestRepaint();
					}
				}
			}
			Thread.yield();
		}
	}

	private void scheduleAdvance() {
		advancePending = true;
		advanceDeadline = System.currentTimeMillis() + 800;
	}

	private void cancelAdvance() {
		advancePending = false;
	}

	public final void reloadResources() {
		dialog.backgroundColor = GameSettings.getThemeColor(0);
		dialog.textColor = GameSettings.getThemeColor(4);
		Square.reloadImage();
		board.redrawBoard();
	}

	private void handleAction(int keyCode) {
		if (keyCode == GameSettings.getKeyCode(0)) {
			// A manual move commits any pending letter and cancels the auto-advance, so the cursor
			// is not moved twice.
			if (cursor.multiTap.isActive()) {
				board.selectCell(cursor.position);
				cursor.multiTap.reset();
				cancelAdvance();
			}
			moveUp();
		} else if (keyCode == GameSettings.getKeyCode(1)) {
			if (cursor.multiTap.isActive()) {
				board.selectCell(cursor.position);
				cursor.multiTap.reset();
				cancelAdvance();
			}
			moveDown();
		} else if (keyCode == GameSettings.getKeyCode(2)) {
			if (cursor.multiTap.isActive()) {
				board.selectCell(cursor.position);
				cursor.multiTap.reset();
				cancelAdvance();
			}
			moveLeft();
		} else if (keyCode == GameSettings.getKeyCode(3)) {
			if (cursor.multiTap.isActive()) {
				board.selectCell(cursor.position);
				cursor.multiTap.reset();
				cancelAdvance();
			}
			moveRight();
		}
		// reset the multi-tap state
		if (cursor.multiTap.isActive())
			cursor.multiTap.reset();
	}

	public final int getViewHeight() {
		// The toolbar strip is taken from the board area whenever the toolbar is visible.
		return GameSettings.isToolbarVisible() ? getHeight() - barHeight
				: getHeight();
	}

	public final int getViewWidth() {
		return getWidth();
	}
}
