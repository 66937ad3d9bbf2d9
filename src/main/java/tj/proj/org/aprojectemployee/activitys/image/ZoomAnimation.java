/*
 * Runs one frame of a zoom. Each run takes the elapsed ms, capped at duration, sets the scale to
 * startScale plus scaleStep times that value, zooms the view about (targetX, targetY), and reposts
 * itself through the view's handler until the duration is reached.
 */
package tj.proj.org.aprojectemployee.activitys.image;

class ZoomAnimation implements Runnable {

    final ImageViewTouchBaseCrop view;
    final float duration;
    final long startTime;
    final float startScale;
    final float scaleStep;
    final float targetX;
    final float targetY;

    ZoomAnimation(ImageViewTouchBaseCrop view, float scale, long duration,
                  float f, float endScale, float x, float y) {
        this.view = view;
        // duration comes from the second argument and startTime from the third. For example, with
        // a start scale of 1, a step of 0.002 and a duration of 500, the zoom ends at scale 2.
        this.duration = scale;
        startTime = duration;
        startScale = f;
        scaleStep = endScale;
        this.targetX = x;
        this.targetY = y;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        float currentMs = Math.min(duration, now - startTime);
        float targetScale = startScale + (scaleStep * currentMs);
        view.zoomToPoint(targetScale, targetX, targetY);
        if (currentMs < duration) {
            view.handler.post(this);
        }
    }
}
