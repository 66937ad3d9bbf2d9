// Stand-in for the app's zxing CaptureActivity (a camera QR scanner, a device this build has not):
// shows one line of text saying so.
package zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("The camera scanner is not available here.");
        setContentView(text);
    }
}
