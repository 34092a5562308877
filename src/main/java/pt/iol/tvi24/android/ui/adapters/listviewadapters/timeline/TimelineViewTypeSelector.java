/*
 * Static checks that sort a TimeLine item into a row kind by which of its parts are non-null. Most
 * checks first reject items that carry parts belonging to another kind, then accept on one
 * remaining part. The results can overlap: an article with a personality passes both isOpinion and
 * isOnlyArtigo, and isGenricTimelineItem accepts everything, so the order in which they are tried
 * decides the kind. isMagicYoutubeItem also writes derived text back into the item.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline;

import pt.iol.iolservice2.android.model.TimeLine;

public class TimelineViewTypeSelector {

	public static boolean isOpinion(TimeLine item) {
		if (item.getGaleria() != null)
			return false;
		if (item.getCapa() != null)
			return false;
		if (item.getPersonalidade() != null)
			return false;
		if (item.getMultimedia() != null)
			return false;
		if (item.getArtigo() != null && item.getArtigo().getPersonalidade() != null)
			return true;

		return false;
	}

	public static boolean isOnlyArtigo(TimeLine item) {
		if (item.getGaleria() != null)
			return false;
		if (item.getCapa() != null)
			return false;
		if (item.getPersonalidade() != null)
			return false;
		if (item.getMultimedia() != null)
			return false;
		if (item.getArtigo() != null)
			return true;

		return false;
	}
	
	public static boolean isOnlyVideo(TimeLine item) {
		if (item.getGaleria() != null)
			return false;
		if (item.getCapa() != null)
			return false;
		if (item.getPersonalidade() != null)
			return false;
		if (item.getArtigo() != null)
			return false;
		if (item.getMultimedia() != null)
			return true;

		return false;
	}
	public static boolean isTwitterItem(TimeLine item) {
		if (item.getGaleria() != null)
			return false;
		if (item.getCapa() != null)
			return false;
		if (item.getPersonalidade() != null)
			return false;
		if (item.getArtigo() != null)
			return false;
		if (item.getMultimedia() != null)
			return false;
		// Accepts when the control keywords contain "twitter" anywhere as a substring.
		if (item.getPalavrasChaveControlo() != null && item.getPalavrasChaveControlo().contains("twitter"))
			return true;

		return false;
	}
	
	public static boolean isMagicTwitterItem(TimeLine item) {
		// Only the text matters here: any item whose text embeds a blockquote qualifies, whatever
		// other parts it has.
		if(item.getTexto() == null)
			return false;

		if (item.getTexto().contains("<blockquote"))
			return true;

		return false;
	}

	public static boolean isMagicYoutubeItem(TimeLine item) {
		if(item.getTexto() == null)
			return false;

		if (item.getTexto().contains("<iframe")) {
			// Takes the text from the first "<iframe" up to, but not including, the next
			// "</iframe>".
			int iframeStart = item.getTexto().indexOf("<iframe");
			int iframeEnd = item.getTexto().indexOf("</iframe>", iframeStart);
			// Without a closing tag the item is rejected and nothing is written to it.
			if (iframeEnd < 0)
				return false;
			String videoSrc = item.getTexto().substring(iframeStart, iframeEnd);

			if(videoSrc.contains("src=\"https://www.youtube.com/")) {
				videoSrc.contains("width");
				item.setTextoYoutube(videoSrc+"</iframe>");
				item.setTextoOriginal(item.getTexto().substring(0, item.getTexto().indexOf("<iframe")));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Title and text count as absent when null or empty, and a sondagem also rules the item out.
	 */
	public static boolean isOnlyPersonalidade(TimeLine item) {
		if (item.getTitulo() != null && !item.getTitulo().isEmpty())
			return false;
		if (item.getTexto() != null && !item.getTexto().isEmpty())
			return false;
		if (item.getGaleria() != null)
			return false;
		if (item.getCapa() != null)
			return false;
		if (item.getArtigo() != null)
			return false;
		if (item.getMultimedia() != null)
			return false;
		if (item.getSondagem() != null)
			return false;
		if (item.getPersonalidade() != null)
			return true;

		return false;
	}
	public static boolean isGenricTimelineItem(TimeLine item)
	{
		return true;
	}
}
