/*
 * Prepares image files on disk. It shrinks and crops camera photos, optionally stamps a signature
 * on them, center-crops or pads pictures to a square, and undoes EXIF orientation. Camera photos
 * are decoded, resized and stamped through OFUtils and then written back over the same path. The
 * square path decodes through getBitmap, which downsamples by a power of two and applies the
 * matrix from getRestoreMatrixOfImage. Most methods log exceptions instead of throwing them.
 */
package com.drasania.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CommonMethod {

    /**
     * Rewrites the photo in place at a 720 by 1280 bound and always adds the signature in the
     * given color resource. The old file is deleted before the new one is saved, so a failure
     * after the delete leaves no file at that path.
     */
    public static void saveCameraImage(Context _context, String curCameraImageFileName,String curCameraImageCaptureSignature,int waterSignColorID){
        try{
            int finalW = 720, finalH = 1280,cameraWidth = 720,cameraHeight =1280;
            // prepare the image file to add a TAG
            Bitmap cameraBitmap = OFUtils.decodeFile(curCameraImageFileName, 720, 1280, true);
            cameraWidth = cameraBitmap.getWidth();
            cameraHeight = cameraBitmap.getHeight();
            Bitmap zoombitmap= OFUtils.zoomBitmap(cameraBitmap,finalW,finalH);
            Bitmap bitmap = OFUtils.addCaptureSignature(zoombitmap,curCameraImageCaptureSignature,_context.getResources().getColor(waterSignColorID));
            File imageFile = new File(curCameraImageFileName);
            imageFile.delete();
            OFUtils.saveFile(bitmap, curCameraImageFileName);
        }catch(Exception ex){
            Log.d("CommonMethod","saveCameraImage exception!");
        }

    }

    /**
     * Works like the fixed-size overload, but the bounds come from the caller. The signature is
     * added only when cameraImageNeedWaterMark is exactly "1"; a null or any other value saves the
     * resized image without it.
     */
    public static void saveCameraImage(Context _context, String curCameraImageFileName,String curCameraImageCaptureSignature, String cameraImageNeedWaterMark, int cameraImageWidth,int cameraImageHeight,int waterSignColorID){
        try{
            // prepare the image file to add a TAG
            Bitmap cameraBitmap = OFUtils.decodeFile(curCameraImageFileName, cameraImageWidth, cameraImageHeight, true);
            Bitmap zoombitmap= OFUtils.zoomBitmap(cameraBitmap,cameraImageWidth,cameraImageHeight);
            if(cameraImageNeedWaterMark!=null && cameraImageNeedWaterMark.equals("1")){
                Bitmap bitmap = OFUtils.addCaptureSignature(zoombitmap,curCameraImageCaptureSignature,_context.getResources().getColor(waterSignColorID));
                File imageFile = new File(curCameraImageFileName);
                imageFile.delete();
                OFUtils.saveFile(bitmap, curCameraImageFileName);
            }else{
                File imageFile = new File(curCameraImageFileName);
                imageFile.delete();
                OFUtils.saveFile(zoombitmap, curCameraImageFileName);
            }

        }catch(Exception ex){
            Log.d("CommonMethod","saveCameraImage exception!");
        }
    }

    /**
     * Uses the drawable's intrinsic size as the bound for the decoded file. An unreadable file
     * decodes to null, and the helper passes that null back.
     */
    public static Bitmap zoomBitmap(Context _context,String  destFileName,int destImageResouceID){
        Drawable destImage = _context.getResources().getDrawable(destImageResouceID);
        int destW = destImage.getIntrinsicWidth(),destH = destImage.getIntrinsicHeight();
        Bitmap bitmap1 = zoomBitmap(BitmapFactory.decodeFile(destFileName), destW,destH);
        return bitmap1;
    }

    /**
     * Fits the width first and then crops the height from the top. For example, 1440x3200 into
     * 720x1280 gives rateW 2 and height floor(3200/2)=1600. It is scaled to 720x1600 and then cut
     * to 720x1280 at the top. An image already narrower and shorter than the bounds is returned as
     * the same instance.
     */
    private static Bitmap zoomBitmap(Bitmap bitmap,int destW,int destH) {
        if (bitmap == null){
            return null;}
        int originW = bitmap.getWidth(), originH = bitmap.getHeight();
        // Both sides must be strictly smaller. A 600x2000 image into 720x1280 skips scaling,
        // because the width fits, but is still cropped to 600x1280.
        if(originW<destW && originH<destH)
            return bitmap;
        int finalW=originW,finalH=originH;
        if (originW>destW ){
            finalW = destW;
            double rateW = originW*1.0/finalW;
            finalH = (int)Math.floor(originH/rateW);
            bitmap= Bitmap.createScaledBitmap(bitmap,finalW,finalH,false);
        }
        if (finalH>destH ){
            finalH = destH;
            bitmap= Bitmap.createBitmap(bitmap, 0,0,finalW,finalH);
        };
        return bitmap;
    }

    /**
     * Landscape images are padded to a square, portrait images are cropped to the middle, and
     * square ones are kept. The result is saved and both bitmaps are recycled. It returns false if
     * any step throws, including a null bitmap from getBitmap.
     */
    public static boolean getSquareImage(String rawFileName,String squareFileName,ContentResolver contentResolver,int copyImageSize,int backGroundColor,boolean hasRotateMatrix){
        boolean ok =true;
        try{
            Bitmap originBitmap = getBitmap(rawFileName,contentResolver,copyImageSize,hasRotateMatrix);
            int originH = originBitmap.getHeight(), originW = originBitmap.getWidth();
            Bitmap squareBittmap;
            if (originH<originW){
                squareBittmap = fillBitmapToSquare(originBitmap,backGroundColor);
            }else{
                if (originH>originW){
                    // Centers the crop vertically: 600x1000 gives startY (1000-600)/2=200 and
                    // keeps rows 200 to 799.
                    int startY = (originH-originW)/2;
                    squareBittmap = Bitmap.createBitmap(originBitmap, 0, startY, originW, originW);
                }else{
                    squareBittmap = originBitmap;
                }
            }
            File imageFile = new File(squareFileName);
            if (imageFile.exists()){
                imageFile.delete();
            }
            OFUtils.saveFile(squareBittmap, squareFileName);
            // For a square input both variables refer to the same bitmap. The isRecycled check on
            // the second recycle skips it after the first.
            if (squareBittmap!=null && !squareBittmap.isRecycled()){
                squareBittmap.recycle();
            }
            if (originBitmap!=null && !originBitmap.isRecycled()){
                originBitmap.recycle();
            }
        } catch(Exception ex){
            Log.d("CommonMethod","middleCropImage exception!");
            ok = false;
        }
        return ok;
    }

    /**
     * Decodes the file in two passes. The first pass reads only the dimensions, and the second
     * decodes with a power-of-two sample size so the result is roughly copyImageSize on its longer
     * side. It returns null when the file cannot be opened or read.
     */
    public static  Bitmap getBitmap(String path,ContentResolver contentResolver,int copyImageSize,boolean hasRotateMatrix) {
        Uri uri = Uri.fromFile(new File(path));;
        InputStream in = null;
        try {
            in = contentResolver.openInputStream(uri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, o);
            // The bounds-only pass consumes the stream, so it is closed here and the URI is opened
            // again for the real decode.
            in.close();
            int scale = 1;
            if (o.outHeight > copyImageSize || o.outWidth > copyImageSize) {
                // This is 2 raised to round(log2(longer side / copyImageSize)). A 4000 px side
                // with size 1000 gives log2(4) = 2 and a scale of 4. A 1500 px side gives
                // log2(1.5), about 0.58, which rounds to 1, so the result is 750 px, smaller than
                // the requested size.
                scale = (int)Math.pow(2, (int) Math.round(Math.log(copyImageSize/ (double)Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = contentResolver.openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in, null, o2);
            in.close();

            // When a correction matrix exists, the rotated or flipped copy replaces the decoded
            // bitmap, and the decoded one is recycled.
            if (hasRotateMatrix) {
                Matrix mat = getRestoreMatrixOfImage(path);
                if (mat != null) {
                    Bitmap correctBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
                    if (!b.isRecycled())
                        b.recycle();
                    return correctBmp;
                }
            }

            return b;
        } catch (FileNotFoundException e) {
            Log.e("Error", "file " + path + " not found");
        } catch (IOException e) {
            Log.e("Error", "file " + path + " not found");
        }
        return null;
    }

    /**
     * Pads the shorter side with the background color and centers the image. A 1000x600 image goes
     * onto a 1000x1000 canvas at y=(1000-600)/2=200. An already square bitmap is returned as the
     * same instance, and null gives null.
     */
    public static Bitmap fillBitmapToSquare(Bitmap bitmap,int backgroundColor){
        if (bitmap!=null){
            int originH = bitmap.getHeight(), originW = bitmap.getWidth();
            Bitmap squareBittmap;
            if (originW>originH){
                squareBittmap = Bitmap.createBitmap(originW, originW, bitmap.getConfig());
                Canvas canvas = new Canvas(squareBittmap);
                canvas.drawColor(backgroundColor);
                canvas.drawBitmap(bitmap, 0, (originW-originH)/2, null);
                return squareBittmap;
            }else{
                if (originW<originH){
                    squareBittmap = Bitmap.createBitmap(originH, originH, bitmap.getConfig());
                    Canvas canvas = new Canvas(squareBittmap);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(bitmap, (originH-originW)/2, 0, null);
                    return squareBittmap;
                }else{
                    return bitmap;
                }
            }
        }else{
            return null;
        }
    }

    /**
     * Maps the EXIF orientation tag to the matrix that restores the upright image. Rotations are
     * added to an identity matrix. Flips, transpose and transverse are set as row-major 3x3 values
     * that negate or swap the x and y axes. It returns null for normal or unknown orientations and
     * when the EXIF data cannot be read, so callers treat null as "no correction".
     */
    public static Matrix getRestoreMatrixOfImage(String path) {
        Matrix mat = new Matrix();
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("orientation", "getRestoreMatrixOfImage : " + orientation);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                mat.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                mat.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                mat.postRotate(270);
            } else if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
                mat.setValues(new float[]{-1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});
            } else if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                mat.setValues(new float[]{1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 1f});
            } else if (orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
                mat.setValues(new float[]{0f, -1f, 0f, -1f, 0f, 0f, 0f, 0f, 1f});
            } else if (orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                mat.setValues(new float[]{0f, 1f, 0f, 1f, 0f, 0f, 0f, 0f, 1f});
            } else {
                mat = null;
            }

        } catch (IOException e) {
            Log.e("Error", "[CommonMethod] getRotateAngleOfImage Error");
            mat = null;
        }

        return mat;
    }

    // Rename file name from source to destination, if destination exists, delete it before renaming the file
    public static void renameImage(String sourceImage, String destinationImage) {
        File imageDest = new File(destinationImage);
        if (imageDest.exists()) {
            if (!imageDest.delete())
                Log.d("Warnning", "Delete image " + destinationImage + " failed");
        }

        File imageSource = new File(sourceImage);
        if (imageSource.exists()) {
            if (!imageSource.renameTo(imageDest)) {
                Log.d("Warnning", "renameTo image " + sourceImage + " to " + destinationImage + " failed");
            }
        }
    }
}
