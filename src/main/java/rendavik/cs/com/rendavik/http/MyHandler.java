/*
 * Subclasses read their target through mTarget, whose get() returns null once the target is
 * garbage collected, so every use needs a null check.
 */
package rendavik.cs.com.rendavik.http;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler，弱引用持有目标，避免泄漏。
 */
public class MyHandler<T> extends Handler {
    protected final WeakReference<T> mTarget;

    public MyHandler(T target) {
        super(Looper.getMainLooper());
        mTarget = new WeakReference<>(target);
    }
}
