/*
 * Maps lengths from a 720x1280 design layout to the current screen by separate width and height
 * factors, and applies them to a whole view tree's text sizes, padding, fixed sizes and margins.
 * getInstance keeps the first instance built, so its factors come from that first context's
 * display metrics. Each scaleViewTree call multiplies the values again, so a tree should pass
 * through it once.
 */
package os.sdk.luckscratchsdk;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import os.sdk.luckscratchsdk.utils.LogUtil;

public class ResolutionUtil {
    private final static float WIDTH = 720;
    private final static float HEIGHT = 1280;

    public int screenWidth;
    public int screenHeight;

    public static ResolutionUtil instance;
    public float heightScale;
    public float widthScale;
    public float scaledDensity;

    public static ResolutionUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ResolutionUtil(context);
        }
        return instance;
    }

    @Deprecated
    public ResolutionUtil(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        scaledDensity = displayMetrics.scaledDensity;
//计算缩放比例
        double scale = new BigDecimal((double) screenWidth / screenHeight).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        //宽比高
        widthScale = screenWidth / WIDTH;
        // scale is width over height rounded to two places, and it only feeds this log: a
        // 1080x1920 screen gives 0.5625, which rounds to 0.56 and logs, with both factors at 1.5.
        if (0.56 == scale) {
            LogUtil.d("ResolutionUtil", "ResolutionUtil defaultscale: " + scale);
        }
        heightScale = screenHeight / HEIGHT;
    }

    public int scaleWidth(float length) {
        // The cast truncates: 100 × 1.5 gives 150, but 15 × 1.46 = 21.9 gives 21.
        return (int) (length * widthScale);
    }

    public int scaleHeight(float length) {
        return (int) (length * heightScale);
    }

    public void scaleViewTree(View root) {
        List<View> children = new ArrayList<>();
        children.add(root);
        children = collectChildViews(root, children);
        for (View child : children) {
            if (child == null)
                continue;
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                // getTextSize is in pixels, and dividing by scaledDensity gives sp, the unit
                // setTextSize takes by default; 30px at density 3 and widthScale 1.5 becomes 15sp.
                int size = (int) (tv.getTextSize() / scaledDensity * widthScale);
                tv.setTextSize(size);
            }
            int scaleLeftSize = scaleWidth(child.getPaddingLeft());
            int scaleRightSize = scaleWidth(child.getPaddingRight());
            int scaleTopSize = scaleHeight(child.getPaddingTop());
            int scaleBottomSize = scaleHeight(child.getPaddingBottom());
            // Padding is only rewritten when some scaled side is nonzero, so views without padding
            // are left alone.
            if ((scaleLeftSize != 0) || (scaleBottomSize != 0) || (scaleRightSize != 0) || (scaleTopSize != 0)) {
                child.setPadding(scaleLeftSize, scaleTopSize, scaleRightSize, scaleBottomSize);
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null)
                continue;
            // Only positive sizes scale, so MATCH_PARENT, WRAP_CONTENT and zero keep their
            // meaning.
            if (params.width > 0) {
                params.width = scaleWidth(params.width);
            }
            if (params.height > 0) {
                params.height = scaleHeight(params.height);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams =
                        (ViewGroup.MarginLayoutParams) params;
                marginParams.leftMargin = scaleWidth(marginParams.leftMargin);
                marginParams.rightMargin = scaleWidth(marginParams.rightMargin);
                marginParams.topMargin = scaleHeight(marginParams.topMargin);
                marginParams.bottomMargin = scaleHeight(marginParams.bottomMargin);
            }
            LogUtil.d("ResolutionUtil", "scaleViewSize defaultscale: 0.56");
            // Setting the params back makes the view lay out again with the changed values.
            child.setLayoutParams(params);
        }
    }

    /**
     * Walks depth-first, adding each child before its own children, into the given list and
     * returns that same list.
     */
    public final List<View> collectChildViews(View parent, List<View> views) {
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                views.add(child);
                collectChildViews(child, views);
            }
        }
        return views;
    }
}
