/*
 * Scrolls a tile map through a view by keeping a back buffer slightly larger than the view and
 * treating it as a ring in both axes. Map pixel (x, y) inside the buffered window is stored at
 * buffer position (x mod bufferWidth, y mod bufferHeight). setMap or reset fills the buffer from
 * map tile (0, 0). moveTo and scroll then change the view offset; when it strays past the margin,
 * one map column or row is redrawn into the slot it wraps onto, and originX or originY shifts by
 * one tile. paint copies the view out of the buffer in up to four pieces to undo the wrap.
 */
package app.game;

import app.game.ui.GraphicsCanvas;
import app.game.ui.Image;

public final class MapViewport {
    /**
     * Source coordinate returned for cells outside the map.
     */
    public static int emptyTile = 0;
    /**
     * Map pixel position of the view's top-left corner.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Map pixel position of the buffered window's top-left corner; it only ever changes by whole
     * tiles from 0.
     */
    public int originX;
    public int originY;
    /**
     * Tiles per row of the tile image, used to turn an id into source coordinates.
     */
    private int tilesAcross;
    private int mapRows;
    private int mapCols;
    private int maxOffsetX;
    private int maxOffsetY;
    private Image tileSet;
    private short[][] tileIds;
    private byte[][] flags;
    boolean enabled;
    private final int viewWidth;
    private final int viewHeight;
    private int tileSize;
    private final int bufferMargin;
    private final int bufferWidth;
    private final int bufferHeight;
    private final int bufferTilesX;
    private final int bufferTilesY;
    private Image bufferImage;
    private GraphicsCanvas painter;

    public MapViewport(int viewWidth, int viewHeight, int tileSize) {
        this.enabled = true;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.tileSize = tileSize;
        this.bufferMargin = tileSize * 2;
        int bw = 0;
        // Rounds the view up to whole tiles and adds the two-tile margin: a 176 by 208 view with
        // 16-pixel tiles gives a 208 by 240 buffer of 13 by 15 tiles.
        while (bw < viewWidth) {
            bw += tileSize;
        }
        this.bufferWidth = bw + this.bufferMargin;
        int bh = 0;
        while (bh < this.viewHeight) {
            bh += tileSize;
        }
        this.bufferHeight = bh + this.bufferMargin;
        this.bufferTilesX = this.bufferWidth / tileSize;
        this.bufferTilesY = this.bufferHeight / tileSize;
        this.bufferImage = Image.create(this.bufferWidth, this.bufferHeight);
        this.painter = this.bufferImage.getGraphics();
    }

    private int getOriginTileX() {
        return this.originX / this.tileSize;
    }

    private int getOriginTileY() {
        return this.originY / this.tileSize;
    }

    private int getOriginOffsetX() {
        return this.originX % this.bufferWidth;
    }

    private int getOriginOffsetY() {
        return this.originY % this.bufferHeight;
    }

    /**
     * Counts the tile rows from the origin's wrapped y down to the buffer's bottom edge;
     * drawVertical uses it to split a column where it wraps.
     */
    private int getVisibleTilesX() {
        return (this.bufferHeight - this.originY % this.bufferHeight) / this.tileSize;
    }

    /**
     * Counts the tile columns from the origin's wrapped x to the buffer's right edge, for
     * drawHorizontal.
     */
    private int getVisibleTilesY() {
        return (this.bufferWidth - this.originX % this.bufferWidth) / this.tileSize;
    }

    private int getTileSrcX(final int tileRow, final int tileCol) {
        if (this.tileIds == null || tileRow < 0 || tileCol < 0 || tileRow >= this.tileIds.length || tileCol >= this.tileIds[0].length) {
            return MapViewport.emptyTile;
        }
        // The sign of an id is ignored, 0 yields -1, and other ids count from 1 through the tile
        // image row by row: with 8 tiles across and 16-pixel tiles, id 11 maps to source (32, 16).
        int id = Math.abs(this.tileIds[tileRow][tileCol]);
        if (id == 0) {
            return -1;
        }
        --id;
        return id % this.tilesAcross * this.tileSize;
    }

