/*
 * Loads images from URLs into ImageViews through three tiers: a per-URL map of soft-referenced
 * bitmaps, image files in the app cache directory, and a network fetch on one background
 * HandlerThread. The display methods run on the UI thread, try memory and then disk, and otherwise
 * show the placeholder and queue a request. queueImage and sendRequest keep at most one fetch in
 * flight, and the UI-thread handler's reply writes the bitmap to disk and memory, showing it only
 * if the view's tag still holds that URL. Instances are shared per Context through from, so their
 * queues, cache and background flag are shared by every caller of that Context.
 */
package com.melsanor.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melsanor.lib.global.SessionApp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.WeakHashMap;

public class ImageManager {

    private static final String TAG = "ImageManager";
    LogUtil log = LogUtil.createInstance(ImageManager.class);
    /**
     * When true, results go to the view background rather than its image source; there is one flag
     * per instance, so from(context, true) changes the mode for every later call on that shared
     * instance.
     */
    private boolean isBackground = false;

    public static final int MSG_REQUEST = 1;
    public static final int MSG_REPLY = 2;
    public static final int MSG_STOP = 3;

    /**
     * Keys are the callers' Contexts held weakly, so an entry can vanish once its Context is
     * collected; the instance itself keeps only the application context.
     */
    private static Map<Context,ImageManager> sInstanceMap = new WeakHashMap<Context,ImageManager>();

    private Context mContext;

    /**
     * Memory cache keyed by URL; the soft references let the VM reclaim bitmaps, so a key can
     * remain whose bitmap is gone, which loadFromMap treats as a miss.
     */
    private Map<String,SoftReference<Bitmap>> mImageMap
        = new HashMap<String,SoftReference<Bitmap>>();
    /**
     * Pending requests kept as a stack: the newest is popped first, so in a scrolled list the rows
     * now visible load before older ones.
     */
    private Stack<ImageRef> mImageQueue
        = new Stack<ImageRef>();
    /**
     * Requests handed to the loader, in send order; since only one is outstanding at a time, each
     * reply belongs to the head of this queue.
     */
    private Queue<ImageRef> mRequestQueue
        = new LinkedList<ImageRef>();

    /**
     * False while a request is in flight; set back to true only when its reply is handled.
     */
    private boolean mImageLoaderIdle = true;

    private Handler mImageLoaderHandler;

