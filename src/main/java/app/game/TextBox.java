/*
 * Builds and paints a dialogue box along the bottom of the screen. init word-wraps the content
 * through StyledText, strips '|' from each line and turns every non-empty line into a TextLine
 * with one colour per character. paint draws the speaker's portrait sliding in when the title
 * matches a Unit column, then the frame and the name tag, and reveals the text two lines at a
 * time. advance is the input step: it completes the current line, then the next one, and only then
 * scrolls down by one line.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

public final class TextBox {
    public static int frameWidth = 7;

    String text;
    String[] lines;
    TextLine[] lineObjs;
    int[] charWidths;

    int align;
    int x;
    int y;

    int width;
    int height;

    int borderColor = 16510670;
    int textColor = 16777215;
    int bgColor = 4911103;
    int lineSpacing = 2;

    int marginX = 8;
    int marginY = 8;
    int curLine;
    boolean done = true;
    int xOffset;
    /**
     * The portrait starts at the right screen edge and slides left.
     */
    int startX = GameCanvas.screenWidth;
    /**
     * -1 means the step is not set yet. The first paint sets it to half the portrait width, and it
     * halves every frame. For a 100 px portrait the steps are 50, 25, 12, 6, 3 and 1, so the
     * portrait stops 97 px left of its start.
     */
    int scrollStep = -1;

    int speed = 1;

    public TextBox() {
    }

    public TextBox(String str) {
        init(null, str, 0, 0);
    }

    public TextBox(String title, String content, int align, int x) {
        init(title, content, align, x);
    }

    public static void drawCursor(GraphicsCanvas graphicsCanvas, int x, int y) {
        if (GameCanvas.cursorSprite != null) {
            GameCanvas.cursorSprite.drawAt(graphicsCanvas, x, y, frameWidth, 5);
        }
    }

    private void init(String title, String content, int align, int x) {
        this.text = title;

        // Example with screenWidth 480, lineHeight 16 and marginX 8: textArea = 480 - 16 - 16 =
        // 448, and maxTextWidth = 448 - 448 / 16 * 2 = 392.
        int textArea = GameCanvas.screenWidth - GameCanvas.lineHeight - marginX * 2;
        int maxTextWidth = textArea - textArea / GameCanvas.lineHeight * 2;

        // One value per character, consumed in order across all non-empty lines. It must hold at
        // least as many entries as the characters kept after '|' removal.
        this.charWidths = StyledText.parseColors(content);
        this.lines = StyledText.splitLines(content, maxTextWidth);

        int validLines = 0;
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = GameCanvas.removeChar(this.lines[i], '|');
            // Only non-empty lines are counted, so lineObjs has no blank entries and blank wrapped
            // lines are skipped.
            if (this.lines[i].length() > 0) validLines++;
        }

        this.lineObjs = new TextLine[validLines];
        int colorIndex = 0;
        int lineIndex = 0;
        for (int i = 0; i < this.lines.length; i++) {
            if (this.lines[i].length() == 0) continue;
            int[] lineColors = new int[this.lines[i].length()];
            for (int j = 0; j < lineColors.length; j++) {
                lineColors[j] = this.charWidths[colorIndex];
                colorIndex++;
            }
            this.lineObjs[lineIndex++] = new TextLine(this.lines[i], lineColors);
        }

        this.align = align;
        this.x = x;
        this.width = GameCanvas.screenWidth;
        // The height fits lineSpacing rows of charWidth plus a margin above and below, and the
        // next line anchors the box to the bottom of the screen.
        this.height = lineSpacing * GameCanvas.charWidth + marginX * 2;
        this.xOffset = 0;
        this.y = GameCanvas.screenHeight - this.height;
    }

    public final void paint(GraphicsCanvas graphicsCanvas) {
        // The title doubles as a lookup key. Only a title found in Unit.table with an actor that
        // has a portrait draws one, just above the box.
        int idx = Unit.table.findColumn(this.text);
        if (idx != -1) {
            Unit iActor_ = GameCanvas.findActorById(idx);
            if (iActor_ != null && iActor_.portrait != null) {
                if (this.scrollStep == -1) {
                    this.scrollStep = iActor_.portrait.getWidth() / 2;
                }
                int portraitX = this.startX;
                int portraitY = this.y - iActor_.portrait.getHeight();
                graphicsCanvas.drawImage(iActor_.portrait, portraitX, portraitY);
                this.startX -= this.scrollStep;
                if (this.scrollStep > 0) {
                    this.scrollStep /= 2;
                }
            }
        }
        GameCanvas.drawFrame(graphicsCanvas, this.xOffset, this.y, this.width, this.height);
        if (this.text != null) {
            int frameX = this.xOffset;
            // The name tag sits above the box. align 0 places it at the right edge; any other
            // value places it at xOffset.
            int frameY = this.y - GameCanvas.textPadding * 2;
            int frameW = GameCanvas.stringWidth(this.text) + GameCanvas.lineHeight * 2;
            int frameH = GameCanvas.textPadding * 2;
            if (this.align == 0) {
                GameCanvas.drawFrame(graphicsCanvas, this.width - frameW, frameY, frameW, frameH);
                GameCanvas.drawColoredText(graphicsCanvas, this.text, (this.width - frameW) + this.xOffset + GameCanvas.lineHeight, (this.y - GameCanvas.textPadding) - (GameCanvas.textPadding / 2), 168640);
            } else {
                GameCanvas.drawFrame(graphicsCanvas, frameX, frameY, frameW, frameH);
                GameCanvas.drawColoredText(graphicsCanvas, this.text, this.xOffset + GameCanvas.lineHeight, (this.y - GameCanvas.textPadding) - (GameCanvas.textPadding / 2), 168640);
            }
        }
        // With at least two lines left, the second line starts revealing only after the first has
        // finished, one textPadding lower.
        if (this.curLine < this.lineObjs.length - 1) {
            this.lineObjs[this.curLine].draw(graphicsCanvas, this.xOffset + this.marginX, this.y + this.marginX);
            if (this.lineObjs[this.curLine].finished) {
                this.lineObjs[this.curLine + 1].draw(graphicsCanvas, this.xOffset + this.marginX, (this.y + this.marginX) + GameCanvas.textPadding);
            }
            if (!(this.lineObjs[this.curLine].finished && this.lineObjs[this.curLine + 1].finished)) {
                this.done = false;
                return;
            }
            return;
        } else if (this.curLine < this.lineObjs.length) {
            this.lineObjs[this.curLine].draw(graphicsCanvas, this.xOffset + this.marginX, this.y + this.marginX);
            if (!this.lineObjs[this.curLine].finished) {
                this.done = false;
                return;
            }
            return;
        } else {
            return;
        }
    }

    public final boolean isDone() {
        for (int i = 0; i < this.lineObjs.length; i++) {
            if (!this.lineObjs[i].finished) {
                return false;
            }
        }
        return true;
    }

    public final void advance() {
        if (this.curLine < this.lineObjs.length - 1) {
            if (!this.lineObjs[this.curLine].finished) {
                this.lineObjs[this.curLine].finish();
            } else if (!this.lineObjs[this.curLine + 1].finished) {
                this.lineObjs[this.curLine + 1].finish();
            } else {
                this.curLine++;
            }
        } else {
            if (this.lineObjs.length == 1) {
                this.lineObjs[this.curLine].finish();
            }
        }
    }
}
