/*
 * Fetches the current user's vehicle once when the screen opens and fills the read-only text
 * fields from the reply. requestVehicle sends a parameterless request tagged with request code 1.
 * onResult parses the reply and, for that code, passes the data to showVehicle.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.Vehicle;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * 这是我的车辆，而非车辆处理
 */
public class MyVehicleActivity extends CommonActivity implements ResultListener {

    @ViewInject(R.id.common_title)
    private TextView titleView;
    @ViewInject(R.id.activity_my_vehicle_driver)
    private TextView driverView;
    @ViewInject(R.id.activity_my_vehicle_license)
    private TextView licenseView;
    @ViewInject(R.id.activity_my_vehicle_volume)
    private TextView volumeView;
    @ViewInject(R.id.activity_my_vehicle_carNumber)
    private TextView carNumberView;
    @ViewInject(R.id.activity_my_vehicle_cardCode)
    private TextView cardCodeView;


    @OnClick({R.id.common_back_icon})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
        }
    }

    /**
     * 显示车辆信息
     *
     * @param vehicle
     */
    private void showVehicle(Vehicle vehicle) {
        // A null vehicle leaves the fields as the layout set them.
        if (vehicle != null) {
            driverView.setText(vehicle.getDriverName());
            volumeView.setText(String.valueOf(vehicle.getCapacity()));
            licenseView.setText(String.valueOf(vehicle.getCarNumber()));
            carNumberView.setText(String.valueOf(vehicle.getVehicleCode()));
            cardCodeView.setText(String.valueOf(vehicle.getCardId()));
        }
    }

    /**
     * Requests the current user's vehicle with no parameters. The extra arguments show a loading
     * text while the request runs; request code 1 is the one onResult fills the fields for.
     */
    private void requestVehicle() {
        // A new launcher is made on each call, with this activity as both context and result
        // listener.
        TaskLauncher requester = new TaskLauncher(this, this);
        requester.startUpload(ApiEndpoints.getVehicleByUser(), new ArrayList<ParamEntry>(), true, getString(R.string.loading_data), 1);
    }

    @Override
    public void onResult(TaskState state, String message, int requestCode) {

        // When handleState reports failure, this method does nothing more.
        if (handleState(state, message, true)) {
            Response<Vehicle> result = JSONUtil.fromJson(message, new MyVehicleListType(this));

            if (result == null) {
                // A reply that cannot be parsed shows a fixed failure toast.
                showToast("查看我的车辆数据失败");
            } else {
                // Only request code 1, the code requestVehicle sends, fills the fields; any other
                // code just shows the server message.
                switch (requestCode) {
                    case 1:
                        showVehicle(result.getData());
                        break;
                    default:
                        showToast(result.getMsg());
                        break;
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vehicle);
        ViewUtils.inject(this);

        // The title comes from a literal string rather than a string resource.
        titleView.setText("我的车辆");

        requestVehicle();
    }
}
