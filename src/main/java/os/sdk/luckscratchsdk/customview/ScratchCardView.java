package os.sdk.luckscratchsdk.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刮刮卡涂层: a solid cover over the grid that a finger erases along its path.
 * The scratched share is measured from the touch path, not from pixels: the view is split into
 * GRID x GRID cells, and a cell counts as scratched once a touch point (interpolated between
 * successive points) comes within the brush radius of its centre. At THRESHOLD of the cells,
 * complete() is called once and the cover is gone.
 */
public class ScratchCardView extends View {

    public interface OnCompleteListener {
        void complete();

        void scratching();
    }

    public static final int GRID = 20;
    public static final float THRESHOLD = 0.5f;
    public static final int COVER_COLOR = Color.parseColor("#C0C0C0");

    public OnCompleteListener mOnCompleteListener;
    public Bitmap mBitmap;
    public Canvas mCanvas;
    public Paint mClearPaint;
    public Path mPath = new Path();
    public float mBrushRadius;
    public float mLastX, mLastY;
    public boolean[] mCells = new boolean[GRID * GRID];
    public int mScratchedCells;
    public boolean mIsComplete = false;

    public ScratchCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 画笔约 40dp 宽
        float brushWidth = 40 * context.getResources().getDisplayMetrics().density;
        mBrushRadius = brushWidth / 2;
        mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mClearPaint.setStyle(Paint.Style.STROKE);
        mClearPaint.setStrokeCap(Paint.Cap.ROUND);
        mClearPaint.setStrokeJoin(Paint.Join.ROUND);
        mClearPaint.setStrokeWidth(brushWidth);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        mOnCompleteListener = onCompleteListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0 || mIsComplete) {
            return;
        }
        // A new size brings a fresh, whole cover.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(COVER_COLOR);
        mCells = new boolean[GRID * GRID];
        mScratchedCells = 0;
        mPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsComplete && mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the cover is gone, touches are no longer taken.
        if (mIsComplete || mBitmap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                markCells(x, y);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                mCanvas.drawPath(mPath, mClearPaint);
                markSegment(mLastX, mLastY, x, y);
                mLastX = x;
                mLastY = y;
                break;
            default:
                return true;
        }
        if (mOnCompleteListener != null) {
            mOnCompleteListener.scratching();
        }
        if (mScratchedCells >= THRESHOLD * GRID * GRID) {
            // 刮开足够面积, 清除涂层
            mIsComplete = true;
            if (mOnCompleteListener != null) {
                mOnCompleteListener.complete();
            }
        }
        invalidate();
        return true;
    }

    /**
     * Marks the cells along the segment, with steps no longer than a quarter of the brush radius.
     */
    private void markSegment(float x0, float y0, float x1, float y1) {
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        int steps = Math.max(1, (int) Math.ceil(length / (mBrushRadius / 4)));
        for (int i = 1; i <= steps; i++) {
            float t = (float) i / steps;
            markCells(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t);
        }
    }

    /**
     * Marks every cell whose centre lies within the brush radius of (x, y).
     */
    private void markCells(float x, float y) {
        float cellW = (float) getWidth() / GRID;
        float cellH = (float) getHeight() / GRID;
        for (int row = 0; row < GRID; row++) {
            float cy = (row + 0.5f) * cellH;
            if (Math.abs(cy - y) > mBrushRadius) {
                continue;
            }
            for (int col = 0; col < GRID; col++) {
                float cx = (col + 0.5f) * cellW;
                int index = row * GRID + col;
                if (!mCells[index] && Math.hypot(cx - x, cy - y) <= mBrushRadius) {
                    mCells[index] = true;
                    mScratchedCells++;
                }
            }
        }
    }
}
