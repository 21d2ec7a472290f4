// Stand-in for the pixelation library's filter: draws each ShapePattern layer in order over a copy of the image,
// one shape per grid cell in the cell's average colour. The result has the input's size.
package effects.pattern.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class PatternFilter {

    public static Bitmap apply(Bitmap bitmap, ShapePattern... layers) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path diamond = new Path();
        for (ShapePattern layer : layers) {
            int g = layer.gridSize, start = layer.offset % g - g;
            float half = layer.size / 2f;
            for (int y0 = start; y0 < h; y0 += g) {
                for (int x0 = start; x0 < w; x0 += g) {
                    int x1 = Math.max(0, x0), y1 = Math.max(0, y0), x2 = Math.min(w, x0 + g), y2 = Math.min(h, y0 + g);
                    if (x1 >= x2 || y1 >= y2) continue;
                    long a = 0, r = 0, gr = 0, b = 0;
                    for (int y = y1; y < y2; y++) {
                        for (int x = x1; x < x2; x++) {
                            int c = px[y * w + x];
                            a += c >>> 24;
                            r += (c >> 16) & 255;
                            gr += (c >> 8) & 255;
                            b += c & 255;
                        }
                    }
                    long n = (long) (x2 - x1) * (y2 - y1);
                    paint.setColor((int) (a / n) << 24 | (int) (r / n) << 16 | (int) (gr / n) << 8 | (int) (b / n));
                    float cx = x0 + g / 2f, cy = y0 + g / 2f;
                    switch (layer.shape) {
                        case Circle:
                            canvas.drawCircle(cx, cy, half, paint);
                            break;
                        case Square:
                            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
                            break;
                        default:
                            diamond.rewind();
                            diamond.moveTo(cx, cy - half);
                            diamond.lineTo(cx + half, cy);
                            diamond.lineTo(cx, cy + half);
                            diamond.lineTo(cx - half, cy);
                            diamond.close();
                            canvas.drawPath(diamond, paint);
                    }
                }
            }
        }
        return out;
    }
}
