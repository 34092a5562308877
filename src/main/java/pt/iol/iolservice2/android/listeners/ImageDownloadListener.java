package pt.iol.iolservice2.android.listeners;

import android.graphics.Bitmap;

/**
 * Callback that receives a downloaded image, or null on error.
 */
public interface ImageDownloadListener {
	void getImage(Bitmap image);
}
