/*
 * Builds a multipart/form-data body in memory from a field map and an optional file, then decodes
 * the reply as text and hands it to the listener. Each part opens with two hyphens and the
 * boundary, and the body ends with the boundary followed by two more hyphens. getBodyContentType
 * sends the same boundary in the header, so the header and the body agree. Subclasses choose the
 * file part's name and can override getHeaders to add authorisation.
 */
package pt.iol.iolservice2.android.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import pt.iol.iolservice2.android.listeners.MultipartProgressListener;

/**
 * multipart/form-data POST of text fields and at most one file; the reply is passed on as text.
 * A "Content-Type" entry in the fields is not sent as a part: the content type is the request's
 * header, with its boundary.
 */
abstract class MultipartRequest extends Request<String> {

	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	/**
	 * Set once per instance from the clock when the request is built; getBodyContentType and
	 * getBody both read this one field.
	 */
	private final String boundary = "iolservice2-" + System.currentTimeMillis();
	private final Response.Listener<String> listener;
	private final File file;
	private final String fileField;
	private final Map<String, String> fields;
	private final MultipartProgressListener progressListener;

	MultipartRequest(String url, File file, String fileField, Map<String, String> fields, Response.Listener<String> listener, Response.ErrorListener errorListener, MultipartProgressListener progressListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.file = file;
		this.fileField = fileField;
		this.fields = fields;
		this.progressListener = progressListener;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * Text parts first (null values left out), then the file part. Progress is reported while the
	 * file is read into the body, in bytes of the file and percent of its length.
	 */
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (fields != null) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					// Content-Type is matched case-insensitively, so "content-type" is skipped as
					// well.
					if (field.getValue() == null || "Content-Type".equalsIgnoreCase(field.getKey()))
						continue;
					write(body, TWO_HYPHENS + boundary + LINE_END);
					write(body, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END);
					write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					write(body, field.getValue() + LINE_END);
				}
			}
			if (file != null) {
				// Guessed from the file name's extension; an unknown extension gives null, and the
				// part is then sent as application/octet-stream.
				String mimeType = URLConnection.guessContentTypeFromName(file.getName());
				write(body, TWO_HYPHENS + boundary + LINE_END);
				write(body, "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
				write(body, "Content-Type: " + (mimeType != null ? mimeType : "application/octet-stream") + LINE_END + LINE_END);
				writeFile(body);
				// This CRLF ends the file's bytes so the closing delimiter starts on its own line.
				write(body, LINE_END);
			}
			write(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
		} catch (IOException e) {
			// getBody cannot throw IOException, so a failed file read becomes an unchecked
			// exception that names the URL.
			throw new IllegalStateException("Multipart body of " + getUrl(), e);
		}
		return body.toByteArray();
	}

	private void writeFile(ByteArrayOutputStream body) throws IOException {
		long length = file.length();
		long transferred = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = new FileInputStream(file)) {
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
				transferred += read;
				// The percent is computed in long before dividing, so it stays exact. For a
				// 20000-byte file, the first 8192-byte read gives 8192*100/20000 = 40, the next
				// gives 81, and the last gives 100.
				if (progressListener != null)
					progressListener.transferred(transferred, length > 0 ? (int) (transferred * 100 / length) : 100);
			}
		}
		// An empty file reads nothing, so the loop never reports; this makes one 0-byte, 100% call
		// instead.
		if (progressListener != null && length == 0)
			progressListener.transferred(0, 100);
	}

	private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Uses the charset named in the reply's Content-Type, or UTF-8 when none is named; an
			// unknown charset name falls back to UTF-8.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data, StandardCharsets.UTF_8);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// The listener may be null, and then the reply is dropped.
		if (listener != null)
			listener.onResponse(response);
	}
}
