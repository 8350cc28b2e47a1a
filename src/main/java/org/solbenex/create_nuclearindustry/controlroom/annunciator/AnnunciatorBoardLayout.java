package org.solbenex.create_nuclearindustry.controlroom.annunciator;

/**
 * Board geometry: every face block holds {@link #COLUMNS} × {@link #ROWS}
 * windows above a nameplate strip, and the bottom row carries the shared
 * button group on its right. Cell geometry is shared by the renderer and the
 * click hit-test, so that what you see is what you click.
 */
public final class AnnunciatorBoardLayout {

    /** Window columns per block. */
    public static final int COLUMNS = 2;
    /** Window rows per block. */
    public static final int ROWS = 3;
    /** One block face, in pixels. */
    public static final int BLOCK = 16;
    /** Below this width a nameplate is not drawn at all. */
    static final float MIN_NAMEPLATE = 6f;

    /** Button order, left to right, for any board width. */
    public enum Button {
        TEST, SILENCE, ACK, RESET;
        /**
         * Cached so that the ordinal index stored in a BUTTON hit maps back without copying the
         * values array on every lookup.
         */
        private static final Button[] VALUES = values();
    }

    /** An axis-aligned rectangle in board pixels (y down). */
    public record Box(float x0, float y0, float x1, float y1) {
        public boolean contains(float x, float y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
        public float width() {
            return x1 - x0;
        }
        public float height() {
            return y1 - y0;
        }
    }

    public enum HitKind {
        NONE, WINDOW, BUTTON, NAMEPLATE
    }

    /** What a pixel of the board points at. */
    public record Hit(HitKind kind, int blockX, int blockY, int index) {
        public static final Hit NONE = new Hit(HitKind.NONE, -1, -1, -1);

        public Button button() {
            return kind == HitKind.BUTTON ? Button.VALUES[index] : null;
        }
    }

    private final int width;
    private final int height;

    public AnnunciatorBoardLayout(int width, int height) {
        // Clamped to at least one block so that button and nameplate geometry never sees a zero or
        // negative board size.
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Window {@code index} (0..5, row by row from the top, left then right) of the given block. */
    public Box window(int blockX, int blockY, int index) {
        int column = index % COLUMNS;
        int row = index / COLUMNS;
        // Each window is 6 px wide at x 1 or 9, so a block reads 1 | 6 | 2 | 6 | 1 across its 16
        // px.
        float x0 = blockX * BLOCK + (column == 0 ? 1 : 9);
        // Rows step 4 px from y 1, giving windows at y 1, 5 and 9, each 3 px tall, which ends
        // above the strip at y 13.
        float y0 = blockY * BLOCK + 1 + row * 4;
        return new Box(x0, y0, x0 + 6, y0 + 3);
    }

    /** The metal band at the bottom of the block, below its windows. */
    public Box strip(int blockX, int blockY) {
        float y0 = blockY * BLOCK + BLOCK - 3;
        return new Box(blockX * BLOCK + 1, y0, blockX * BLOCK + BLOCK - 1, y0 + 2);
    }

    /** Button width — narrower on a single-column board. */
    private float buttonWidth() {
        return width == 1 ? 3 : 5;
    }

    private float buttonGap() {
        return width == 1 ? 0.5f : 1;
    }

    public Box button(Button button) {
        float w = buttonWidth();
        float gap = buttonGap();
        int fromRight = Button.VALUES.length - 1 - button.ordinal();
        // Buttons are laid out from the right edge. On a two-block-wide board RESET ends at x 31
        // and TEST ends at 31 - 3*6 = 13, so it spans 8 to 13.
        float x1 = width * BLOCK - 1 - fromRight * (w + gap);
        // Buttons sit in the bottom block's strip band, at the same y as its nameplate.
        float y0 = (height - 1) * BLOCK + BLOCK - 3;
        return new Box(x1 - w, y0, x1, y0 + 2);
    }

    /** Left edge of the button group (where board titles stop). */
    public float buttonsLeft() {
        return button(Button.TEST).x0();
    }

    /**
     * The nameplate of the given block: the strip, clipped at the buttons on
     * the bottom row. {@code null} if narrower than {@link #MIN_NAMEPLATE}.
     */
    public Box nameplate(int blockX, int blockY) {
        Box strip = strip(blockX, blockY);
        float x1 = strip.x1();
        if (blockY == height - 1)
            x1 = Math.min(x1, buttonsLeft() - 1);
        return x1 - strip.x0() < MIN_NAMEPLATE ? null
            : new Box(strip.x0(), strip.y0(), x1, strip.y1());
    }

    /** What {@code (x, y)} board pixels point at; coordinates outside the board → NONE. */
    public Hit hit(float x, float y) {
        if (x < 0 || y < 0 || x >= width * BLOCK || y >= height * BLOCK)
            return Hit.NONE;
        // Buttons are tested first because they sit on top of the bottom row's strip.
        for (Button button : Button.VALUES)
            if (button(button).contains(x, y))
                return new Hit(HitKind.BUTTON, -1, -1, button.ordinal());
        // The range check above keeps x and y non-negative, so floor and truncation agree here.
        int blockX = (int) Math.floor(x / BLOCK);
        int blockY = (int) Math.floor(y / BLOCK);
        for (int i = 0; i < COLUMNS * ROWS; i++)
            if (window(blockX, blockY, i).contains(x, y))
                return new Hit(HitKind.WINDOW, blockX, blockY, i);
        Box nameplate = nameplate(blockX, blockY);
        if (nameplate != null && nameplate.contains(x, y))
            return new Hit(HitKind.NAMEPLATE, blockX, blockY, -1);
        return Hit.NONE;
    }
}
