/*
 * Builds a placeholder view for screens with no content: an icon, a message and an optional
 * refresh button, inflated from empty_view_layout. Callers add getView() to their layout, then
 * call a showMessage overload; every overload ends in the three-argument String form, which sets
 * the icon and text, shows or hides the button, and starts the icon animation if the drawable is
 * an AnimationDrawable. hide() hides the button and stops that animation. Button clicks go to
 * EmptyViewClickListener, which reads the package-visible refreshButton and listener fields and
 * calls OnRefreshListener.onRefresh.
 */
package tj.proj.org.aprojectemployee.uis;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tj.proj.org.aprojectemployee.R;

public class EmptyView {
	private View rootView;
	private Context context;
	private ImageView iconView;
	private TextView messageView;
	/**
	 * Package-visible, like listener, so EmptyViewClickListener can compare the clicked view and
	 * hide the button.
	 */
	TextView refreshButton;
	private final int loadingIconRes = R.drawable.loading_animation;
	private int currentIconRes = R.drawable.loading_animation;
	private boolean hasContent = false;
	OnRefreshListener listener;

	public EmptyView(Context context) {
		this.context = context;
		// Inflated with no parent, so layout params come only from the container the caller adds
		// getView() to.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.empty_view_layout, null, false);
		iconView = (ImageView) rootView.findViewById(R.id.empty_view_iv_icon);
		messageView = (TextView) rootView
				.findViewById(R.id.empty_view_tv_message);
		refreshButton = (TextView) rootView
				.findViewById(R.id.empty_view_btn_refresh);
		refreshButton.setOnClickListener(clickListener);
		// The button stays hidden until showMessage is given non-null button text.
		refreshButton.setVisibility(View.INVISIBLE);
	}

	private void startIconAnimation() {
		final Drawable drawable = iconView.getDrawable();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			animationDrawable.start();
		}
	}

	private void stopIconAnimation() {
		final Drawable drawable = iconView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			final AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			if (animationDrawable.isRunning())
				animationDrawable.stop();
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it to the button.
	 */
	private View.OnClickListener clickListener = new EmptyViewClickListener(
			this);

	public View getView() {
		return rootView;
	}

	public void showMessage(int msgType) {
		showMessage(loadingIconRes, msgType, null);
	}

	public void showMessage(int msgType, int messageResId) {
		showMessage(msgType, messageResId, null);
	}

	public void showMessage(int msgType, int messageResId, String buttonText) {
		final String message = context.getResources()
				.getString(messageResId);
		showMessage(msgType, message, buttonText);
	}

	public void showMessage(int msgType, String message) {
		showMessage(msgType, message, null);
	}

	/**
	 * Shows the given icon resource and message. The refresh button is hidden
	 * when buttonText is null, otherwise shown (with buttonText as its label
	 * if not empty).
	 * 
	 * @param msgType
	 * @param message
	 * @param buttonText
	 */
	public void showMessage(int msgType, String message, String buttonText) {
		hasContent = true;

		// msgType is used as the drawable resource id for the icon.
		currentIconRes = msgType;
		iconView.setImageResource(currentIconRes);
		messageView.setText(message);

		if (buttonText == null) {
			if (refreshButton.getVisibility() == View.VISIBLE) {
				refreshButton.setVisibility(View.INVISIBLE);
			}
		} else {
			// An empty string still shows the button but keeps its previous label.
			if (buttonText.length() > 0) {
				refreshButton.setText(buttonText);
			}
			if (refreshButton.getVisibility() == View.INVISIBLE) {
				refreshButton.setVisibility(View.VISIBLE);
			}
		}
		startIconAnimation();
	}

	public void setListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public static interface OnRefreshListener {
		public void onRefresh(int type);
	}

	/**
	 * Hides the refresh button and stops the icon animation.
	 */
	public void hide() {
		if (refreshButton.getVisibility() == View.VISIBLE)
			refreshButton.setVisibility(View.INVISIBLE);
		stopIconAnimation();
	}

}
