package pt.iol.iolservice2.android.requests;

import com.android.volley.Response;

import java.io.File;
import java.util.Map;

import pt.iol.iolservice2.android.listeners.MultipartProgressListener;

/**
 * Upload of one "Eu Vi" file with its form fields (multipart POST, the file in part "file").
 * Reports progress to progressListener. The reply is the upload id as text.
 */
public class EuViPostRequest extends MultipartRequest {

	public EuViPostRequest(String url, File file, Map<String, String> fields, Response.Listener<String> listener, Response.ErrorListener errorListener, MultipartProgressListener progressListener) {
		super(url, file, "file", fields, listener, errorListener, progressListener);
	}
}
