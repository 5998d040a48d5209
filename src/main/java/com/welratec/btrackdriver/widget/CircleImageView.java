/*
 * Clips the image to a circle centred in the view every time onDraw runs, then strokes the ring
 * around it. The setters only change the paint or the mode and call invalidate, so the next draw
 * uses the new values.
 */
package com.welratec.btrackdriver.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to a circle with a coloured ring around it. With the border overlay on, the
 * ring is drawn over the image's edge; otherwise the image is shrunk to sit inside the ring.
 */
public final class CircleImageView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private boolean borderOverlay;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The ring starts opaque black. Its width starts at the Paint default of 0, so no ring is
        // drawn until setBorderWidth sets a positive width.
        borderPaint.setColor(0xFF000000);
    }

    public final void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public final void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public final void setBorderOverlay(boolean overlay) {
        borderOverlay = overlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = borderPaint.getStrokeWidth();
        // Example for 100×80 px with border 4: the radius is 40, and the image clip is 36 without
        // overlay or 40 with it. The ring is stroked at radius 38, and its 4 px stroke, centred on
        // that circle, covers 36 to 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clip.reset();
        clip.addCircle(cx, cy, borderOverlay ? radius : radius - border, Path.Direction.CW);
        canvas.save();
        // save and restore keep this clip from cutting the ring drawn next.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (border > 0) {
            canvas.drawCircle(cx, cy, radius - border / 2, borderPaint);
        }
    }
}
