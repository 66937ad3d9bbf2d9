/*
 * Wraps another MemoryCache. get, put, keys and clear are passed straight to the delegate, while
 * remove also deletes every stored key that the injected comparator reports as equal to the
 * requested key. The comparison helpers cut a key at its last '&' or '_' so that key variants can
 * be grouped together.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.Comparator;

public class FuzzyMemoryCache implements MemoryCache{

    private final Comparator<String> comparator;
    private final MemoryCache delegate;

    public FuzzyMemoryCache(MemoryCache delegate, Comparator<String> comparator) {
        this.delegate = delegate;
        this.comparator = comparator;
    }

    /**
     * Compares the keys with their text from the last underscore onward removed; a key without '_'
     * is compared whole. For example, "img_1" and "img_2" both become "img", so the result is 0.
     */
    static int compareBeforeUnderscore(String a, String b) {
        String a1 = a.lastIndexOf("_") != -1 ? a.substring(0, a.lastIndexOf("_")) : a;
        String b1 = b.lastIndexOf("_") != -1 ? b.substring(0, b.lastIndexOf("_")) : b;
        return a1.compareTo(b1);
    }

    public static Comparator<String> createKeyComparator() {
        return new FuzzyKeyComparator();
    }

    /**
     * Same as compareBeforeUnderscore but cuts at the last '&'. For example, "a&x" and "a&y"
     * compare equal.
     */
    static int compareBeforeAmpersand(String a, String b) {
        String a1 = a.lastIndexOf("&") != -1 ? a.substring(0, a.lastIndexOf("&")) : a;
        String b1 = b.lastIndexOf("&") != -1 ? b.substring(0, b.lastIndexOf("&")) : b;
        return a1.compareTo(b1);
    }

    public Bitmap getBitmap(String key) {
        return delegate.get(key);
    }

    public boolean putBitmap(String key, Bitmap newBitmap) {
        return delegate.put(key, newBitmap);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public Bitmap get(String key) {
         return getBitmap(key);
    }

    @Override
    public Collection<String> keys() {
        return delegate.keys();
    }

    @Override
    public boolean put(String key, Bitmap value) {
        return putBitmap(key, value);
    }

    /**
     * Locks on the delegate while scanning its keys, so that other code synchronizing on the
     * delegate cannot interleave with the scan. Every key the comparator ranks equal to the
     * requested one is removed, and the exact key is then removed outside the lock.
     */
    @Override
    public Bitmap remove(String key) {
        Log.i("FuzzyDelMemoryCache","remove--" + key);
        synchronized (delegate) {
            Collection<String> keys = delegate.keys();
            for (String s : keys) {
                if(comparator.compare(key, s) == 0){
                    Log.i("FuzzyDelMemoryCache","执行remove==" + s);
                    delegate.remove(s);
                }
            }
        }
        return delegate.remove(key);

    }
}
