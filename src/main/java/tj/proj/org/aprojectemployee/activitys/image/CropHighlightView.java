/*
 * Keeps a crop selection as a rectangle in image coordinates (imageRect1) and mirrors it into view
 * coordinates (cropRect) through a copy of the image matrix. setup() must run before anything
 * else, because it sets the limits, the aspect rule and the paints and loads the icons that draw()
 * uses. getHighlightAt() turns a touch point into a set of edge bits. handleMotion() converts a
 * screen drag into image units and hands it to moveBy() or resizeBy(); both clamp the rectangle to
 * limitRect, rebuild cropRect and invalidate the host view. draw() dims the area outside the
 * selection and outlines it, and getCropRect() reports the selection in image pixels.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import tj.proj.org.aprojectemployee.R;

/**
 * 选择框
 */
public class CropHighlightView {

    //操作方式区域
    enum HighlightMode {
        /**
         * Grow makes draw() add the resize icons; setMode invalidates the view only when the mode
         * actually changes.
         */
        None, Move, Grow
    }

    /**
     * Width over height of the rectangle passed to setup(); when fixedAspect is set, resizeBy uses
     * it to derive one delta from the other.
     */
    private float aspectRatio;
    private boolean fixedAspect = false;
    boolean visible;
    boolean enabled;
    /**
     * When set, hit testing and drawing use a circle whose diameter is cropRect.width(), and
     * setup() forces a fixed aspect.
     */
    private boolean circle = false;

    //检测刷子
    private final Paint dimPaint = new Paint();
    //动态框外部刷子
    private final Paint outsidePaint = new Paint();
    private final Paint outlinePaint = new Paint();

    /**
     * Selection in view coordinates, rebuilt by computeCropRect() after each change to imageRect1
     * and whenever updateCropRect() is called.
     */
    Rect cropRect;
    private HighlightMode mode = HighlightMode.None;
    View view;

    //限制图片显示的范围
    private RectF limitRect;
    /**
     * Selection in image coordinates. setup() stores the caller's RectF itself, not a copy, so
     * moveBy and resizeBy write into the caller's object.
     */
    RectF imageRect1;
    /**
     * Own copy of the matrix given to setup(), used to map imageRect1 into the view.
     */
    Matrix imageMatrix;
    private Drawable cropWidthIcon;
    private Drawable cropHeightIcon;
    private Drawable autoCropIcon;

    public CropHighlightView(View context) {
        view = context;
        // From API 11 up the host view renders into a software layer, so the Path clipping in
        // draw() runs on a software canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void loadIcons() {
        Resources resources = view.getResources();
        cropWidthIcon = resources.getDrawable(R.mipmap.camera_crop_width);
        cropHeightIcon = resources.getDrawable(R.mipmap.camera_crop_height);
        autoCropIcon = resources.getDrawable(R.mipmap.indicator_autocrop);
    }

    /**
     * @param imageRect 图片显示范围
     * @param rect      矩形区域显示范围
     */
    public void setup(Matrix matrix, Rect imageRect, RectF rect,
                      boolean circle, boolean maintainAspectRatio) {
        // A circular selection always keeps its aspect, so a round shape cannot be stretched into
        // an oval.
        if (circle)
            maintainAspectRatio = true;
        imageMatrix = new Matrix(matrix);
        this.imageRect1 = rect;
        limitRect = new RectF(imageRect);
        fixedAspect = maintainAspectRatio;
        this.circle = circle;
        // The ratio comes from the starting rectangle, so the shape the caller passes in is the
        // one that later resizes preserve.
        aspectRatio = this.imageRect1.width() / this.imageRect1.height();
        cropRect = computeCropRect();

        dimPaint.setARGB(0x7D, 0x32, 0x32, 0x32);
        outsidePaint.setARGB(0x7D, 0x32, 0x32, 0x32);
        outlinePaint.setStrokeWidth(3F);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);

