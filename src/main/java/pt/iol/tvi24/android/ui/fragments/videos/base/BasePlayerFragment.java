/*
 * Base fragment for a video player that switches between a full-screen landscape layout and a
 * normal portrait layout. initVariables must run before the other methods. It sets the tablet
 * flags, service, image loader and font, and routes the hardware volume keys to the music stream.
 * On phones, and only while lockScreen is clear, onConfigurationChanged hands the new orientation
 * to the subclass's setScreenLanscape or setScreenPortrait. setOrientation starts a sensor
 * listener that clears lockScreen once the device is held to match the current mode.
 */
package pt.iol.tvi24.android.ui.fragments.videos.base;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;

public abstract class BasePlayerFragment extends Fragment {
	/**
	 * While true, configuration changes are ignored entirely; only the orientation listener clears
	 * it.
	 */
	protected boolean lockScreen;
	protected boolean isFullscreen;
	protected boolean isTabletFull;
	protected boolean isTabletMode;
	protected View view;
	protected IOLService2Volley service;
	protected ImageLoader imageLoader;
	private OrientationEventListener myOrientationEventListener;
	protected Typeface bold;

	public void initVariables() {
		isTabletFull = getResources().getBoolean(R.bool.tablet_full);
		// Tablet mode covers both the seven-inch flag and the full-tablet flag.
		isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
		service = IOLService2Volley.getInstance(getContext());
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		bold = Utils.getFontRegular(getActivity());
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onDestroy() {
		// The listener exists only after setOrientation ran; disabling it stops sensor callbacks
		// once the fragment is destroyed.
		if (myOrientationEventListener != null)
			myOrientationEventListener.disable();
		super.onDestroy();
	}

	public void setOrientation() {
		myOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				// Near-upright readings, e.g. 355 or 5, unlock only when the layout is not
				// fullscreen, so the device and the layout agree. The unknown reading -1 matches
				// neither branch.
				if ((orientation > 350 && orientation <= 360) || (orientation >= 0 && orientation < 10)) {
					if (lockScreen && !isFullscreen) {
						lockScreen = false;
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				} else if ((orientation > 260 && orientation < 270) || (orientation > 90 && orientation < 110)) {
					if (lockScreen && isFullscreen) {
						lockScreen = false;
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}

			}
		};
		// Without a usable sensor the listener is never enabled, so this path never clears
		// lockScreen.
		if (myOrientationEventListener.canDetectOrientation()) {
			myOrientationEventListener.enable();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Tablets and locked screens skip both the layout switch and the super call.
		if (!lockScreen) {
			if (!isTabletMode) {
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setScreenLanscape();
				} else {
					setScreenPortrait();
				}
				super.onConfigurationChanged(newConfig);
			}

		}
	}

	@SuppressLint("NewApi")
	public void showActioBar() {
		// A detached fragment has no activity window to change.
		if (!isAdded()) return;
		// Before Jelly Bean the window fullscreen flag is used; later versions use system UI
		// visibility on the decor view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = getActivity().getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	public void hideActioBar() {
		if (!isAdded()) return;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = getActivity().getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	public abstract void setScreenLanscape();

	public abstract void setScreenPortrait();
}
