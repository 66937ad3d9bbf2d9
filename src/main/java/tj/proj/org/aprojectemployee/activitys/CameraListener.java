/*
 * Holds a CommonCameraActivity reference and implements the PopupDialog tag interface, declaring
 * no methods of its own.
 */
package tj.proj.org.aprojectemployee.activitys;

import tj.proj.org.aprojectemployee.uis.dialogs.PopupDialog;

class CameraListener implements PopupDialog.PopupDialogTag {
	final CommonCameraActivity activity;

	CameraListener(CommonCameraActivity activity) {
		this.activity = activity;
	}
}
