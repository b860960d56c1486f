/*
 * Uploads an image file as base64 inside a JSON request and reports the server's reply.
 * buildUploadResponse reads callback, uri and attribute_name from the request's param object. It
 * can write a downscaled JPEG copy to temp.jpg on external storage through resizeImage, then
 * encodes either that copy or the source with encodeImageToBase64 and adds the text to
 * param.message.body before sendReq. A reply whose header result is false is also handed to the
 * page's JavaScript callback on the UI thread. The temporary copy is deleted in a finally block,
 * and the finished Response is stored with setResponse and returned.
 */
package com.galvetia.hsmart.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.webkit.WebView;

import com.galvetia.hsmart.core.common.Request;
import com.galvetia.hsmart.core.common.Response;
import com.galvetia.hsmart.core.log.Logger;
import com.galvetia.hsmart.core.util.Base64Coder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadTask extends BaseTask {

    private final String logTag = this.toString();

    /**************************************************************
     *  Response
     **************************************************************/

    private Response buildUploadResponse() {

        /* Set a Response */
        Response response = new Response();

        /* Set a Request */
        Request req = getRequest();
        JSONObject jsonData = null;
        String callback = null;
        String uri = null;
        String attributeName = null;
        boolean resize = false;
        // One fixed path is shared by resizeImage, which writes it, and by the encoding and
        // cleanup steps below, so two uploads running at once would use the same file.
        String targetFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "temp.jpg";
        /**********************************************************
         * Set callback
         **********************************************************/
        //get data from the request
        try {
            // A missing param, callback, uri or attribute_name throws here and leaves the later
            // values null; the second block still runs with them.
            jsonData = ((JSONObject) req.getData()).getJSONObject("param");

            callback = jsonData.getString("callback");
            uri = jsonData.getString("uri");
            attributeName = jsonData.getString("attribute_name");

            // When resize_flag is present, the image is scaled to resize_width into targetFile;
            // resize keeps the flag's value, which chooses below between encoding the copy and the
            // original.
            if (jsonData.has("resize_flag")) {
                resize = jsonData.getBoolean("resize_flag");
                resizeImage(uri, targetFile, jsonData.getInt("resize_width"));
                String base64 = encodeImageToBase64(uri);
            }

            response.setCallback(callback);

        } catch (JSONException e) {
            // do nothing...
        }
        /**********************************************************
         * Set attributeName
         **********************************************************/
        try {
            // If the first block failed, the values it left null reach this block; any exception
            // here is caught below and returned as an error Response carrying the exception.
            String base64;
            if (resize) {
                base64 = encodeImageToBase64(targetFile);
            } else {
                base64 = encodeImageToBase64(uri);
            }
            JSONObject reqData = ((JSONObject) req.getData()).getJSONObject("param");

            // This walks param.message.body of the request data; the image is added there before
            // sendReq(req) is called with the same request.
            reqData = reqData.getJSONObject("message");

            reqData = reqData.getJSONObject("body");

            reqData.put(attributeName, base64);

            // This is only a hint to the runtime after building the large encoded string; nothing
            // depends on it running.
            System.gc();

            Logger.d(logTag, "After body.put(" + attributeName + ", base64);");

            /**********************************************************
             * Send a Request
             **********************************************************/
            JSONObject obj = sendReq(req);

            // A reply without header or header.result throws and is reported through the catch
            // below.
            JSONObject header = obj.getJSONObject("header");

            // If result = true then do success logic.
            if (header.getBoolean("result")) {

                /**************************************************
                 * Do Success Logic
                 **************************************************/

                // Put the data in Response.
                response.setData(obj);

            } else {

                /**************************************************
                 * Do Fail Logic
                 **************************************************/
                final WebView webView = req.getSrcActivity().webView;
                // The whole reply is passed as the callback argument: with callback onUpload and
                // reply {"header":{"result":false}}, the page loads
                // javascript:onUpload({"header":{"result":false}}). WebView may only be used on
                // the UI thread, hence runOnUiThread.
                final String answer = "javascript:" + callback + "(" + obj + ")";
                req.getSrcActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(answer);
                    }
                });

                // return fail
                Logger.d(logTag, "result::false");
                // A failure still returns the reply as data, so listeners see both the error flag
                // and the server's message.
                response.setError(true);

                // Put the data in Response.
                response.setData(obj);
            }

        } catch (Exception e) {
            e.printStackTrace();
            response.setError(true);
            response.setData(e);

        } finally {
            File temp = new File(targetFile);

            // This runs after success, failure or exception, so when resize is true the scaled
            // copy does not outlive this call.
            if (resize && temp.exists()) {
                temp.delete();
            }
        }

        Logger.d(logTag, "requestListener::" + req.getListener());

        // The request is attached so whoever handles the Response can reach its source activity
        // and listener.
        response.setRequest(req);

        setResponse(response);

        return response;

    }

    /**
     * Returns the file's bytes as base64 text, or an empty string when the path does not exist,
     * the file is empty or reading fails; callers cannot tell these cases apart.
     */
    private String encodeImageToBase64(String uri) {
        String imageData = "";

        FileInputStream fis = null;

        File imageFile = new File(uri);

        if (!imageFile.exists()) {
            Logger.d(logTag, "File not Found : " + uri);
            return imageData;
        }

        try {
            fis = new FileInputStream(imageFile);

            // For a local file, available() gives the remaining length, so the buffer is sized to
            // the whole file and filled by one read.
            int bytesAvailable = fis.available();

            if (bytesAvailable > 0) {
                byte[] image = new byte[bytesAvailable];
                fis.read(image);
                imageData = new String(Base64Coder.encode(image, image.length));

                Logger.d(logTag, "getImageData size : " + imageData.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Once opened, the stream is closed on every path; a failure to close is only printed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return imageData;
    }


    /**
     * Writes a JPEG of srcPath scaled to the given width, keeping the aspect ratio and the EXIF
     * orientation tag, and returns dstPath, or an empty string if anything fails; the caller
     * ignores the return value.
     */
    private static String resizeImage(String srcPath, String dstPath, int width) {
        ExifInterface exif;
        try {
            Bitmap bm = BitmapFactory.decodeFile(srcPath);
            int srcHeight = bm.getHeight();
            int srcWidth = bm.getWidth();
            // Multiplying before dividing keeps integer precision: a 4000x3000 source with width
            // 800 gives 3000*800/4000 = 600.
            int height = (srcHeight * width);
            height /= srcWidth;

            // A width of 0 gives height 0, so both fall back to the source size and the copy is
            // written at full resolution.
            if (height <= 0)
                height = srcHeight;
            if (width <= 0)
                width = srcWidth;

            // The orientation is read from the source before compressing, because the bitmap
            // written by compress carries no EXIF data of its own.
            exif = new ExifInterface(srcPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, width, height, true);

            FileOutputStream out = new FileOutputStream(dstPath);
            // Quality 100 keeps JPEG loss to a minimum; the size saving comes only from the
            // smaller dimensions.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            // keep the source image's orientation on the resized copy
            ExifInterface exifCopy = new ExifInterface(dstPath);
            exifCopy.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            exifCopy.saveAttributes();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return dstPath;
    }

    /*****************************************************************
     * Implement abstract methods and override methods
     *****************************************************************/

    @Override
    protected Object doInBackground(Object... arg0) {

        // All the work, file reading and the network call included, happens inside doInBackground.
        return buildUploadResponse();
    }


}
