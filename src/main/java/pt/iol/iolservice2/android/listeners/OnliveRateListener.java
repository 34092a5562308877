package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.model.onlive.OnliveRate;

/**
 * Callback that receives one OnliveRate object rather than a list.
 */
public interface OnliveRateListener {
	/**
	 * 
	 * @param onliveRate ON LIVE Rate
	 */
	void getItem(OnliveRate onliveRate);
}