    /**
     * Bound to the looper of the thread running the constructor, which from restricts to the UI
     * thread, so replies are handled there and views can be changed directly.
     */
    private Handler mImageManagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_REPLY: {
                    byte[] byteIm = (byte[]) msg.obj;
                    ImageRef imageRef = mRequestQueue.remove();
                    // A null payload means the fetch returned nothing, so the placeholder is
                    // shown.
                    if(byteIm == null) {
                        if(!imageRef.isBackground){
                            imageRef.imageView.setImageResource(imageRef.resId);
                        }else{
                            imageRef.imageView.setBackgroundResource(imageRef.resId);
                        }
                    } else {
                        ImageType imageType = getImageType(byteIm);
                        Bitmap bitmap = byteToBitmap(byteIm);
                        if(bitmap == null) {
                            log.makeLogText("图片没有下载到");
                            if(!imageRef.isBackground){
                                imageRef.imageView.setImageResource(imageRef.resId);
                            }else{
                                imageRef.imageView.setBackgroundResource(imageRef.resId);
                            }
                        } else {
                            Log.i(TAG, "save bitmap to sd card. file:" + imageRef.filePath);
                            // Written before the tag check, so later calls can load the image from
                            // disk even if the soft reference is cleared.
                            writeToSd(imageRef.filePath, bitmap, imageType);

                            Log.i(TAG, "add bitmap to cache. map size:" + mImageMap.size() + ";Context:" + String.valueOf(mContext));

                            SoftReference<Bitmap> bitmapRef
                                    = new SoftReference<Bitmap>(bitmap);
                            mImageMap.put(imageRef.url, bitmapRef);

                            // The view may have been rebound to another URL while this fetch ran,
                            // as with recycled list rows; displayImage sets the tag, so comparing
                            // it avoids showing a stale image, while the bitmap is still cached.
                            String imgViewUrl = (String)imageRef.imageView.getTag();
                            if(!imgViewUrl.equals(imageRef.url)) {
                                log.makeLogText("不是同一个");
                            } else {
                                log.makeLogText("加载成功");
                                Bitmap shown = bitmapRef.get();
                                // The shape comes from the display method that queued the request;
                                // the cache keeps the unshaped bitmap.
                                if(imageRef.shape == 1) {
                                    shown = ImageUtils.makeImage().toRoundBitmap(shown);
                                } else if(imageRef.shape == 2) {
                                    shown = ImageUtils.makeImage().toRoundCorner(shown, 10);
                                }
                                if(!imageRef.isBackground){
                                    imageRef.imageView.setImageBitmap(shown);
                                }else{
                                    imageRef.imageView.setBackgroundDrawable(new BitmapDrawable(shown));
                                }
                            }
                        }
                    }
                    // Frees the single loader slot and sends the next queued request; after stop
                    // the handler is null, so nothing more is sent until a new display call
                    // restarts the loader.
                    mImageLoaderIdle = true;
                    if(mImageLoaderHandler != null) {
                        sendRequest();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The application context is kept so the cache directory can be read without holding on to an
     * Activity.
     */
    private ImageManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Must run on the UI thread, since the reply handler binds to the creating thread's looper and
     * the maps are not synchronized. The same Context object always gets the same instance while
     * its entry exists.
     */
    public static ImageManager from(Context context) {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }

        ImageManager instance = sInstanceMap.get(context);
        if(instance == null) {
            SessionApp.appendLogString("in ImageManager.from. new ImageManager for" + context.getClass().toString());
            instance = new ImageManager(context);
            sInstanceMap.put(context, instance);
        }
        return instance;
    }

    /**
     * Sets the mode on the shared instance and returns it; the flag stays set for later
     * from(context) calls too.
     */
    public static ImageManager from(Context context,boolean isBackground) {
        ImageManager mImageManager = from(context);
        mImageManager.isBackground = isBackground;
        return mImageManager;
    }

    /**
     * Only forgets the instance for that Context; its loader thread keeps running unless stop was
     * called.
     */
    public static void remove(Context context) {
        if(Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }

        if(sInstanceMap != null && sInstanceMap.containsKey(context)) {
            sInstanceMap.remove(context);
        }
    }

    // Large images are decoded at half resolution.
    private Bitmap byteToBitmap(byte[] byteIm){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteIm,0,byteIm.length,options);
        // Either limit alone is enough. Example: 2400x1600 exceeds both and with inSampleSize 2
        // decodes at 1200x800; 1400x900 is decoded at full size.
        if(options.outWidth > 1500 || options.outHeight > 1000){
            Bitmap bitmap = null;
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int desWidth = 1000;
            // Example: a 3000x2000 source gives 2000*1000/3000 = 666 with integer division.
            int desHeight = srcHeight * 1000 / srcWidth;
            options.outWidth = desWidth;
            options.outHeight = desHeight;
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(byteIm,0,byteIm.length,options);
            return bitmap;
        }else{
            // Null if the bytes are not a decodable image; the reply handler then shows the
            // placeholder.
            return BitmapFactory.decodeByteArray(byteIm,0,byteIm.length);
        }

    }

