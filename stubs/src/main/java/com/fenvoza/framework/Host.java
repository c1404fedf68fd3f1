package com.fenvoza.framework;

import com.fenvoza.contentcore.ui.ContentUI;
import com.fenvoza.contentcore.ui.SiteUI;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.Q;
import com.fenvoza.framework.extend.ExtendManager;
import com.fenvoza.framework.json.JSON;
import com.fenvoza.framework.ui.control.ControlAction;
import com.fenvoza.framework.utility.Errorx;
import com.fenvoza.framework.utility.FileUtil;
import com.fenvoza.framework.utility.StringUtil;
import com.fenvoza.platform.config.AdminUserName;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stands in for the host program: the launcher. Reads the config file (first argument), creates
 * missing tables, loads the data file into a new database, starts the extensions and serves every
 * UI class's public methods over HTTP: POST /Alias.method with a JSON body, answered with the
 * Response as JSON. Calls run as the logged-in admin.
 */
public class Host {
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("config", args[0]);
		}
		start();
		serve(Integer.parseInt(Config.getValue("http.port")));
		System.out.println("Host started on port " + Config.getValue("http.port"));
	}

	public static void start() throws Exception {
		Config.loadConfig();
		boolean fresh = new Q("select count(1) from INFORMATION_SCHEMA.TABLES where TABLE_NAME='ZCSite'").executeInt() == 0;
		DBUtil.runResource("host.sql");
		for (Element plugin : ExtendManager.getPluginDescriptors()) {
			DBUtil.runResource(plugin.getAttribute("schema"));
		}
		for (DataRow dr : new Q("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA='PUBLIC' and TABLE_NAME not like 'B%'").fetch()) {
			String table = dr.getString("TABLE_NAME");
			DBUtil.runScript(new java.io.StringReader("create table if not exists B" + table + " as select * from " + table
					+ " with no data;\nalter table B" + table + " add column if not exists BackupTime timestamp;"));
		}
		String data = Config.getValue("data.file");
		if (fresh && StringUtil.isNotEmpty(data)) {
			DBUtil.runScript(new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8));
		}
		ExtendManager.getInstance().start();
		ExtendManager.getInstance().register("UI", new ContentUI());
		ExtendManager.getInstance().register("UI", new SiteUI());
	}

	public static HttpServer serve(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			byte[] body;
			int code = 200;
			try {
				String text = new String(FileUtil.readByte(exchange.getRequestBody()), StandardCharsets.UTF_8);
				RequestData request = new RequestData();
				if (!text.trim().isEmpty()) {
					request.putAll(JSON.parseJSONObject(text));
				}
				Mapx<String, Object> response = invoke(exchange.getRequestURI().getPath().substring(1), request,
						exchange.getRequestHeaders().getFirst("Cookie"));
				body = JSON.toJSONString(response).getBytes(StandardCharsets.UTF_8);
			} catch (Throwable t) {
				t.printStackTrace();
				code = 500;
				body = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/**
	 * Runs "Alias.method" on a new instance of the UI class; a TreeAction, DataGridAction or
	 * DataListAction parameter is made from the request and what it binds is answered.
	 */
	public static Mapx<String, Object> invoke(String name, RequestData request, String cookies) throws Throwable {
		int dot = name.lastIndexOf('.');
		Object item = ExtendManager.getInstance().getItems("UI").get(name.substring(0, Math.max(dot, 0)));
		if (item == null) {
			throw new IllegalArgumentException("No UI class for " + name);
		}
		UIFacade ui = (UIFacade) item.getClass().getDeclaredConstructor().newInstance();
		ui.Request = request;
		Current.init(request, cookies);
		Errorx.clear();
		User.UserData ud = new User.UserData();
		ud.setUserName(AdminUserName.getValue());
		ud.setLogin(true);
		User.setCurrent(ud);
		for (Method m : ui.getClass().getMethods()) {
			if (m.getName().equals(name.substring(dot + 1)) && m.getDeclaringClass() != Object.class) {
				try {
					if (m.getParameterCount() == 1) {
						ControlAction action = (ControlAction) m.getParameterTypes()[0].getDeclaredConstructor().newInstance();
						action.setParams(request);
						m.invoke(ui, action);
						ui.Response.putAll(action.getResult());
					} else {
						Object result = m.invoke(ui);
						if (result != null) {
							ui.Response.put("Data", result);
						}
					}
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				return ui.Response;
			}
		}
		throw new NoSuchMethodException(name);
	}
}
