/*
 * Row kinds for the timeline, each with an integer id. GetValue scans the constants for a matching
 * id and falls back to PUBLICITY, so GetValue(42) returns PUBLICITY with id -1. IsEmpty is true
 * only for PUBLICITY.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline;

public enum TimelineViewTypes {
	PUBLICITY(-1), ONLY_ARTIGO(0), ONLY_VIDEO(1), IS_TWITTER(2), IS_OPINION(3), IS_GENERIC(4), IS_MAGIC_TWITTER(
			5), IS_MAGIC_YOUTUBE(6), IS_SONDAGEM(
					7), IS_ONLY_PERSONALIDADE(8), IS_INVISIBLE(9);

	int id;

	TimelineViewTypes(int identifier) {
		this.id = identifier;
	}

	public int GetID() {
		return id;
	}

	public boolean IsEmpty() {
		return this.equals(PUBLICITY);
	}

	public boolean Compare(int other) {
		return this.id == other;
	}

	public static TimelineViewTypes GetValue(int identifier) {
		TimelineViewTypes[] arr = TimelineViewTypes.values();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].Compare(identifier))
				return arr[i];
		}

		return TimelineViewTypes.PUBLICITY;

	}

}