    /**
     * Order of checks: empty URL shows the placeholder; a memory hit is shown at once; a URL with
     * no dot has no cache path and shows the placeholder without fetching; a disk hit is shown and
     * put in memory; otherwise the placeholder is shown and a fetch is queued.
     */
    public void displayImage(ImageView imageView, String url, int resId) {
        Log.i(TAG, "start of displayImage");
        SessionApp.appendLogString("start displayImage in ImageManager. size of Map:" +
                getCacheSize() + ",sInstanceMap.size:" + sInstanceMap.size());
        if(imageView == null) {
            return ;
        }

        if(url == null || url.length() == 0) {
            if(!isBackground){
                imageView.setImageResource(resId);
            }else{
                imageView.setBackgroundResource(resId);
            }
            return ;
        }

        // Set before any lookup so a later reply can tell whether the view still wants this URL;
        // getUrlList also reads this tag.
        imageView.setTag(url);

        Bitmap bitmap = loadFromMap(url);
        if(bitmap != null && !bitmap.isRecycled()) {
            if(!isBackground){
                imageView.setImageBitmap(bitmap);
            }else{
                imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
            Log.i(TAG, "load image from map");
            return ;
        }

        String file = urlToFilePath(url);
        if(file == null) {
            if(!isBackground){
                imageView.setImageResource(resId);
            }else{
                imageView.setBackgroundResource(resId);
            }
            return;
        }

        // Decoded with the same size limits as network bytes.
        bitmap = loadFromSd(url, file);
        if(bitmap != null) {
            Log.i(TAG, "load image from sd card file");
            SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
            if(!isBackground){
                imageView.setImageBitmap(bitmapRef.get());
            }else{
                imageView.setBackgroundDrawable(new BitmapDrawable(bitmapRef.get()));
            }
            mImageMap.put(url, bitmapRef);
            Log.i(TAG, "put image from sd card to map. map size:" + mImageMap.size());
        } else {
            if(!isBackground){
                imageView.setImageResource(resId);
            }else{
                imageView.setBackgroundResource(resId);
            }
            Log.i(TAG, "no image found. to queueImage. url:" + url);
            // Shape 0 leaves the bitmap as it is; the current isBackground flag is captured in the
            // ImageRef.
            queueImage(new ImageRef(imageView, url, file, resId, 0));
        }
    }

    /**
     * Same flow as displayImage, but each path that shows a bitmap rounds it first, memory hits
     * included, so a round copy is made on every call while the cache keeps the original; queued
     * requests carry shape 1.
     */
    public void displayImageRound(ImageView imageView, String url, int resId) {
        Log.i(TAG, "start of displayImage");
        SessionApp.appendLogString("start displayImage in ImageManager. size of Map:" +
                getCacheSize() + ",sInstanceMap.size:" + sInstanceMap.size());
        if(imageView == null) {
            return ;
        }

        if(url == null || url.length() == 0) {
            if(!isBackground){
                imageView.setImageResource(resId);
            }else{
                imageView.setBackgroundResource(resId);
            }
            return ;
        }

        imageView.setTag(url);

        Bitmap bitmap = loadFromMap(url);
        if(bitmap != null && !bitmap.isRecycled()) {
            if(!isBackground){
                imageView.setImageBitmap(ImageUtils.makeImage().toRoundBitmap(bitmap));
            }else{
                imageView.setBackgroundDrawable(new BitmapDrawable(ImageUtils.makeImage().toRoundBitmap(bitmap)));
            }
            Log.i(TAG, "load image from map");
            return ;
        }

        String file = urlToFilePath(url);
        if(file == null) {
            if(!isBackground){
                imageView.setImageResource(resId);
            }else{
                imageView.setBackgroundResource(resId);
            }
            return;
        }

        bitmap = loadFromSd(url, file);
        if(bitmap != null) {
            Log.i(TAG, "load image from sd card file");
            SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
            if(!isBackground){
                imageView.setImageBitmap(ImageUtils.makeImage().toRoundBitmap(bitmapRef.get()));
            }else{
                imageView.setBackgroundDrawable(new BitmapDrawable(ImageUtils.makeImage().toRoundBitmap(bitmapRef.get())));
            }
            mImageMap.put(url, bitmapRef);
            Log.i(TAG, "put image from sd card to map. map size:" + mImageMap.size());
        } else {
            if(!isBackground){
                imageView.setImageResource(resId);
            }else{
                imageView.setBackgroundResource(resId);
            }
            Log.i(TAG, "no image found. to queueImage. url:" + url);
            queueImage(new ImageRef(imageView, url, file, resId, 1));
        }
    }

    /**
     * Same flow as displayImage with a corner radius of 10 applied on each display; queued
     * requests carry shape 2 so the reply handler applies the same radius.
     */
    public void displayImageRoundCorner(ImageView imageView, String url, int resId) {
        Log.i(TAG, "start of displayImage");
        SessionApp.appendLogString("start displayImage in ImageManager. size of Map:" +
                getCacheSize() + ",sInstanceMap.size:" + sInstanceMap.size());
        if(imageView == null) {
            return ;
        }

        if(url == null || url.length() == 0) {
            if(!isBackground){
                imageView.setImageResource(resId);
            }else{
                imageView.setBackgroundResource(resId);
            }
            return ;
        }

        imageView.setTag(url);

        Bitmap bitmap = loadFromMap(url);
        if(bitmap != null && !bitmap.isRecycled()) {
            if(!isBackground){
                imageView.setImageBitmap(ImageUtils.makeImage().toRoundCorner(bitmap,10));
            }else{
                imageView.setBackgroundDrawable(new BitmapDrawable(ImageUtils.makeImage().toRoundCorner(bitmap,10)));
            }
            Log.i(TAG, "load image from map");
            return ;
        }

        String file = urlToFilePath(url);
        if(file == null) {
            if(!isBackground){
                imageView.setImageResource(resId);
            }else{
                imageView.setBackgroundResource(resId);
            }
            return;
        }

        bitmap = loadFromSd(url, file);
        if(bitmap != null) {
            Log.i(TAG, "load image from sd card file");
            SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);
            if(!isBackground){
                imageView.setImageBitmap(ImageUtils.makeImage().toRoundCorner(bitmapRef.get(),10));
            }else{
                imageView.setBackgroundDrawable(new BitmapDrawable(ImageUtils.makeImage().toRoundCorner(bitmapRef.get(),10)));
            }
            mImageMap.put(url, bitmapRef);
            Log.i(TAG, "put image from sd card to map. map size:" + mImageMap.size());
        } else {
            if(!isBackground){
                imageView.setImageResource(resId);
            }else{
                imageView.setBackgroundResource(resId);
            }
            Log.i(TAG, "no image found. to queueImage. url:" + url);
            queueImage(new ImageRef(imageView, url, file, resId, 2));
        }
    }
    /**
     * Drops any earlier pending request for the same view, compared by identity, so a recycled row
     * only loads its newest URL. A request already sent to the loader is not cancelled; the tag
     * check on reply filters it.
     */
    public void queueImage(ImageRef imageRef) {
        Iterator<ImageRef> it = mImageQueue.iterator();
        while(it.hasNext()) {
            ImageRef nextImageRef = it.next();
            if(nextImageRef.imageView == imageRef.imageView) {
                it.remove();
            }
        }
        mImageQueue.push(imageRef);
        sendRequest();
    }

