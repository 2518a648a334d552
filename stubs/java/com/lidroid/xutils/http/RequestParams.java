// Stand-in for xUtils 2 RequestParams: body parameters, sent multipart when a File is present, urlencoded otherwise.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value == null ? "" : value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	/** Used by HttpUtils: sets the content type and writes the body. */
	public void writeTo(HttpURLConnection conn) throws IOException {
		if (values.stream().noneMatch(v -> v instanceof File)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(names.get(i), "UTF-8"))
						.append('=').append(URLEncoder.encode((String) values.get(i), "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			for (int i = 0; i < names.size(); i++) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"";
				if (values.get(i) instanceof File) {
					File file = (File) values.get(i);
					head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
					out.write(head.getBytes(StandardCharsets.UTF_8));
					Files.copy(file.toPath(), out);
				} else {
					out.write((head + "\r\n\r\n" + values.get(i)).getBytes(StandardCharsets.UTF_8));
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
	}
}
