/*
 * Relays HttpUtils download events to its DownloadTask. A completed file or a 416 reply reports
 * the target path as state_success, and other failures report state_failed. Progress goes to the
 * weakly held ProgressListener. No event is reported once the task is cancelled.
 */
package tj.proj.org.aprojectemployee.network;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

class DownloadCallback extends RequestCallBack<File>
{
    final DownloadTask task;

    DownloadCallback(DownloadTask task)
    {
        this.task = task;
    }

    @Override
    public void onFailure(HttpException error, String msg)
    {
        if (!this.task.isCancelled())
            // 416: the requested range is not satisfiable, the target file is treated as complete
            if (error.getExceptionCode() == 416)
            {
                // The message carries a file path rather than display text, as in onSuccess, so
                // listeners read the file location from taskMessage.
                this.task.message = this.task.targetPath;
                this.task.notifyResult(TaskState.state_success);
            }
            else
            {
                this.task.message = "访问服务失败!";
                this.task.notifyResult(TaskState.state_failed);
            }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading)
    {
        // Progress is skipped when no ProgressListener was given or it has already been collected.
        if ((!this.task.isCancelled()) && (task.progressRef.get() != null))
            ((ProgressListener)this.task.progressRef.get()).onProgress(total, current, isUploading);
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo)
    {
        if (!this.task.isCancelled())
        {
            // The absolute path of the file xUtils wrote becomes the success message.
            this.task.message = ((File)responseInfo.result).getAbsolutePath();
            this.task.notifyResult(TaskState.state_success);
        }
    }
}