    /**
     * Starts the loader thread lazily, on first use or after stop. Sends at most one request and
     * only when the loader is idle; the next is sent from the reply handler.
     */
    private void sendRequest() {
        if(mImageLoaderHandler == null) {
            HandlerThread thread = new HandlerThread("image_loader");
            thread.start();
            mImageLoaderHandler = new ImageLoaderHandler(thread.getLooper());
        }
        if(mImageLoaderIdle && mImageQueue.size() > 0) {
            ImageRef imageRef = mImageQueue.pop();
            Message msg = mImageLoaderHandler.obtainMessage(MSG_REQUEST, imageRef.url);
            mImageLoaderHandler.sendMessage(msg);
            mImageLoaderIdle = false;
            mRequestQueue.add(imageRef);
        }
    }

    /**
     * The quit message is queued behind any request already sent, so that fetch still completes
     * and replies. Dropping the handler makes the next sendRequest start a fresh thread.
     */
    public void stop() {
        if(mImageLoaderHandler != null) {
            Message msg = mImageLoaderHandler.obtainMessage(MSG_STOP);
            mImageLoaderHandler.sendMessage(msg);
            mImageLoaderHandler = null;
        }
    }

    /**
     * Keeps the URLs shown by the list's attached rows and discards pending requests and all other
     * cached bitmaps; name is the ImageView field in the view holder class.
     */
    public <T> void pause(ListView listView, Class<T> viewHolderClass, String name) {
        List<String> urlList = getUrlList(listView, viewHolderClass, name);
        pause(urlList);
    }