    private int getTileSrcY(final int tileRow, final int tileCol) {
        if (this.tileIds == null || tileRow < 0 || tileCol < 0 || tileRow >= this.tileIds.length || tileCol >= this.tileIds[0].length) {
            return MapViewport.emptyTile;
        }
        int id = Math.abs(this.tileIds[tileRow][tileCol]);
        if (id == 0) {
            return -1;
        }
        --id;
        return id / this.tilesAcross * this.tileSize;
    }

    private int getFlag(final int tileRow, final int tileCol) {
        return (this.flags == null || tileRow < 0 || tileCol < 0 || tileRow >= this.flags.length || tileCol >= this.flags[0].length) ? 0 : this.flags[tileRow][tileCol];
    }

    private void drawVertical(final int tileCol, final int startRow, final int count, final int destX, final int destY) {
        // Draws count tiles from destY downward, then continues the column from buffer y 0; with
        // 15 buffer rows, destY 64 and 16-pixel tiles, count is 11 and the last 4 tiles land at y
        // 0 to 48.
        for (int r = 0; r < count; ++r) {
            final int srcx = this.getTileSrcX(startRow + r, tileCol);
            final int srcy = this.getTileSrcY(startRow + r, tileCol);
            final int flag = this.getFlag(startRow + r, tileCol);
            GameCanvas.drawImageInRect(this.painter, this.tileSet, srcx, srcy, this.tileSize, this.tileSize, destX, r * this.tileSize + destY, flag, true);
        }
        for (int r = count; r < this.bufferTilesY; ++r) {
            final int srcx = this.getTileSrcX(startRow + r, tileCol);
            final int srcy = this.getTileSrcY(startRow + r, tileCol);
            final int flag = this.getFlag(startRow + r, tileCol);
            GameCanvas.drawImageInRect(this.painter, this.tileSet, srcx, srcy, this.tileSize, this.tileSize, destX, (r - count) * this.tileSize, flag, true);
        }
    }

    private void drawHorizontal(final int startCol, final int tileRow, final int count, final int destX, final int destY) {
        // Same wrap as drawVertical, along x: the first count tiles go right from destX and the
        // rest restart at buffer x 0.
        for (int c = 0; c < count; ++c) {
            final int srcx = this.getTileSrcX(tileRow, startCol + c);
            final int srcy = this.getTileSrcY(tileRow, startCol + c);
            final int flag = this.getFlag(tileRow, startCol + c);
            GameCanvas.drawImageInRect(this.painter, this.tileSet, srcx, srcy, this.tileSize, this.tileSize, c * this.tileSize + destX, destY, flag, true);
        }
        for (int c = count; c < this.bufferTilesX; ++c) {
            final int srcx = this.getTileSrcX(tileRow, startCol + c);
            final int srcy = this.getTileSrcY(tileRow, startCol + c);
            final int flag = this.getFlag(tileRow, startCol + c);
            GameCanvas.drawImageInRect(this.painter, this.tileSet, srcx, srcy, this.tileSize, this.tileSize, (c - count) * this.tileSize, destY, flag, true);
        }
    }

    private void drawAll() {
        // Places map tile (r, c) at buffer cell (r, c), which matches the ring layout only while
        // originX and originY are 0.
        for (int r = 0; r < this.bufferTilesY; ++r) {
            for (int c = 0; c < this.bufferTilesX; ++c) {
                final int srcx = this.getTileSrcX(r, c);
                final int srcy = this.getTileSrcY(r, c);
                final int flag = this.getFlag(r, c);
                GameCanvas.drawImageInRect(this.painter, this.tileSet, srcx, srcy, this.tileSize, this.tileSize, c * this.tileSize, r * this.tileSize, flag, true);
            }
        }
    }

