/*
 * Handles the reply to a JsonTask POST. The body is parsed as Response<Object> only to spot an
 * expired login, which reports state_offline. Otherwise the raw body is forwarded as the success
 * message. Transport errors report state_failed, and nothing is reported once the task is
 * cancelled.
 */
package tj.proj.org.aprojectemployee.network;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

class JsonCallback extends RequestCallBack<String>
{
    final JsonTask task;

    JsonCallback(JsonTask task)
    {
        this.task = task;
    }

    @Override
    public void onFailure(HttpException error, String msg)
    {
        if (!this.task.isCancelled())
        {
            this.task.resultMessage = "访问服务失败!";
            this.task.notifyResult(TaskState.state_failed);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading)
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo)
    {
        if (!this.task.isCancelled())
        {
            // When parsing yields null the login check is skipped and the body is still forwarded
            // as success.
            Response response = (Response)JSONUtil.fromJson((String)responseInfo.result, new ApiResponseTypeToken(this));
            // a product of 401 marks an expired login
            if ((response != null) && (response.getStat() * response.getOpCode() == 401))
            {
                // Reached only for stat and opCode of 1 and 401 in either order, or both negated,
                // since 401 is prime.
                this.task.resultMessage = "登录已失效，请重新登录!";
                this.task.notifyResult(TaskState.state_offline);
                return;
            }
            // The listener gets the raw JSON text, not the parsed Response.
            this.task.resultMessage = ((String)responseInfo.result);
            this.task.notifyResult(TaskState.state_success);
        }
    }
}