    /**
     * Clearing the stack leaves an in-flight request alone; its reply is still handled.
     */
    public void pause(List<String> retainList) {
        mImageQueue.clear();
        clearCache(retainList);
    }

    /**
     * Each dropped bitmap is recycled, not just removed, so views still showing one must be
     * rebound; a null list drops every entry. Removal goes through the iterator to avoid a
     * ConcurrentModificationException.
     */
    public void clearCache(List<String> retainList) {
        Iterator<Map.Entry<String,SoftReference<Bitmap>>> it = mImageMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, SoftReference<Bitmap>> entry = it.next();
            if(retainList == null || !retainList.contains(entry.getKey())) {
                SoftReference<Bitmap> bitmapRef = entry.getValue();
                if(bitmapRef != null) {
                    Bitmap bitmap = bitmapRef.get();
                    if(bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                it.remove();
            }
        }
    }

    public int getCacheSize() {
        return (mImageMap == null ? 0 : mImageMap.size());
    }

    /**
     * One pending or in-flight fetch, holding everything the reply handler needs to show and store
     * the result.
     */
    class ImageRef {
        ImageView imageView;
        String url;
        String filePath;
        int resId;
        int shape; // 0 as it is, 1 round, 2 round corners
        boolean isBackground = ImageManager.this.isBackground; // the mode of the call that asked for it

        /**
         * The isBackground initializer runs as part of this constructor, so the mode is fixed when
         * the request is created.
         */
        ImageRef(ImageView imageView, String url, String filePath,int resId, int shape) {
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
            this.shape = shape;
        }
    }

    /**
     * Runs on the image_loader thread; it does only the network call and hands raw bytes back,
     * leaving decoding and view updates to the UI-thread handler.
     */
    class ImageLoaderHandler extends Handler {

        public ImageLoaderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_REQUEST: {
                    String url = (String) msg.obj;
                    // A null result is sent back as well, so the UI side still frees the loader
                    // slot.
                    byte[] byteIm = loadByteArrayFromNetwork(url);
                    Message msgReply = mImageManagerHandler.obtainMessage(
                            MSG_REPLY, byteIm);
                    mImageManagerHandler.sendMessage(msgReply);
                    break;
                }
                case MSG_STOP: {
                    // Ends this thread's loop; messages still queued behind this one are dropped.
                    Looper.myLooper().quit();
                    break;
                }
            }
        }
    }

    /**
     * A present key whose soft reference was cleared or whose bitmap was recycled counts as a
     * miss, and the stale entry is left in place.
     */
    private Bitmap loadFromMap(String url) {
        if(mImageMap.containsKey(url)) {
            SoftReference<Bitmap> bitmapRef = mImageMap.get(url);
            if(bitmapRef != null) {
                Bitmap bitmap = bitmapRef.get();
                if(bitmap != null && !bitmap.isRecycled()) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Derives the cache path first; null when the URL has no dot.
     */
    private Bitmap loadFromSd(String url) {
        String file = urlToFilePath(url);
        if(file == null) {
            return null;
        }
        return loadFromSd(url, file);
    }

    private Bitmap loadFromSd(String url, String file) {
        // A missing file is a miss; an existing but undecodable file also yields null from
        // decodeFile.
        File f = new File(file);
        if(f.exists()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = null;
            BitmapFactory.decodeFile(file,options);
            // Same limits and sampling as byteToBitmap.
            if(options.outWidth > 1500 || options.outHeight > 1000){
                int srcWidth = options.outWidth;
                int srcHeight = options.outHeight;
                int desWidth = 1000;
                int desHeight = srcHeight * 1000 / srcWidth;
                options.outWidth = desWidth;
                options.outHeight = desHeight;
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(file,options);

                return bitmap;
            }else{
                bitmap = BitmapFactory.decodeFile(file);
                return bitmap;
            }

        }
        return null;
    }

    private byte[] loadByteArrayFromNetwork(String url) {
        return HttpUtil.getByteByGet(url);
    }

    /**
     * JPEG is recompressed at quality 60; every other detected type, GIF and unknown included, is
     * saved as PNG, so the file format may differ from the URL's extension. Errors are printed and
     * ignored, leaving the image only in memory.
     */
    private void writeToSd(String file, Bitmap bitmap, ImageType type) {
        Log.i(TAG, "write bitmap to SD.file:" + file);
        try {
            FileOutputStream out = new FileOutputStream(new File(file));
            try {
                if(type == ImageType.JPEG) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } finally {
                out.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: for a URL ending in /photo.jpg the path is the cache directory, a slash, the MD5 of
     * the whole URL, then .jpg. With no dot at all the result is null and callers show the
     * placeholder without fetching.
     */
    private String urlToFilePath(String url) {
        int lastDot = url.lastIndexOf('.');
        String filePath = null;
        if(lastDot == -1) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(mContext.getCacheDir().toString())
                    .append('/');
            filePath = builder.append(MD5.md5(url))
                    .append(url.substring(lastDot)).toString();
        }
        return filePath;
    }

    private enum ImageType {
        UNKNOWN, GIF, PNG, JPEG
    }

    // Detects the format from the file's magic bytes.
    private ImageType getImageType(byte[] data) {
        // Fewer than 10 bytes stays UNKNOWN, which also keeps the indexes below in range.
        ImageType imageType = ImageType.UNKNOWN;
        if(data.length < 10) {
        } else {
            // Checked in order: bytes 0 to 2, then bytes 1 to 3, then bytes 6 to 9; the first
            // match wins.
            if(data[0] == 0x47 && data[1] == 0x49 && data[2] == 0x46) {
                imageType = ImageType.GIF;
            } else if(data[1] == 0x50 && data[2] == 0x4E && data[3] == 0x47) {
                imageType = ImageType.PNG;
            } else if(data[6] == 0x4A && data[7] == 0x46 && data[8] == 0x49
                    && data[9] == 0x46) {
                imageType = ImageType.JPEG;
            }
        }
        return imageType;
    }

    /**
     * Returns null if the holder class has no field of that name, which makes pause drop every
     * cached bitmap. Rows whose tag is not a holder, or whose field cannot be read, are skipped.
     */
    public <T> List<String> getUrlList(ListView listView, Class<T> viewHolderClass,
            String name) {
        List<String> urlList = null;
        Field field = null;
        try {
            field = viewHolderClass.getDeclaredField(name);
            field.setAccessible(true);
        } catch(Exception e) {
            return urlList;
        }

        urlList = new ArrayList<String>();
        // Only the attached child rows are visited, that is, the ones currently laid out on
        // screen.
        int count = listView.getChildCount();
        for(int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            Object obj = view.getTag();
            if(viewHolderClass.isInstance(obj)) {
                ImageView imageView;
                try {
                    imageView = (ImageView) field.get(obj);
                } catch(Exception e) {
                    continue;
                }
                // Reads the URL that displayImage stored as the view's tag; it may be null, or an
                // older URL if the view was last given an empty one.
                urlList.add((String) imageView.getTag());
            }
        }
        return urlList;
    }
}