    public final void reset() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.originX = 0;
        this.originY = 0;
        this.drawAll();
    }

    /**
     * A target past its limit is clamped to it; a target with either offset then negative is
     * ignored. The move happens only while enabled.
     */
    public final void scroll(final int dx, final int dy) {
        // When the map is narrower or shorter than the view, that limit is negative, so every
        // scroll is ignored.
        final int ox = Math.min(this.offsetX + dx, this.maxOffsetX);
        final int oy = Math.min(this.offsetY + dy, this.maxOffsetY);
        if (ox >= 0 && oy >= 0) {
            if (this.enabled) {
                this.moveTo(ox, oy);
            }
        }
    }

    public final void paint(final GraphicsCanvas g, final int n) {
        // the buffer wraps around, so it is drawn as four pieces
        final int ofsX = this.offsetX % this.bufferWidth;
        final int ofsY = this.offsetY % this.bufferHeight;
        // w1 and h1 are the parts that fit before the buffer edge. With bufferWidth 208, viewWidth
        // 176 and offsetX 100, the first piece is 108 wide and the second takes 68 pixels from
        // buffer x 0 to screen x 108. When nothing wraps, the other pieces have zero size; n is
        // the screen y of the view's top.
        final int w1 = Math.min(this.bufferWidth - ofsX, this.viewWidth);
        final int h1 = Math.min(this.bufferHeight - ofsY, this.viewHeight);
        GameCanvas.drawImageInRect(g, this.bufferImage, ofsX, ofsY, w1, h1, 0, n, 0, true);
        GameCanvas.drawImageInRect(g, this.bufferImage, 0, ofsY, this.viewWidth - w1, h1, w1 + 0, n, 0, true);
        GameCanvas.drawImageInRect(g, this.bufferImage, ofsX, 0, w1, this.viewHeight - h1, 0, n + h1, 0, true);
        GameCanvas.drawImageInRect(g, this.bufferImage, 0, 0, this.viewWidth - w1, this.viewHeight - h1, w1 + 0, n + h1, 0, true);
    }

    public final void setMap(final Image tileImage, final short[][] data, final byte[][] flags) {
        this.tileSet = tileImage;
        this.tileIds = data;
        this.flags = flags;
        this.mapRows = this.tileIds.length;
        this.mapCols = this.tileIds[0].length;
        // Negative when the map is smaller than the view on that axis.
        this.maxOffsetX = this.mapCols * this.tileSize - this.viewWidth;
        this.maxOffsetY = this.mapRows * this.tileSize - this.viewHeight;
        this.tilesAcross = tileImage.getWidth() / this.tileSize;
        // Redraws from map tile (0, 0) without resetting offsets or origins, so the buffer matches
        // the view only when they are 0.
        this.drawAll();
    }

    public final void moveTo(final int ofsX, final int ofsY) {
        this.offsetX = ofsX;
        this.offsetY = ofsY;
        // At most one column and one row are redrawn per call, so a jump of more than a tile
        // leaves the buffer catching up over later calls. With 16-pixel tiles (margin 32) and a
        // 208-pixel buffer, offsetX 33 from origin 0 draws map column 13 into buffer x 0 and moves
        // originX to 16.
        if (ofsX > this.originX + this.bufferMargin) {
            final int col = (this.originX + this.bufferWidth) / this.tileSize;
            // At the map's last column nothing is drawn and originX stays put.
            if (col < this.mapCols) {
                this.drawVertical(col, this.getOriginTileY(), this.getVisibleTilesX(), this.getOriginOffsetX(), this.getOriginOffsetY());
                this.originX += this.tileSize;
            }
        }
        if (ofsX < this.originX) {
            // Moving left, the origin steps back first, so the redrawn column is the new leftmost
            // one, placed in the slot it wraps onto.
            this.originX -= this.tileSize;
            this.drawVertical(this.getOriginTileX(), this.getOriginTileY(), this.getVisibleTilesX(), this.getOriginOffsetX(), this.getOriginOffsetY());
        }
        // Rows follow the same rules as columns and are drawn with drawHorizontal.
        if (ofsY > this.originY + this.bufferMargin) {
            final int row = (this.originY + this.bufferHeight) / this.tileSize;
            if (row < this.mapRows) {
                this.drawHorizontal(this.getOriginTileX(), row, this.getVisibleTilesY(), this.getOriginOffsetX(), this.getOriginOffsetY());
                this.originY += this.tileSize;
            }
        }
        if (ofsY < this.originY) {
            this.originY -= this.tileSize;
            this.drawHorizontal(this.getOriginTileX(), this.getOriginTileY(), this.getVisibleTilesY(), this.getOriginOffsetX(), this.getOriginOffsetY());
        }
    }
}
