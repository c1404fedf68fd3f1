/*
 * Boots and drives the test hosts. start runs host A inside this JVM, and remote launches host B
 * as a child process on the next port; each gets a freshly wiped directory under target with
 * host.properties, an H2 database, a site root and a data.sql seed of one site. call invokes a
 * method on A in-process, and remoteCall posts to B over HTTP. insert, query and sql open a JDBC
 * connection to either database per statement. Static state keeps each host started at most once
 * per JVM, and setConfig's extra lines are appended whenever a config file is written.
 */
package com.fenvoza.sitegroup;

import com.fenvoza.framework.Config;
import com.fenvoza.framework.Host;
import com.fenvoza.framework.RequestData;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.data.DBUtil;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.misc.FrameworkUI;
import com.fenvoza.framework.ui.control.LongTimeTask;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

/**
 * Starts this JVM's host (A) the way the launcher does, and on demand a second host (B) as its own
 * process, each with its own config, database and site root; calls their methods.
 */
public class HostSupport {
	/**
	 * Host A listens on this port, which the test.port system property can override, and host B on
	 * the next one; the default 18081 gives B 18082.
	 */
	private static final int PORT = Integer.getInteger("test.port", 18081);
	public static final String LOCAL = "http://127.0.0.1:" + PORT;
	public static final String REMOTE = "http://127.0.0.1:" + (PORT + 1);
	/**
	 * Seed for a host's single site: the first %d is the site directory number and the second the
	 * port its front address points to; both switches are on.
	 */
	private static final String SITE = "INSERT INTO ZCSite (ID, Name, Path, OrderFlag, ConfigProps) VALUES (1, 'site', 'site%d', 1, "
			+ "'AllowSiteGroupDeploy=Y\nAllowSiteGroupGather=Y\nFrontAppContextAddr=http://127.0.0.1:%d');\n";
	/**
	 * Set only after Host.serve returns, under the class lock.
	 */
	private static boolean started;
	/**
	 * Non-null once B's process was launched; it is never reset, so B is launched at most once per
	 * JVM.
	 */
	private static Process remote;
	/**
	 * Extra lines appended to every host.properties that writeConfig writes.
	 */
	private static String configExtra = "";

	public static synchronized void start() throws Exception {
		if (!started) {
			// Must run before Host.start, which reads the config named by the system property set
			// next.
			writeHost("A", 1);
			System.setProperty("config", "target/test-hostA/host.properties");
			Host.start();
			Host.serve(PORT);
			started = true;
		}
	}

	private static void writeHost(String name, int n) throws Exception {
		Path dir = new File("target/test-host" + name).toPath();
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				// Reverse order puts children before their parents, so each directory is already
				// empty when it is deleted.
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		dir.toFile().mkdirs();
		try (FileWriter w = new FileWriter(new File(dir.toFile(), "data.sql"))) {
			// For A (n=1) this gives path site1 and port PORT; for B (n=2) it gives site2 and
			// PORT+1, so each site's front address is its own host.
			w.write(String.format(SITE, n, PORT + n - 1));
		}
		writeConfig(name);
	}

	private static void writeConfig(String name) throws Exception {
		String dir = "target/test-host" + name;
		try (FileWriter w = new FileWriter(dir + "/host.properties")) {
			// AUTO_SERVER lets more than one process open the same H2 file, so this class's own
			// connections can reach a database the host holds open.
			w.write("db.url=jdbc:h2:./" + dir + "/db;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;AUTO_SERVER=TRUE\n" + "site.root=" + dir
					+ "/wwwroot\nhttp.port=" + ("A".equals(name) ? PORT : PORT + 1) + "\ndata.file=" + dir + "/data.sql\n" + configExtra);
		}
	}

	/**
	 * Rewrites this host's config with the given config item lines and reloads it.
	 */
	public static void setConfig(String lines) throws Exception {
		// Stored in the field so every later writeConfig, B's included, keeps these lines.
		configExtra = lines;
		writeConfig("A");
		// Rereads the config so callers see the new values at once.
		Config.loadConfig();
	}

