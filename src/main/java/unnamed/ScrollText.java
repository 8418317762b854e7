/*
 * Shows a titled text box with a footer of optional icons and scrolls its content vertically by
 * pixels. The constructor and setText word-wrap the text with wrapText, and rewrap it narrower to
 * leave a scrollbar column when the lines don't fit. paint draws the title bar, box, footer, the
 * lines through paintLines, and the scrollbar. handleKey records a held key, and a polling thread
 * started by setFocused(true) then moves scrollOffset 4 pixels every 100 ms. The fire key
 * unfocuses the box and sets closeRequested.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText implements Runnable {
    // The parent canvas.
    private Canvas canvas;

    // The x and y coords of the dialog box.
    private int x, y;

    // The width and height of the dialog box.
    private int width, height;

    // Whether the item is focused.
    public boolean focused;

    // The text lines.
    private Vector lines;

    // Title of the box.
    public String title;

    // Text of the box, as last given.
    public String text;

    // Text font.
    private Font f = GameSettings.getFont();

    // Footer icons to display (bit 1: check mark, bit 2: cross).
    private int arrows;

    // Currently scrolled-off portion.
    private int scrollOffset;

    // Pending key (holding down a selection key)
    private int pendingKey = 0;

    // Whether the text can be scrolled.
    private boolean scrollable;

    // Spacing between lines.
    private int padding = 2;

    // Colors.
    public int backgroundColor;
    // Set to 1 once the dialog was closed with the fire key.
    public int closeRequested;

    // Title/footer height.
    private int titleHeight;

    // Line height.
    private int lineHeight;
    public int textColor;

    // Whether this dialog has a footer.
    private boolean hasFooter = true;

    // The scrolling thread; a thread that is no longer this one ends.
    private Thread poller;

    public ScrollText(Canvas c, String title, String dialogText, int x, int y, int width,
                      int height, int arrows) {
        canvas = c;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.title=title;
        text = dialogText;
        this.arrows = arrows;
        scrollOffset = 0;
        backgroundColor = 0x00ffffff;
        textColor = 0x00000000;

        lineHeight = f.getHeight() + padding;

        titleHeight = canvas.getHeight() / 10;
        if (titleHeight < lineHeight)
            titleHeight = lineHeight;
        // The box is moved below the title bar and, with a footer, ends where the footer starts:
        // canvas 200, titleHeight 20 and y 20 cap height at 160.
        if (this.y < titleHeight) this.y = titleHeight;
        if (hasFooter) {
            if (this.height > canvas.getHeight() - titleHeight - this.y)
                this.height = canvas.getHeight() - titleHeight - this.y;
        }
        else
            if (this.height > canvas.getHeight() - this.y - 1)
                this.height = canvas.getHeight() - this.y - 1;

        // The text is wrapped with a margin of 3 paddings. If the lines are taller than the
        // interior, it is rewrapped 2 paddings narrower so the scrollbar at width - 3*padding does
        // not cover text.
        lines = wrapText(dialogText, width-3*padding);
        if (lines.size() * (f.getHeight() + padding) > this.height - 2*padding) {
            scrollable = true;
            lines = wrapText(dialogText, width-5*padding);
        }
        else
            scrollable = false;
    }

    public final void paint(Graphics g) {
        g.setFont(f);

        g.setColor(backgroundColor);
        g.fillRect(0, 0, canvas.getWidth() - 1, titleHeight);
        g.setColor(0x00000000);
        g.drawRect(0, 0, canvas.getWidth() - 1, titleHeight);
        g.setColor(textColor);
        g.drawString(title, canvas.getWidth() / 2, (titleHeight - f.getHeight()) / 2,
                     Graphics.HCENTER | Graphics.TOP);

        g.setColor(0x00ffffff);
        g.fillRect(x, y, width - 1, height);
        g.setColor(0x00000000);
        g.drawRect(x, y, width - 1, height);

        if (hasFooter) {
            g.translate(0, canvas.getHeight() - titleHeight);
            g.setColor(backgroundColor);
            g.fillRect(0, 0, canvas.getWidth() - 1, titleHeight);
            g.setColor(0x00000000);
            g.drawRect(0, 0, canvas.getWidth() - 1, titleHeight - 1);
            if (arrows > 0) {
                g.setColor(textColor);
                int arrowWidth = titleHeight - 2 - titleHeight / 2;
                int arrowHeight = (titleHeight - arrowWidth) / 2;
                int arrowThickness = arrowWidth / 5;
                if (((arrows & 1) > 0)) {
                    int arrowX = (canvas.getWidth() - arrowWidth) / 2;
                    for (int i = 0; i < arrowThickness; i++) {
                        g.drawLine(arrowX + i, arrowHeight + arrowWidth / 2 - arrowThickness, arrowX + arrowWidth / 3, arrowHeight + arrowWidth - 1);
                        g.drawLine(arrowX + arrowWidth / 3, arrowHeight + arrowWidth - 1, arrowX - i + arrowWidth - 1, arrowHeight);
                    }
                }
                if ((arrows & 2) > 0) {
                    int arrowX = canvas.getWidth() - arrowWidth - 1 - arrowWidth / 2;
                    g.setColor(textColor);
                    for (int i = 0; i < arrowThickness; i++) {
                        g.drawLine(arrowX + i, arrowHeight, arrowX + arrowWidth - i - 1, arrowHeight + arrowWidth - i - 1);
                        g.drawLine(arrowX + arrowWidth - i - 1, arrowHeight, arrowX + i, arrowHeight + arrowWidth - i - 1);
                    }
                }
            }
            g.translate(0, -(canvas.getHeight() - titleHeight));
        }

        // Later drawing is clipped to the interior inside the padding and uses box coordinates, so
        // paintLines places lines from y = 0.
        g.setClip(x + padding, y + padding, width - padding, height - padding - 1);
        g.translate(x + padding, y + padding);

        g.setColor(0x00000000);
        paintLines(g);

        if (scrollable) {
            g.setColor(0x00aaaaaa);
            g.fillRect(width - 3*padding, 0, padding, height - 2*padding);
            g.setColor(0x00000000);
            // With H = height - 2*padding and C = lineHeight * lines.size(), the thumb is H*H/C
            // long and its top is at -scrollOffset * (H - length) / (C - H). For example, H 96 and
            // C 192 give a 48-pixel thumb that spans 48 to 96 at the lowest offset, -96.
            g.fillRect(width - 3*padding, -(scrollOffset * (height - padding*2 - (height - padding*2) * (height - padding*2) / (lineHeight * lines.size())) / (lineHeight * lines.size() - (height - padding*2))), padding, (height - padding*2) * (height - padding*2) / (lineHeight * lines.size()));
        }

        g.translate(-(x + padding), -(y + padding));
    }

    public final void handleKey(int key)
    {
        // Fire key closes the dialog.
        if (key == GameSettings.getKeyCode(4)) {
            setFocused(false);
            closeRequested = 1;
            return;
        }
        // Scroll keys are ignored when all lines fit; otherwise run scrolls until stopScroll
        // clears pendingKey.
        if (scrollable) {
            if ((key == GameSettings.getKeyCode(1))
                || (key == GameSettings.getKeyCode(0)))
                pendingKey = key;
        }
    }

    public final void stopScroll()
    {
        if (pendingKey != 0) pendingKey = 0;
    }

    /**
     * Splits the text at each '\n' and fills lines greedily word by word. Null gives an empty
     * vector, and an empty paragraph gives an empty line.
     */
    private Vector wrapText(String text, int w) {
        int start = 0;
        int wordStart;
        int wordEnd;
        boolean carriageReturn = true;
        boolean newLine = true;
        String line;
        int lineStart;
        int curWidth;
        int newline = 0;
        Vector ll = new Vector();

        if (text == null)
            return ll;

        while (carriageReturn) {
            lineStart = 0;
            wordEnd = -1;
            // The text after the last '\n' is the final paragraph and ends the outer loop.
            if ((newline = text.indexOf('\n', start)) == -1) {
                line = text.substring(start, text.length());
                carriageReturn = false;
            }
            else
                line = text.substring(start, newline);

            newLine = true;
            while (newLine) {
                // Add words until the line gets too wide or ends.
                do {
                    // wordStart is the space before the word being tried (-1 at first) and wordEnd
                    // is the next space or the last character. For example, "ab cd ef" with room
                    // for only "ab cd" yields "ab cd " and then "ef".
                    wordStart = wordEnd;
                    // Reaching the last character ends the paragraph, and the remainder, possibly
                    // empty, is emitted below.
                    if (wordStart == line.length() - 1) {
                        newLine = false;
                        break;
                    }

                    wordEnd = line.indexOf(' ', wordStart + 1);
                    if (wordEnd == -1)
                        wordEnd = line.length() - 1;

                    // The last word has no space after it, so its last character is measured too.
                    curWidth = f.substringWidth(line, lineStart, wordEnd - lineStart
                                                + (line.charAt(wordEnd) == ' ' ? 0 : 1));
                } while (curWidth <= w);
                // The line ends after the last word that fit, keeping its trailing space.
                ll.addElement(line.substring(lineStart, wordStart + 1));
                lineStart = wordStart + 1;
            }
            start = newline + 1;
        }
        return ll;
    }

    private int paintLines(Graphics g) {
        int textHeight = f.getHeight() + padding;
        // Each line is drawn at y = i * textHeight + scrollOffset, where scrollOffset is zero or
        // negative, starting at the first line not wholly scrolled off. For example, scrollOffset
        // -30 with textHeight 14 starts at i = 2, drawn at y = -2.
        for (int i = -(scrollOffset / textHeight); i < lines.size(); i++) {
            int base = i * textHeight +
                scrollOffset / textHeight * textHeight;
            g.drawString((String)lines.elementAt(i),
                         0, base + scrollOffset - scrollOffset / textHeight * textHeight,
                         Graphics.TOP | Graphics.LEFT);
            if (i * textHeight + scrollOffset > height) break;
        }
        // Returns the full content height in pixels.
        return lines.size() * textHeight;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
        if (focused) {
            // Refocusing clears closeRequested and starts a new poller, which makes any older
            // poller exit on its next check.
            closeRequested = 0;
            // The box scrolls from a 100 ms polling thread that runs while the box is focused.
            poller = new Thread(this);
            poller.start();
        }
        canvas.repaint(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public final void run() {
        while (focused && poller == Thread.currentThread()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) { }
            if (pendingKey != 0) {
                if (pendingKey == GameSettings.getKeyCode(1)) {
                    // Key code 1 moves the text up 4 pixels at a time, clamped so the last line
                    // rests at the interior's bottom (interior 96, content 192 stops at -96). Key
                    // code 0 moves it back toward 0.
                    if (lines.size() * lineHeight + scrollOffset >
                        height - padding*2) {
                        scrollOffset -= 4;
                        if (lines.size() *
                            lineHeight
                            + scrollOffset
                            < (height - padding*2))
                            scrollOffset = (height - padding*2) -
                                lines.size() * lineHeight;
                        // Only the box area is repainted, since title and footer don't change
                        // while scrolling.
                        canvas.repaint(x, y, width, height);
                    }
                }
                else if (pendingKey == GameSettings.getKeyCode(0)) {
                    if (scrollOffset < 0) {
                        scrollOffset += 4;
                        if (scrollOffset > 0) scrollOffset = 0;
                        canvas.repaint(x, y, width, height);
                    }
                }
            }
            Thread.yield();
        }
    }

    /**
     * Rewraps with the constructor's width rule, keeps the height capped there, and returns to the
     * top.
     */
    public final void setText(String dialogText) {
        text = dialogText;
        lines = wrapText(dialogText, width-3*padding);
        if (lines.size() * (f.getHeight() + padding) > height - padding*2) {
            scrollable = true;
            lines = wrapText(dialogText, width-5*padding);
        }
        else
            scrollable = false;
        scrollOffset = 0;
    }
}
