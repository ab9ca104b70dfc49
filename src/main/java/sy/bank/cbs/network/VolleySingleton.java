package sy.bank.cbs.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import sy.bank.cbs.MyApplication;

/**
 * One request queue and one image loader for the whole app, built on first use from the
 * application context.
 */
public class VolleySingleton {

    /**
     * Requests added with no tag all share this one, so cancelling by it cancels them together.
     */
    private static final String DEFAULT_TAG = "VolleySingleton_TAG";

    /**
     * Number of images kept in memory by the image loader.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static VolleySingleton sInstance;

    /**
     * Compared by identity in getInstance to notice that a new Application has been created.
     */
    private final Context mContext;
    private final RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The queue belongs to the current Application: when a new one has been created since the
     * queue was built (as a host test does for each test), the old queue is stopped and a new one
     * is built.
     */
    public static synchronized VolleySingleton getInstance() {
        // Throws while MyApplication.onCreate has not yet run.
        Context context = MyApplication.getAppContext();
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null) {
                // The old queue is stopped so its dispatcher threads do not keep running beside
                // the new ones.
                sInstance.mRequestQueue.stop();
            }
            sInstance = new VolleySingleton(context);
        }
        return sInstance;
    }

    /**
     * Tags the request so cancelPendingRequests can find it; an empty or null tag is replaced by
     * a default one.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);
        mRequestQueue.add(request);
    }

    /**
     * Cancelled requests deliver no response and no error. A null tag cancels nothing.
     */
    public void cancelPendingRequests(Object tag) {
        // RequestQueue.cancelAll throws IllegalArgumentException on a null tag, so null is
        // filtered out here.
        if (tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getImageLoader() {
        // Built on first use and kept for this instance; a rebuilt instance starts with an empty
        // image cache.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> mCache = new LruCache<>(IMAGE_CACHE_SIZE);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
