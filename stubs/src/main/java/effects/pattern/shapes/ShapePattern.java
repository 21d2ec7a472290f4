// Stand-in for the pixelation library's pattern layer: a grid of cells (gridSize px, shifted by offset px), each drawn
// as one shape of shapeSize px (default: the grid size) times scale, in the cell's colour. Used by PatternFilter.
package effects.pattern.shapes;

public class ShapePattern {
    public enum Shape { Circle, Diamond, Square }

    final Shape shape;
    final int gridSize, offset;
    final float size; // shape extent in px: circle diameter, square side, diamond diagonal

    private ShapePattern(Builder b) {
        shape = b.shape;
        gridSize = Math.max(1, b.gridSize);
        offset = b.offset;
        size = (b.shapeSize > 0 ? b.shapeSize : gridSize) * b.scale;
    }

    public static class Builder {
        private final Shape shape;
        private int gridSize = 8, shapeSize, offset;
        private float scale = 1f;

        public Builder(Shape shape) {
            this.shape = shape;
        }

        public Builder gridSize(int gridSize) {
            this.gridSize = gridSize;
            return this;
        }

        public Builder shapeSize(int shapeSize) {
            this.shapeSize = shapeSize;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public ShapePattern build() {
            return new ShapePattern(this);
        }
    }
}
