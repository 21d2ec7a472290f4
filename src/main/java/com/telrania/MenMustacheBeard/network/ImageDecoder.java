/*
 * Loads an image file as a bitmap whose longer side matches a requested size, turned upright using
 * the EXIF orientation. scaleImage runs the steps in order: it reads the rotation into the
 * rotation field, computes target width and height from the file's bounds into fields, and
 * decodeScaled then subsamples by powers of two and scales and rotates the result with a Matrix.
 * Because these steps pass values through instance fields, two concurrent calls on one instance
 * would overwrite each other's values.
 */
package com.telrania.MenMustacheBeard.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageDecoder {

    private Context context;
    private int targetWidth, targetHeight;
    float rotation;

    public ImageDecoder() {

    }

    public ImageDecoder(Context appContext) {
        this.context = appContext;
    }

    /**
     * Reads only the bounds, not the pixels, and fits the longer side to targetSize while keeping
     * the aspect ratio: a 4000x3000 image with targetSize 1000 gives ratio 1.333 and so 1000x750,
     * and a 3000x4000 image gives 750x1000. A square image takes the else branch and gets
     * targetSize on both sides.
     */
    private void computeTargetSize(final String fileName, final int targetSize) {
        final BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, bfo);
        final float aspectRatio = bfo.outWidth / (float) bfo.outHeight;
        int w, h;

        if (aspectRatio > 1) {
            w = targetSize;
            h = (int) (w / aspectRatio);
        } else {
            h = targetSize;
            w = (int) (h * aspectRatio);
        }

        targetWidth = w;
        targetHeight = h;
    }

    private Bitmap decodeScaled(final String fileName, final int targetWidth, final int targetHeight) {
        BitmapFactory.Options bfo;
        Bitmap b, out;
        float scaleWidth, scaleHeight;
        Matrix matrix;

        try {

            // decode file size
            bfo = new BitmapFactory.Options();
            bfo.inJustDecodeBounds = true;

            FileInputStream imageStream = new FileInputStream(fileName);
            b = BitmapFactory.decodeStream(imageStream, null, bfo);
            imageStream.close();
            int width = bfo.outWidth, height = bfo.outHeight;
            int sampleSize = 1;

            // Halves while the halved width still exceeds the target, doubling sampleSize each
            // time: width 4000 with target 1000 becomes 2000 with sample 2, then stops because
            // 1000 is not greater than 1000, and the matrix scale 1000/2000 = 0.5 covers the rest.
            while (width / 2 > targetWidth) {
                width /= 2;
                height /= 2;
                sampleSize *= 2;
            }

            scaleWidth = targetWidth / (float) width;
            scaleHeight = targetHeight / (float) height;

            // decode file stream
            bfo.inJustDecodeBounds = false;
            bfo.inDither = false;
            bfo.inSampleSize = sampleSize;
            // Turning off inScaled prevents density-based resizing, so only inSampleSize and the
            // matrix change the size.
            bfo.inScaled = false;
            bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;

            imageStream = new FileInputStream(fileName);
            b = BitmapFactory.decodeStream(imageStream, null, bfo);
            imageStream.close();

            // A null bitmap here means the stream could not be decoded as an image.
            if (b == null)
                return null;

            matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // Rotation is applied after scaling, so the target size refers to the unrotated image;
            // a 90 or 270 degree turn swaps the output's width and height.
            matrix.postRotate(rotation);
            out = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

            return out;
        } catch (FileNotFoundException ex) {
            Toast.makeText(context, "Image format not supported...please choose other image...", Toast.LENGTH_SHORT).show();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Maps the EXIF orientation tag to degrees for the three plain rotations; any other value,
     * including mirrored orientations, and any read failure give 0.
     */
    private float readExifRotation(final String fileName) {
        float rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(fileName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns null when any step fails, after printing the stack trace.
     */
    public Bitmap scaleImage(final String fileName, final int targetSize) {
        Bitmap result = null;
        try {
            // Rotation is read only on API level 24 and newer; on older versions the field keeps
            // its previous value, which is 0 for a fresh instance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rotation = readExifRotation(fileName);
            }
            computeTargetSize(fileName, targetSize);
            result = decodeScaled(fileName, targetWidth, targetHeight);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