        mode = HighlightMode.None;
        // draw() in Grow mode uses these icons, so it depends on setup() having run first.
        loadIcons();
    }

    private Rect computeCropRect() {
        RectF r = new RectF(this.imageRect1.left, this.imageRect1.top, this.imageRect1.right,
                this.imageRect1.bottom);
        // mapRect maps the copy in place, turning image coordinates into view coordinates; the
        // result is then rounded to whole pixels.
        this.imageMatrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top),
                Math.round(r.right), Math.round(r.bottom));
    }

    public void setMode(HighlightMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns a bit set: 1 means no hit, 2 left, 4 right, 8 top, 16 bottom and 32 inside. In
     * rectangle mode the starting bit 1 stays set when an edge matches. For example, with an edge
     * rectangle of (100,200,300,400), a touch at (105,210) is 5 px from the left and 10 px from
     * the top, giving 1|2|8 = 11.
     */
    public int getHighlightAt(float centerX, float centerY) {
        int direction = 1;
        Rect rectf = computeCropRect();
        if (circle) {
            float dx = centerX - rectf.centerX();
            float dy = centerY - rectf.centerY();
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            int radius = cropRect.width() / 2;
            // A touch within 20 px of the circle's rim counts as an edge, chosen by the larger
            // axis offset. For example, with the centre at (200,200) and radius 100, a touch at
            // (200,110) has dy = -90, a distance of 90 and |90 - 100| = 10, so it returns 8 (top).
            if (Math.abs(distance - radius) <= 20) {
                direction = Math.abs(dy) > Math.abs(dx) ? (dy < 0 ? 8 : 16)
                        : (dx < 0 ? 2 : 4);
            } else if (distance < radius) {
                direction = 32;
            }
        } else {
            boolean verticalCheck = centerY >= rectf.top - 20
                    && centerY < rectf.bottom + 20;
            boolean horizCheck = centerX >= rectf.left - 20
                    && centerX < rectf.right + 20;
            if (Math.abs(rectf.left - centerX) < 20 && verticalCheck) {
                direction |= 2;
            }
            if (Math.abs(rectf.right - centerX) < 20 && verticalCheck) {
                direction |= 4;
            }
            if (Math.abs(rectf.top - centerY) < 20 && horizCheck) {
                direction |= 8;
            }
            if (Math.abs(rectf.bottom - centerY) < 20 && horizCheck) {
                direction |= 0x10;
            }
            // Falls back to a move only when no edge matched, so a touch just inside an edge
            // resizes instead of moving.
            if (direction == 1 && rectf.contains((int) centerX, (int) centerY)) {
                direction = 32;
            }
        }
        return direction;
    }

    // 按触摸位置移动或缩放选择框
    void handleMotion(int edge, float dx, float dy) {
        // Screen deltas are scaled by the image-to-screen size ratio so the selection follows the
        // finger. For example, if imageRect1 is 400 wide and cropRect is 200 wide, a 10 px drag
        // becomes 20 image px.
        Rect r = computeCropRect();
        if (edge == 1) {
            return;
        }
        if (edge == 32) {
            moveBy(imageRect1.width() / r.width() * dx,
                    imageRect1.height() / r.height() * dy);
        } else {
            // 0x18 masks the top and bottom bits and 6 masks the left and right bits. An axis with
            // no matching edge contributes no delta.
            float yDelta = (edge & 0x18) == 0 ? 0F : dy;
            // The sign flips for the left and top edges because resizeBy grows outward on both
            // sides. Dragging the left edge left by -10 screen px at ratio 2 becomes +20, so the
            // width grows by 40 image px.
            resizeBy(((edge & 6) == 0 ? 0F : dx) * (imageRect1.width() / r.width())
                            * ((edge & 2) != 0 ? -1 : 1),
                    ((edge & 8) != 0 ? -1 : 1) * (yDelta * (imageRect1.height() / r.height())));
        }
    }

    void moveBy(float dx, float dy) {
        // The old rectangle is kept so the union below repaints both where the selection was and
        // where it now is.
        Rect invalRect = new Rect(cropRect);
        imageRect1.offset(dx, dy);
        // The first offset pushes the rectangle right or down if it crossed the left or top limit,
        // and the second pulls it back if it crossed the right or bottom limit; the rectangle's
        // size is unchanged.
        imageRect1.offset(Math.max(0, limitRect.left - imageRect1.left),
                Math.max(0, limitRect.top - imageRect1.top));
        imageRect1.offset(Math.min(0, limitRect.right - imageRect1.right),
                Math.min(0, limitRect.bottom - imageRect1.bottom));
        cropRect = computeCropRect();
        invalRect.union(cropRect);
        // Widens the repainted area by 10 px on every side so it reaches past both rectangles'
        // edges, where the outline is stroked.
        invalRect.inset(-10, -10);
        view.invalidate(invalRect);
    }

    public void updateCropRect() {
        cropRect = computeCropRect();
    }

    void resizeBy(float dx, float dy) {
        // If both deltas are nonzero, dx takes priority and dy is recomputed from it.
        if (fixedAspect) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }

        RectF r = new RectF(imageRect1);
        // Growth is capped so the width does not exceed the limit. For example, with a limit width
        // of 100, a current width of 90 and dx = 10, the result 110 exceeds 100, so dx becomes 5
        // and the width becomes exactly 100.
        if (dx > 0F && r.width() + 2 * dx > limitRect.width()) {
            dx = (limitRect.width() - r.width()) / 2F;
            if (fixedAspect) {
                dy = dx / aspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > limitRect.height()) {
            dy = (limitRect.height() - r.height()) / 2F;
            if (fixedAspect) {
                dx = dy * aspectRatio;
            }
        }
        // A negative inset grows the rectangle by dx and dy on each side, keeping its centre; a
        // negative dx or dy shrinks it instead.
        r.inset(-dx, -dy);

        // The rectangle is not allowed to shrink below 25 image px wide. With a fixed aspect, the
        // minimum height follows the ratio, so at aspect 2 it is 12.5.
        float widthCap = 25F;
        if (r.width() < widthCap) {
            r.inset(-(widthCap - r.width()) / 2F, 0F);
        }
        float heightCap = (fixedAspect ? widthCap / aspectRatio : widthCap);
        if (r.height() < heightCap) {
            r.inset(0F, -(heightCap - r.height()) / 2F);
        }
        // After a resize near a border, the rectangle is shifted, not cut, back inside limitRect.
        if (r.left < limitRect.left) {
            r.offset(limitRect.left - r.left, 0F);
        } else if (r.right > limitRect.right) {
            r.offset(-(r.right - limitRect.right), 0F);
        }
        if (r.top < limitRect.top) {
            r.offset(0f, limitRect.top - r.top);
        } else if (r.bottom > limitRect.bottom) {
            r.offset(0F, -(r.bottom - limitRect.bottom));
        }
        imageRect1.set(r);
        cropRect = computeCropRect();
        view.invalidate();
    }

    protected void draw(Canvas canvas) {
        if (!visible) {
            // Everything in this method is drawn only while the visible field is false.
            canvas.save();
            Path path = new Path();
            if (!isEnabled()) {
                outlinePaint.setColor(0xFF000000);
                canvas.drawRect(cropRect, outlinePaint);
            } else {
                Rect viewDrawingRect = new Rect();
                view.getDrawingRect(viewDrawingRect);
                if (circle) {
                    float width = cropRect.width();
                    float height = cropRect.height();
                    path.addCircle(cropRect.left + width / 2,
                            cropRect.top + height / 2, width / 2,
                            Path.Direction.CW);
                    outlinePaint.setColor(0xFFEF04D6);
                } else {
                    path.addRect(new RectF(cropRect), Path.Direction.CW);
                    outlinePaint.setColor(0xFFFF8A00);
                }
                // DIFFERENCE clipping lets the full-view fill below cover only the area outside
                // the selection, leaving the selection itself undimmed.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawRect(viewDrawingRect,
                        isEnabled() ? dimPaint : outsidePaint);
                // The clip is restored before the outline is drawn so the stroke along the
                // selection edge is not clipped away.
                canvas.restore();
                canvas.drawPath(path, outlinePaint);
                if (mode == HighlightMode.Grow) {
                    if (circle) {
                        int width = autoCropIcon.getIntrinsicWidth();
                        int height = autoCropIcon.getIntrinsicHeight();
                        // d is the radius times cos 45 degrees, which places the icon's centre on
                        // the rim at the upper-right diagonal. With a radius of 100, d = 71, so
                        // the icon sits at (centreX + 71, centreY - 71).
                        int d = (int) Math.round(Math.cos(Math.PI / 4D)
                                * (cropRect.width() / 2D));
                        int x = cropRect.left + cropRect.width() / 2 + d - width
                                / 2;
                        int y = cropRect.top + cropRect.height() / 2 - d
                                - height / 2;
                        autoCropIcon.setBounds(x, y, x
                                + autoCropIcon.getIntrinsicWidth(), y
                                + autoCropIcon.getIntrinsicHeight());
                        autoCropIcon.draw(canvas);
                    } else {
                        int left = cropRect.left + 1;
                        int right = cropRect.right + 1;
                        int top = cropRect.top + 4;
                        int bottom = cropRect.bottom + 3;
                        int widthWidth = cropWidthIcon.getIntrinsicWidth() / 2;
                        int widthHeight = cropWidthIcon.getIntrinsicHeight() / 2;
                        int heightHeight = cropHeightIcon.getIntrinsicHeight() / 2;
                        int heightWidth = cropHeightIcon.getIntrinsicWidth() / 2;
                        int horizontalCenter = cropRect.left
                                + (cropRect.right - cropRect.left) / 2;
                        int verticalCenter = cropRect.top
                                + (cropRect.bottom - cropRect.top) / 2;

                        // The width icons are centred on the left and right edges at mid-height;
                        // the height icons below are centred on the top and bottom edges at
                        // mid-width.
                        cropWidthIcon.setBounds(left - widthWidth,
                                verticalCenter - widthHeight, left + widthWidth,
                                verticalCenter + widthHeight);
                        cropWidthIcon.draw(canvas);

                        cropWidthIcon.setBounds(right - widthWidth,
                                verticalCenter - widthHeight, right + widthWidth,
                                verticalCenter + widthHeight);
                        cropWidthIcon.draw(canvas);

                        cropHeightIcon.setBounds(horizontalCenter - heightWidth,
                                top - heightHeight, horizontalCenter + heightWidth,
                                top + heightHeight);
                        cropHeightIcon.draw(canvas);

                        cropHeightIcon.setBounds(horizontalCenter - heightWidth,
                                bottom - heightHeight, horizontalCenter
                                + heightWidth, bottom + heightHeight);
                        cropHeightIcon.draw(canvas);
                    }
                }
            }
        }
    }

    /**
     * Returns imageRect1 truncated to whole image pixels; saveCroppedImage uses it directly as the
     * source rectangle in the bitmap.
     */
    public Rect getCropRect() {
        return new Rect((int) imageRect1.left, (int) imageRect1.top,
                (int) imageRect1.right, (int) imageRect1.bottom);
    }
}
