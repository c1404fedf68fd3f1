package com.fenvoza.framework.misc;

import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the host's remote call: posts the request as JSON to serverAddr/Alias.method and
 * answers the remote Response as a Mapx, or null where the host can't be reached.
 */
public class FrameworkUI {
	public static Object callRemoteMethod(String serverAddr, String method, Mapx<String, Object> request) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverAddr.replaceAll("/+$", "") + "/" + method).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(JSON.toJSONString(request).getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			try (InputStream is = conn.getInputStream()) {
				return JSON.parseJSONObject(new String(FileUtil.readByte(is), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			LogUtil.warn("Remote call failed: " + serverAddr + " " + method + ": " + e);
			return null;
		}
	}
}
