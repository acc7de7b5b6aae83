/*
 * Fits the content view to the visible window when the soft keyboard opens, and restores full
 * height when it closes. init must run after setContentView: it takes the first child of
 * android.R.id.content, adds a global layout listener and keeps the child's layout params. Each
 * layout pass resizes only when the visible bottom has moved.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏模式下软键盘弹出时把内容缩到可见区域，收起时恢复
 */
public class KeyBoardListener {
    private final Activity activity;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams layoutParams;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    public void init() {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Without a prior setContentView there is no child here, so the next call fails.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        layoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A shrink of more than a quarter of the root height counts as the keyboard: with a
            // 2000 px root and a visible bottom of 1200, the difference 800 is over 500, so the
            // height becomes 1200; a 100 px change restores 2000.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                //键盘弹出
                layoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                layoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // The previous bottom starts at 0, so the first layout pass always sets the height.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
