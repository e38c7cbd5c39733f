/*
 * Enlarges a view's touchable area by installing a TouchDelegate on its parent, using the view's
 * hit rect grown by the given margins; that hit rect is only meaningful once the view has been
 * laid out.
 */
package os.sdk.luckscratchsdk;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class TouchAreaExpander implements Runnable
{
    public final View view;
    public final int expandLeft;
    public final int expandRight;
    public final int expandTop;
    public final int expandBottom;
    /**
     * Arguments come in top, bottom, left, right order.
     */
    public TouchAreaExpander(View view, int top, int bottom, int left, int right)
    {
        this.view = view;
        this.expandTop = top;
        this.expandBottom = bottom;
        this.expandLeft = left;
        this.expandRight = right;
    }

    public void run()
    {
        Rect hitRect = new Rect();
        view.setEnabled(true);
        view.getHitRect(hitRect);
        hitRect.top -= expandTop;
        hitRect.bottom += expandBottom;
        hitRect.left -= expandLeft;
        // A hit rect (10,20,110,70) grown by 5 on each side becomes (5,15,115,75).
        hitRect.right += expandRight;
        TouchDelegate touchDelegate = new TouchDelegate(hitRect, view);
        if (view.getParent() instanceof View)
        {
            ((View) view.getParent()).setTouchDelegate(touchDelegate);
        }
    }

}
