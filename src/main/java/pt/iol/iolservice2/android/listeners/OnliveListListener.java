/*
 * Callback interface that hands a list of Onlive objects to getList.
 */
package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.onlive.Onlive;

public interface OnliveListListener {
	void getList(List<Onlive> onlives);
}
