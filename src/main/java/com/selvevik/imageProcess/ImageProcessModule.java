package com.selvevik.imageProcess;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

public class ImageProcessModule extends ReactContextBaseJavaModule {
    ReactApplicationContext reactContext;

    public ImageProcessModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "ImageProcessModule";
    }


    @ReactMethod
    private void processImage(String path, String type, Promise promise) {

        // Glide's blocking submit().get() has to run off the main thread, so each call decodes and
        // writes on its own new thread.
        new Thread(() -> {
            try {
                Bitmap bitmap,bitmap0,bitmap1,bitmap2,bitmap3,bitmap4,bitmap5,bitmap6,bitmap7,bitmap8;

                String[] arr = path.split("/");
                // The name is the text before the first dot of the last path segment, and the
                // extension is the text after it: "a/photo.jpg" gives "photo" and "jpg", so the
                // tiles become "photo11.jpg" to "photo33.jpg". A segment with no dot throws and
                // resolves "".
                String nameSplit = arr[arr.length - 1].split("\\.")[0];
                String extension = arr[arr.length - 1].split("\\.")[1];

                bitmap = Glide.with(getReactApplicationContext())
                        .asBitmap()
                        .load(path)
                        .submit()
                        .get();

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

/*
* ___________________
*	|  11  |  12  | 	13 |
	 ___________________
* 	|  21  |  22  | 	23 |
	___________________
* 	|  31  |  32  | 	33 |
* 	___________________
* */


                if(type.equals("receive")) {
                    // "receive" splits the top half at 2/5 of the width and any other type at 3/5.
                    // For a 500x400 image: left 200 wide, right 300 wide from x 200, and a 2 px
                    // seam strip over x 199..200, all 200 high.
                    bitmap0 = Bitmap.createBitmap(bitmap, 0, 0, width * 2 / 5, height / 2);
                    bitmap1 = Bitmap.createBitmap(bitmap, width * 2 / 5, 0, width * 3 / 5, height / 2);
                    bitmap3 = Bitmap.createBitmap(bitmap, width * 2 / 5 - 1, 0, 2, height / 2);
                }else{
                    bitmap1 = Bitmap.createBitmap(bitmap, width * 3 / 5, 0, width * 2 / 5, height / 2);
                    bitmap0 = Bitmap.createBitmap(bitmap, 0, 0, width * 3 / 5, height / 2);
                    bitmap3 = Bitmap.createBitmap(bitmap, width * 3 / 5 - 1, 0, 2, height / 2);
                }

                // The bottom halves are width/2 each, starting at y = height/2. With 500x400 that
                // is two 250x200 tiles from y 200.
                bitmap2 = Bitmap.createBitmap(bitmap, 0, height / 2, width / 2, height / 2);
                bitmap4 = Bitmap.createBitmap(bitmap, width / 2, height / 2, width / 2, height / 2);

                // These 2 px strips and the 2x2 block straddle the middle lines, e.g. y 199..200
                // and x 249..250 for 500x400.
                bitmap5 = Bitmap.createBitmap(bitmap, width / 2, height / 2 - 1, width / 2, 2);
                bitmap6= Bitmap.createBitmap(bitmap, 0, height / 2 - 1, width / 2, 2);

                bitmap7 = Bitmap.createBitmap(bitmap, width / 2 - 1, height / 2 - 1, 2, 2);
                bitmap8 = Bitmap.createBitmap(bitmap, width / 2 - 1, height / 2, 2, height / 2);

                String filePath = reactContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                File file = new File(filePath, nameSplit + "11." + extension);
                File file0 = new File(filePath, nameSplit + "12." + extension);
                File file1 = new File(filePath, nameSplit + "13." + extension);
                File file2 = new File(filePath, nameSplit + "21." + extension);
                File file3 = new File(filePath, nameSplit +"22." + extension);
                File file4 = new File(filePath, nameSplit +"23." + extension);
                File file5 = new File(filePath, nameSplit + "31." + extension);
                File file6 = new File(filePath, nameSplit + "32." + extension);
                File file7 = new File(filePath, nameSplit + "33." + extension);

                // Only tile "11" is checked. If it exists, all nine files are taken to exist, and
                // the paths are returned without decoding or writing.
                if(!file.isFile()) {
                    OutputStream fOut = new FileOutputStream(file);
                    OutputStream fOut0 = new FileOutputStream(file0);
                    OutputStream fOut1 = new FileOutputStream(file1);
                    OutputStream fOut2 = new FileOutputStream(file2);
                    OutputStream fOut3 = new FileOutputStream(file3);
                    OutputStream fOut4 = new FileOutputStream(file4);
                    OutputStream fOut5 = new FileOutputStream(file5);
                    OutputStream fOut6 = new FileOutputStream(file6);
                    OutputStream fOut7 = new FileOutputStream(file7);

                    // Streams are named by index, not by tile. Bitmap to file: 0→11, 3→12, 1→13,
                    // 6→21, 7→22, 5→23, 2→31, 8→32, 4→33. Every tile is PNG data, whatever the
                    // file extension says.
                    bitmap0.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    bitmap1.compress(Bitmap.CompressFormat.PNG, 100, fOut1);
                    bitmap2.compress(Bitmap.CompressFormat.PNG, 100, fOut5);
                    bitmap3.compress(Bitmap.CompressFormat.PNG, 100, fOut0);
                    bitmap4.compress(Bitmap.CompressFormat.PNG, 100, fOut7);
                    bitmap5.compress(Bitmap.CompressFormat.PNG, 100, fOut4);
                    bitmap6.compress(Bitmap.CompressFormat.PNG, 100, fOut2);
                    bitmap7.compress(Bitmap.CompressFormat.PNG, 100, fOut3);
                    bitmap8.compress(Bitmap.CompressFormat.PNG, 100, fOut6);
                    fOut.close();
                    fOut0.close();
                    fOut1.close();
                    fOut2.close();
                    fOut3.close();
                    fOut4.close();
                    fOut5.close();
                    fOut6.close();
                    fOut7.close();
                }

                promise.resolve("file://" + file.getAbsolutePath() + "," + "file://" + file0.getAbsolutePath() + "," +
                        "file://" + file1.getAbsolutePath() + "," + "file://" + file2.getAbsolutePath() + "," +
                        "file://" + file3.getAbsolutePath() + "," + "file://" + file4.getAbsolutePath() + "," +
                        "file://" + file5.getAbsolutePath() + "," + "file://" + file6.getAbsolutePath() + "," +
                        "file://" + file7.getAbsolutePath());
            } catch (Exception e) {
                Log.e("processImage", "Error : " + e.getMessage());
                // Failures resolve "" instead of rejecting, so callers have to test for an empty
                // string.
                promise.resolve("");
            }
        }).start();

    }

    @ReactMethod
    private void downloadImage(String path, String imageNameO, Promise promise) {
        new Thread(() ->  {
            try {
                Bitmap bitmap;

                String[] arr = path.split("/");
                // The file name is the last two path segments joined by "-", with the prefix in
                // front. Example: ".../abc/pic.jpg" with prefix "x" gives "xabc-pic.jpg". A path
                // with fewer than two segments throws.
                String nM = arr[arr.length - 2] + "-" + arr[arr.length - 1];
                if (!imageNameO.isEmpty()) {
                    nM = imageNameO + nM;
                }
                File file1 = new File(reactContext.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).toString() + "/messenger");
                file1.mkdirs();

                File file = new File(file1, nM);
                // A name whose canonical path lands outside the "messenger" folder throws, which
                // resolves "".
                if (!file.getCanonicalPath().startsWith(file1.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid image name: " + nM);
                }

                if(!file.isFile()) {
                    // The copy is written to a ".part" file that takes the name only once it is
                    // complete, so an interrupted download is never found as the file.
                    File part = new File(file1, nM + ".part");

                    // Any URL containing "mp4" anywhere is copied byte for byte. Everything else
                    // is decoded and re-encoded as PNG.
                    if(path.contains("mp4")){
                        InputStream input;
                        input = new URL(path).openStream();

                        DataInputStream dis = new DataInputStream(input);

                        int length;
                        byte[] buffer = new byte[1024];

                        FileOutputStream fos = new FileOutputStream(part);
                        try {
                            while ((length = dis.read(buffer))>0) {
                                fos.write(buffer, 0, length);
                            }
                        } finally {
                            fos.close();
                            dis.close();
                        }
                    } else {
                        bitmap = Glide.with(getReactApplicationContext())
                                .asBitmap()
                                .load(path)
                                .submit()
                                .get();

                        OutputStream fileo = new FileOutputStream(part);

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileo);
                        fileo.close();
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("Could not save " + nM);
                    }
                }

                promise.resolve(file.getAbsolutePath());
            } catch (Exception e) {
                Log.e("downloadImage", "Error : " + e.getMessage());
                promise.resolve("");
            }
        }).start();
    }

    private String getMIMEType(String url) {
        String type = null;
        String extension;
        try {
            // URLEncoder writes spaces as "+", so these are turned into "%20" before the extension
            // lookup.
            extension = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(url, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            extension = MimeTypeMap.getFileExtensionFromUrl(url);
        }
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // Null when the URL has no extension or the extension has no known MIME type.
        return type;
    }
}
