/*
 * Loads bitmaps for ImageViews on background threads and keeps them in a map of soft references
 * keyed by path, so the garbage collector can reclaim them under memory pressure. Each display
 * method first checks the map and shows a hit at once; on a miss it clears the view and starts a
 * thread. That thread decodes a video frame or an image file, caches the result and posts the
 * callback through mainHandler. Background results reach the view only through that callback. The
 * map is guarded by locking on the tag string, and video decodes are serialized on decodeLock.
 */
package com.ralnozo.sdkjar.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageLoader2 {
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so callbacks run
     * on whichever thread created this loader.
     */
    public Handler mainHandler = new Handler();
    /**
     * Besides being the log tag, this string is the lock object for every memoryCache access.
     */
    public final String tag = this.getClass().getSimpleName();
    /**
     * Values are soft references, so an entry can still exist after its bitmap is gone; every read
     * checks get() for null.
     */
    private HashMap<String, SoftReference<Bitmap>> memoryCache = new HashMap();
    /**
     * Held by loadVideoFrame and by LoadThread around it, so only one video frame is decoded at a
     * time.
     */
    private final Object decodeLock = new Object();
    /**
     * When false, display and displayWithSampling still clear the view on a cache miss but start
     * no load; displayWithResource does not check it.
     */
    public boolean enabled = true;
    private Context context;
    private int reqWidth;
    private int reqHeight;

    public ImageLoader2(Context context) {
        this.context = context;
    }

    /**
     * getFrameAtTime takes microseconds, so this grabs the frame near 100 µs. An invalid path or a
     * retriever failure returns null, and release is attempted in every case. The lock is
     * reentrant, so LoadThread can call this while already holding decodeLock.
     */
    public Bitmap loadVideoFrame(String videoPath) {
        synchronized (this.decodeLock) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap frame;
            try {
                retriever.setDataSource(videoPath);
                frame = retriever.getFrameAtTime(100L);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                return null;
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            return frame;
        }
    }

    /**
     * Values are stored only when w <= h: setSize(300, 400) stores them, but setSize(400, 300)
     * keeps the earlier values.
     */
    public void setSize(int w, int h) {
        if(w > h) {
            ;
        } else {
            this.reqWidth = w;
            this.reqHeight = h;
        }
    }

    /**
     * For video paths. A cache hit calls the callback and sets the view synchronously on the
     * calling thread. An empty path logs an error and leaves the view untouched.
     */
    public synchronized void display(ImageView view, final String path, final ImageLoader2.LoadCallback callback) {
        synchronized (this.tag) {
            if (TextUtils.isEmpty(path)) {
                Log.e(this.tag, "no paths pass in");
                return;
            }

            // A cleared soft reference falls through to a fresh load.
            if (this.memoryCache.containsKey(path)) {
                try {
                    Bitmap bmp = this.memoryCache.get(path).get();
                    if (bmp != null) {
                        if (callback != null) {
                            callback.onImageLoaded(view, bmp, new Object[]{path});
                        }

                        view.setImageBitmap(bmp);
                        Log.d(this.tag, "hit cache");
                        return;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            view.setImageBitmap(null);
            if (!this.enabled) {
                return;
            }

            (new ImageLoader2.LoadThread(view, path, callback)).start();
        }
    }

    /**
     * Always passes sampling=false, so a load from path2 alone uses loadMedium rather than
     * loadThumbnail.
     */
    public void display(ImageView view, final String path, final String path2, final ImageLoader2.LoadCallback callback) {
        this.displayWithSampling(view, path, path2, callback, false);
    }

    /**
     * The fallback order is a full-size decodeFile of path, then a thumbnail of path2, then the
     * drawable resId. The cache key is whichever path was chosen, but the callback args always
     * carry path2.
     */
    public void displayWithResource(final ImageView view, final String path, final String path2, final ImageLoader2.LoadCallback callback, final int resId) {
        String _path;
        boolean usePath;
        if(!TextUtils.isEmpty(path) || !TextUtils.isEmpty(path2)) {
            if(!TextUtils.isEmpty(path)) {
                _path = path;
                usePath = true;
            } else {
                if(TextUtils.isEmpty(path2)) {
                    return;
                }

                _path = path2;
                usePath = false;
            }

            SoftReference<Bitmap> ref;
            synchronized (this.tag) {
                ref = this.memoryCache.get(_path);
            }
            if(ref != null) {
                Bitmap bmp = ref.get();
                if(bmp != null) {
                    if(callback != null) {
                        callback.onImageLoaded(view, bmp, new Object[]{path2});
                    }

                    view.setImageBitmap(bmp);
                    Log.d(this.tag, "hit cache");
                    return;
                }
            }

            view.setImageBitmap(null);
            // The anonymous thread needs effectively final copies of the chosen path and branch
            // flag.
            final boolean fromPath = usePath;
            final String cacheKey = _path;
            (new Thread() {
                Bitmap bitmap;

                public void run() {
                    try {
                        if(fromPath) {
                            this.bitmap = BitmapFactory.decodeFile(path);
                            if(this.bitmap == null) {
                                this.bitmap = BitmapUtils.loadThumbnail(path2);
                            }
                        } else {
                            this.bitmap = BitmapUtils.loadThumbnail(path2);
                        }
                    } catch (Exception ignored) {
                        ;
                    }

                    if(this.bitmap == null) {
                        this.bitmap = BitmapFactory.decodeResource(ImageLoader2.this.context.getResources(), resId);
                    }

                    // cacheBitmap ignores a null bitmap, so a failed resource decode is not
                    // cached, but the callback still receives null.
                    ImageLoader2.this.cacheBitmap(cacheKey, this.bitmap);
                    if(callback != null) {
                        ImageLoader2.this.mainHandler.post(new Runnable() {
                            public void run() {
                                callback.onImageLoaded(view, bitmap, new Object[]{path2});
                            }
                        });
                    }

                }
            }).start();
        } else {
            Log.e(this.tag, "no paths pass in");
        }
    }

    /**
     * When path1 is set, loading tries loadLarge, then loadMedium on path1 if that throws, then
     * loadMedium on path2. When only path2 is set, it uses loadThumbnail if sampling is true and
     * loadMedium otherwise. If everything fails, nothing is cached and no callback fires.
     */
    public void displayWithSampling(ImageView view, final String path1, final String path2, final ImageLoader2.LoadCallback callback, boolean sampling) {
        final String _path;
        final boolean usePath;
        if (!TextUtils.isEmpty(path1) || !TextUtils.isEmpty(path2)) {
           if (!TextUtils.isEmpty(path1)) {
              _path = path1;
              usePath = true;
           } else {
              if (TextUtils.isEmpty(path2)) {
                 return;
              }

              _path = path2;
              usePath = false;
           }

           SoftReference<Bitmap> ref;
           synchronized (this.tag) {
              ref = this.memoryCache.get(_path);
           }
           if (ref != null) {
              try {
                 Bitmap bmp = (Bitmap)ref.get();
                 if (bmp != null) {
                    if (callback != null) {
                       callback.onImageLoaded(view, bmp, new Object[]{path2});
                    }

                    view.setImageBitmap(bmp);
                    Log.d(this.tag, "hit cache");
                    return;
                 }
              } catch (Throwable t) {
                 t.printStackTrace();
              }
           }

           view.setImageBitmap(null);
           if (!this.enabled) {
              return;
           }

           final String cacheKey = _path;
           (new Thread() {
              Bitmap bitmap;

              public void run() {
                 try {
                    if (usePath) {
                       try {
                          // loadLarge already handles OutOfMemoryError itself, so this catch
                          // mainly sees IOException and other errors.
                          this.bitmap = BitmapUtils.loadLarge(path1);
                       } catch (Throwable t) {
                          if (this.bitmap == null) {
                             this.bitmap = BitmapUtils.loadMedium(path1);
                          }

                          t.printStackTrace();
                       }

                       // An empty path2 makes loadMedium throw, and the outer catch absorbs that.
                       if (this.bitmap == null) {
                          this.bitmap = BitmapUtils.loadMedium(path2);
                       }
                    } else {
                       this.bitmap = sampling?BitmapUtils.loadThumbnail(path2):BitmapUtils.loadMedium(path2);
                    }
                 } catch (Throwable t) {
                    t.printStackTrace();
                 }

                 if (this.bitmap != null) {
                    ImageLoader2.this.cacheBitmap(cacheKey, this.bitmap);
                    if (callback != null) {
                       ImageLoader2.this.mainHandler.post(new Runnable() {
                          public void run() {
                             // The background callback passes cacheKey, while a cache hit above
                             // passes path2, so args[0] differs between the two routes when path1
                             // is used.
                             callback.onImageLoaded(view, bitmap, new Object[]{cacheKey});
                          }
                       });
                    }
                 }

              }
           }).start();
        } else {
           Log.e(this.tag, "no paths pass in");
        }
    }

    /**
     * Empty paths and null bitmaps are ignored, and an existing entry for the same path is
     * replaced.
     */
    public void cacheBitmap(String path, Bitmap bitmap) {
        synchronized (this.tag) {
            if (!TextUtils.isEmpty(path) && bitmap != null) {
                this.memoryCache.put(path, new SoftReference(bitmap));
            }

        }
    }

    /**
     * Recycles the cached bitmap if the reference still holds one, then removes the entry; errors
     * are printed and swallowed.
     */
    public void evict(String path) {
        synchronized (this.tag) {
        try {
            if (this.memoryCache.containsKey(path)) {
                try {
                    Bitmap bmp = this.memoryCache.get(path).get();
                    if (bmp != null) {
                        bmp.recycle();
                    }

                    this.memoryCache.remove(path);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        }
    }

    /**
     * Holds decodeLock across decoding, caching and posting, so video loads queue behind one
     * another.
     */
    private class LoadThread extends Thread {
        private ImageView view;
        private String path;
        private LoadCallback callback;
        private Bitmap bitmap;

        public LoadThread(ImageView view, String path, LoadCallback callback) {
            this.view = view;
            this.path = path;
            this.callback = callback;
        }

        public void run() {
            synchronized(ImageLoader2.this.decodeLock) {
                this.bitmap = ImageLoader2.this.loadVideoFrame(this.path);
                // A null frame is neither cached nor reported, so the view stays cleared.
                if(this.bitmap != null) {
                    ImageLoader2.this.cacheBitmap(this.path, this.bitmap);
                    if(this.callback != null) {
                        ImageLoader2.this.mainHandler.post(new Runnable() {
                            public void run() {
                                LoadThread.this.callback.onImageLoaded(LoadThread.this.view, LoadThread.this.bitmap, new Object[]{ LoadThread.this.path});
                            }
                        });
                    }
                }
            }

            super.run();
        }
    }

    /**
     * From background loads the callback runs on mainHandler's thread; from cache hits it runs on
     * the caller's thread. args[0] is a path string.
     */
    public interface LoadCallback {
        void onImageLoaded(ImageView view, Bitmap bitmap, Object... args);
    }
}
