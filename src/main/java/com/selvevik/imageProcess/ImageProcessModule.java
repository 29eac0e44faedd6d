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
    /**
     * Kept so the methods can call getExternalFilesDir; it is the same context passed to super.
     */
    ReactApplicationContext reactContext;

    public ImageProcessModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name in NativeModules, so renaming it breaks
        // callers.
        return "ImageProcessModule";
    }


    @ReactMethod
    private void processImage(String path, String type, Promise promise) {

        // Glide's submit().get() blocks until the image loads, so the work runs on its own thread
        // rather than the calling one, and the promise is settled from that thread.
        new Thread(() -> {
            try {
                Bitmap bitmap, tile11, tile12, tile13, tile21, tile22, tile23, tile31, tile32, tile33;

                String[] arr = path.split("/");
                // The base name and extension are the parts before the first and second dots of
                // the last path segment, so "a/photo.png" gives "photo" and "png" while
                // "pic.v2.png" gives "pic" and "v2"; a segment with no dot throws here and the
                // promise resolves "".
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
                    // Receive layout splits the top half at 2/5 of the width: with width 100 and
                    // height 80, tile11 covers x 0 to 40, tile13 covers x 40 to 100, and tile12 is
                    // the 2-pixel column at x 39 to 41 that straddles the cut, all 40 rows tall.
                    tile11 = Bitmap.createBitmap(bitmap, 0, 0, width * 2 / 5, height / 2);
                    tile13 = Bitmap.createBitmap(bitmap, width * 2 / 5, 0, width * 3 / 5, height / 2);
                    tile12 = Bitmap.createBitmap(bitmap, width * 2 / 5 - 1, 0, 2, height / 2);
                }else{
                    // The other layout mirrors it with the cut at 3/5: for width 100, tile11 spans
                    // x 0 to 60, tile13 spans x 60 to 100 and tile12 spans x 59 to 61.
                    tile13 = Bitmap.createBitmap(bitmap, width * 3 / 5, 0, width * 2 / 5, height / 2);
                    tile11 = Bitmap.createBitmap(bitmap, 0, 0, width * 3 / 5, height / 2);
                    tile12 = Bitmap.createBitmap(bitmap, width * 3 / 5 - 1, 0, 2, height / 2);
                }

                // The bottom half always splits at the middle, and integer halving keeps each crop
                // inside the bitmap; for example, height 81 gives rows 40 to 80 and drops the last
                // row.
                tile31 = Bitmap.createBitmap(bitmap, 0, height / 2, width / 2, height / 2);
                tile33 = Bitmap.createBitmap(bitmap, width / 2, height / 2, width / 2, height / 2);

                // The middle row holds only seam strips. tile21 and tile23 are the 2-pixel rows at
                // height/2 - 1 and height/2 for the left and right halves, tile22 is the 2x2 block
                // at the centre, and tile32 is the 2-pixel column down the bottom half. An image
                // too small for these offsets, such as width 1 where x becomes -1, makes
                // createBitmap throw.
                tile23 = Bitmap.createBitmap(bitmap, width / 2, height / 2 - 1, width / 2, 2);
                tile21= Bitmap.createBitmap(bitmap, 0, height / 2 - 1, width / 2, 2);

                tile22 = Bitmap.createBitmap(bitmap, width / 2 - 1, height / 2 - 1, 2, 2);
                tile32 = Bitmap.createBitmap(bitmap, width / 2 - 1, height / 2, 2, height / 2);

                // Every name is the base name plus a two-digit row-column suffix, so the same
                // image path always maps to the same nine files.
                String filePath = reactContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
                File file11 = new File(filePath, nameSplit + "11." + extension);
                File file12 = new File(filePath, nameSplit + "12." + extension);
                File file13 = new File(filePath, nameSplit + "13." + extension);
                File file21 = new File(filePath, nameSplit + "21." + extension);
                File file22 = new File(filePath, nameSplit +"22." + extension);
                File file23 = new File(filePath, nameSplit +"23." + extension);
                File file31 = new File(filePath, nameSplit + "31." + extension);
                File file32 = new File(filePath, nameSplit + "32." + extension);
                File file33 = new File(filePath, nameSplit + "33." + extension);

                // Only tile11 is checked. If it exists, all nine are taken as written, and the
                // stored files are returned without decoding again.
                if(!file11.isFile()) {
                    OutputStream out11 = new FileOutputStream(file11);
                    OutputStream out12 = new FileOutputStream(file12);
                    OutputStream out13 = new FileOutputStream(file13);
                    OutputStream out21 = new FileOutputStream(file21);
                    OutputStream out22 = new FileOutputStream(file22);
                    OutputStream out23 = new FileOutputStream(file23);
                    OutputStream out31 = new FileOutputStream(file31);
                    OutputStream out32 = new FileOutputStream(file32);
                    OutputStream out33 = new FileOutputStream(file33);

                    // Every tile is PNG data, whatever the file extension says.
                    tile11.compress(Bitmap.CompressFormat.PNG, 100, out11);
                    tile13.compress(Bitmap.CompressFormat.PNG, 100, out13);
                    tile31.compress(Bitmap.CompressFormat.PNG, 100, out31);
                    tile12.compress(Bitmap.CompressFormat.PNG, 100, out12);
                    tile33.compress(Bitmap.CompressFormat.PNG, 100, out33);
                    tile23.compress(Bitmap.CompressFormat.PNG, 100, out23);
                    tile21.compress(Bitmap.CompressFormat.PNG, 100, out21);
                    tile22.compress(Bitmap.CompressFormat.PNG, 100, out22);
                    tile32.compress(Bitmap.CompressFormat.PNG, 100, out32);
                    out11.close();
                    out12.close();
                    out13.close();
                    out21.close();
                    out22.close();
                    out23.close();
                    out31.close();
                    out32.close();
                    out33.close();
                }

                promise.resolve("file://" + file11.getAbsolutePath() + "," + "file://" + file12.getAbsolutePath() + "," +
                        "file://" + file13.getAbsolutePath() + "," + "file://" + file21.getAbsolutePath() + "," +
                        "file://" + file22.getAbsolutePath() + "," + "file://" + file23.getAbsolutePath() + "," +
                        "file://" + file31.getAbsolutePath() + "," + "file://" + file32.getAbsolutePath() + "," +
                        "file://" + file33.getAbsolutePath());
            } catch (Exception e) {
                Log.e("processImage", "Error : " + e.getMessage());
                // Failures resolve with an empty string rather than rejecting, so JavaScript must
                // test for "" instead of catching.
                promise.resolve("");
            }
        }).start();

    }

    @ReactMethod
    private void downloadImage(String path, String namePrefix, Promise promise) {
        new Thread(() ->  {
            try {
                Bitmap bitmap;

                String[] arr = path.split("/");
                // The name joins the last two path segments, so ".../abc/photo.jpg" with prefix
                // "x_" becomes "x_abc-photo.jpg".
                String imageName = arr[arr.length - 2] + "-" + arr[arr.length - 1];
                if (!namePrefix.isEmpty()) {
                    imageName = namePrefix + imageName;
                }
                File folder = new File(reactContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/messenger");
                // The result is ignored; if the folder cannot be made, the later write throws and
                // the promise resolves "".
                folder.mkdirs();

                File file = new File(folder, imageName);
                // Rejects a name that resolves outside the folder, such as a prefix holding "../".
                // The added separator also rejects a name that resolves to the folder itself or to
                // a sibling whose name merely begins with "messenger".
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid image name: " + imageName);
                }

                if(!file.isFile()) {
                    // The copy is written to a ".part" file that takes the name only once it is
                    // complete, so an interrupted download is never found as the file.
                    File part = new File(folder, imageName + ".part");

                    // Any path containing "mp4" anywhere is copied unchanged. The loop ends when
                    // read returns -1 at the end of the stream.
                    if(path.contains("mp4")){
                        InputStream input = new URL(path).openStream();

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
                        // Other paths are decoded and re-encoded as PNG, whatever extension
                        // imageName carries.
                        bitmap = Glide.with(getReactApplicationContext())
                                .asBitmap()
                                .load(path)
                                .submit()
                                .get();

                        OutputStream output = new FileOutputStream(part);

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        output.close();
                    }
                    // renameTo reports failure by returning false, so that case is raised as an
                    // error rather than resolving a path that was never created.
                    if (!part.renameTo(file)) {
                        throw new IOException("Could not save " + imageName);
                    }
                }

                promise.resolve(file.getAbsolutePath());
            } catch (Exception e) {
                Log.e("downloadImage", "Error : " + e.getMessage());
                promise.resolve("");
            }
        }).start();
    }

    /**
     * Returns the MIME type for the URL's extension, or null when no extension is found or
     * MimeTypeMap knows none for it.
     */
    private String getMIMEType(String url) {
        String type = null;
        String extension;
        try {
            // URLEncoder writes spaces as +, so each + is swapped for %20 to keep spaces
            // percent-encoded before the extension is extracted.
            extension = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(url, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 encoding is reported unsupported, the extension is taken from the raw URL
            // instead.
            extension = MimeTypeMap.getFileExtensionFromUrl(url);
        }
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
