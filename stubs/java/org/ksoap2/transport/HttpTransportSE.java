// A small stand-in for ksoap2-android's HttpTransportSE (not the real library): posts the
// envelope over HttpURLConnection and keeps the reply text.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	public boolean debug;	// keep requestDump and responseDump
	public String requestDump;
	public String responseDump;
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Posts the envelope; a reply status other than 2xx throws an IOException. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		String request = envelope.write();
		requestDump = debug ? request : null;
		responseDump = null;
		byte[] data = request.getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// A null soapAction gives the header "null" in this stub, unlike ksoap2, which sends
			// an empty quoted action.
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int status = conn.getResponseCode();
			if (status < 200 || status > 299)
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1; )
				buf.write(b, 0, n);
			in.close();
			String response = new String(buf.toByteArray(), StandardCharsets.UTF_8);
			if (debug)
				responseDump = response;
			envelope.parse(response);
		} finally {
			conn.disconnect();
		}
	}
}