	public static synchronized String remote() throws Exception {
		if (remote == null) {
			writeHost("B", 2);
			// Runs Host's main with B's config on this JVM's class path; all of B's output goes to
			// host.log.
			remote = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "com.fenvoza.framework.Host",
					"target/test-hostB/host.properties").redirectErrorStream(true).redirectOutput(new File("target/test-hostB/host.log")).start();
			// Kills B when this JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(remote::destroy));
			// Polls B's port every 100 ms up to 900 times, about 90 seconds; the method returns
			// REMOTE after the loop whether or not B answered.
			for (int i = 0; i < 900; i++) {
				try (Socket s = new Socket("127.0.0.1", PORT + 1)) {
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
		}
		return REMOTE;
	}

	public static RequestData request(Object... keyValues) {
		RequestData request = new RequestData();
		// Arguments alternate key and value.
		for (int i = 0; i < keyValues.length; i += 2) {
			request.put((String) keyValues[i], keyValues[i + 1]);
		}
		return request;
	}

	public static Mapx<String, Object> call(String method, Object... keyValues) throws Throwable {
		// The third argument is the cookie text; PickerTest passes one directly to Host.invoke,
		// and null here sends none.
		return Host.invoke(method, request(keyValues), null);
	}

	@SuppressWarnings("unchecked")
	public static Mapx<String, Object> remoteCall(String method, Object... keyValues) throws Exception {
		// remote() makes sure B is running before the request is posted to it.
		return (Mapx<String, Object>) FrameworkUI.callRemoteMethod(remote(), method, request(keyValues));
	}

	/**
	 * Waits for the long-time task a call answered and gives its finished info.
	 */
	public static String await(Mapx<String, Object> response) throws Exception {
		// The response must carry TaskID; join blocks until the task ends.
		LongTimeTask ltt = LongTimeTask.getInstanceById(response.getLong("TaskID"));
		ltt.join();
		return ltt.getFinishedInfo();
	}

	/**
	 * Each row array is in the order of the given columns.
	 */
	public static DataTable table(String[] columns, Object[]... rows) {
		DataTable dt = new DataTable();
		dt.insertColumns(columns);
		for (Object[] row : rows) {
			dt.insertRow(row);
		}
		return dt;
	}

	public static DataTable targets(Object[]... rows) {
		// Column layout of a list of site-group targets.
		return table(new String[] { "ServerAddr", "SiteID", "SiteName", "CatalogID", "CatalogName", "Password", "LastTime" }, rows);
	}

	/**
	 * Inserts one row on host A (remote false) or B (true), with columns and values in turn.
	 */
	public static void insert(boolean onRemote, String table, Object... columnValues) throws Exception {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		ArrayList<Object> params = new ArrayList<Object>();
		for (int i = 0; i < columnValues.length; i += 2) {
			// From ID,1,Name,x this builds the column list ID,Name and the marks ?,?, with 1 and x
			// bound as parameters.
			cols.append(i == 0 ? "" : ",").append(columnValues[i]);
			marks.append(i == 0 ? "?" : ",?");
			params.add(columnValues[i + 1]);
		}
		// A new connection per statement, closed right after it.
		try (Connection conn = connect(onRemote)) {
			DBUtil.execute(conn, "insert into " + table + " (" + cols + ") values (" + marks + ")", params);
		}
	}

	public static DataTable query(boolean onRemote, String sql, Object... args) throws Exception {
		try (Connection conn = connect(onRemote)) {
			return DBUtil.fetch(conn, sql, Arrays.asList(args));
		}
	}

	/**
	 * Runs one statement on host A.
	 */
	public static void sql(String sql, Object... args) throws Exception {
		try (Connection conn = connect(false)) {
			DBUtil.execute(conn, sql, Arrays.asList(args));
		}
	}

	private static Connection connect(boolean onRemote) throws Exception {
		// For B, remote() starts the process first, then B's H2 file is opened directly with the
		// sa account; A uses the framework's own connection.
		return onRemote && remote() != null ? DriverManager.getConnection("jdbc:h2:./target/test-hostB/db;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;AUTO_SERVER=TRUE", "sa", "")
				: DBUtil.getConnection();
	}

	public static void catalog(boolean onRemote, long id, String type, String props) throws Exception {
		// InnerCode is the ID padded to six digits, so 510 gives 000510; every catalog made here
		// is a top-level catalog of site 1.
		insert(onRemote, "ZCCatalog", "ID", id, "SiteID", 1, "Name", "c" + id, "InnerCode", String.format("%06d", id), "TreeLevel", 1,
				"ContentType", type, "OrderFlag", id, "ConfigProps", props);
	}

	public static void content(boolean onRemote, long id, long catalogID, String type, String title, long status) throws Exception {
		insert(onRemote, "ZCContent", "ID", id, "SiteID", 1, "CatalogID", catalogID, "CatalogInnerCode", String.format("%06d", catalogID), "ContentTypeID",
				type, "Title", title, "Status", status, "AddTime", new java.sql.Timestamp(System.currentTimeMillis()), "AddUser", "admin");
	}

	public static void article(boolean onRemote, long id, long catalogID, String title, String body, long status) throws Exception {
		content(onRemote, id, catalogID, "Article", title, status);
		// The article body is stored in ZCArticle under the same ID.
		insert(onRemote, "ZCArticle", "ID", id, "BodyText", body);
	}

	/**
	 * Writes a real picture under the site root and its resource row, related to a content.
	 */
	public static String picture(boolean onRemote, long id, long catalogID, long contentID) throws Exception {
		// Path relative to the site root, the same directory HostHooksTest uses.
		String path = "upload/Image/2026/01/01/" + id + ".png";
		// A writes under site1 and B under site2, matching the site each host is seeded with.
		File file = new File("target/test-host" + (onRemote ? "B" : "A") + "/wwwroot/site" + (onRemote ? 2 : 1) + "/" + path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		insert(onRemote, "ZCResources", "ID", id, "SiteID", 1, "CatalogID", catalogID, "Name", id + ".png", "ResourceType", "Image", "Suffix", "png",
				"Path", path, "AddTime", new Date());
		// Relates the resource to the content, which is how content copying finds its pictures.
		insert(onRemote, "ZCResourcesRela", "ContentID", contentID, "ResourceID", id, "ContentType", "Article");
		return path;
	}
}
