/*
 * Routes a MenuAlertDialogs choice to CommonCameraActivity by numeric id. 0 opens the camera, 1
 * picks an image and 2 opens the picture browser; any other id does nothing.
 */
package tj.proj.org.aprojectemployee.activitys;

import tj.proj.org.aprojectemployee.uis.dialogs.MenuAlertDialogs;

class CameraOptionListener implements
		MenuAlertDialogs.OnMenuItemSelectedListener {
	final CommonCameraActivity activity;

	CameraOptionListener(CommonCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int id) {
		switch (id) {
		case 0:
			activity.openCamera();
			break;
		case 1:
			activity.pickImage();
			break;
		case 2:
			activity.openPictureBrowser();
			break;
		default:
			break;
		}
	}
}
