/*
 * A Handler tied to the Looper of the thread that builds it. For message code 1001 it resumes
 * JPush and sets the alias carried in message.obj, with the service as callback. It only logs
 * other codes.
 */
package tj.proj.org.aprojectemployee.services;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

class AutoLoginHandler extends Handler {

    final AutoLoginService service;

    AutoLoginHandler(AutoLoginService autologinservice) {
        super();
        service = autologinservice;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            default:
                Log.i("AutoLoginService", (new StringBuilder("Unhandled msg - ")).append(message.what).toString());
                break;

            case 1001:
                Log.i("AutoLoginService", "Set alias in handler.");
                JPushInterface.resumePush(service.getApplicationContext());
                // message.obj must be a String, or the cast throws a ClassCastException; the
                // service receives the result of the alias call.
                JPushInterface.setAliasAndTags(service.getApplicationContext(), (String) message.obj, null, service);
                break;
        }
    }
}
