/*
 * Handles choices from CommonCameraActivity's pop menu. Index 1 opens the camera and 2 picks an
 * image. Every index, including unmatched ones, dismisses the menu afterwards.
 */
package tj.proj.org.aprojectemployee.activitys;

import tj.proj.org.aprojectemployee.uis.dialogs.PopMenuDialog;

class PopMenuItemListener implements PopMenuDialog.PopMenuCallback {
	final CommonCameraActivity activity;

	PopMenuItemListener(CommonCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(int index) {
		switch (index) {
		case 1:
			activity.openCamera();
			break;
		case 2:
			activity.pickImage();
			break;
		}
		activity.popMenu.dismiss();
	}
}
