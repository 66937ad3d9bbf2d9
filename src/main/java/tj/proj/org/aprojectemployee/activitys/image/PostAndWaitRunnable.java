/*
 * Blocks the thread that runs it until an UpdateBitmapRunnable posted to the activity's handler
 * counts down the shared latch. It then runs postLoadTask on this same thread, so that task starts
 * only after the handler-side step has finished.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import tj.proj.org.aprojectemployee.CrashHandler;

import java.util.concurrent.CountDownLatch;

class PostAndWaitRunnable implements Runnable {
    final PictureCropAcitvity activity;

    PostAndWaitRunnable(PictureCropAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final CountDownLatch latch = new CountDownLatch(1);
        activity.handler.post(new UpdateBitmapRunnable(this, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported through CrashHandler and rethrown unchecked,
            // and in that case postLoadTask does not run.
            CrashHandler.getInstance().reportCrash(e, this.getClass());
            throw new RuntimeException(e);
        }
        activity.postLoadTask.run();
    }
}
