package com.fenvoza.framework.extend;

import com.fenvoza.framework.annotation.Alias;
import com.fenvoza.framework.collection.Mapx;
import com.fenvoza.framework.extend.plugin.AbstractPlugin;
import com.fenvoza.framework.i18n.Lang;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the host's extension manager: reads each plugin.xml on the class path, registers
 * every item with its service (or extension point) and starts the plug-in.
 */
public class ExtendManager {
	private static ExtendManager instance = new ExtendManager();
	private Mapx<String, Mapx<String, Object>> services = new Mapx<String, Mapx<String, Object>>();

	public static ExtendManager getInstance() {
		return instance;
	}

	/**
	 * Reads the plug-in descriptors on the class path.
	 */
	public static List<Element> getPluginDescriptors() {
		List<Element> list = new ArrayList<Element>();
		try {
			for (URL url : Collections.list(ExtendManager.class.getClassLoader().getResources("plugin.xml"))) {
				try (InputStream is = url.openStream()) {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
					list.add(doc.getDocumentElement());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	public void start() {
		try {
			for (Element plugin : getPluginDescriptors()) {
				Lang.load("lang/" + plugin.getAttribute("id") + ".properties");
				NodeList items = plugin.getElementsByTagName("item");
				for (int i = 0; i < items.getLength(); i++) {
					Element item = (Element) items.item(i);
					register(item.getAttribute("service"), Class.forName(item.getAttribute("class")).getDeclaredConstructor().newInstance());
				}
				((AbstractPlugin) Class.forName(plugin.getAttribute("class")).getDeclaredConstructor().newInstance()).start();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registers an item by its extension ID, a UI class by its alias, anything else by its class
	 * name.
	 */
	public synchronized void register(String service, Object item) {
		String id = item.getClass().getName();
		if (item instanceof IExtendItem) {
			id = ((IExtendItem) item).getExtendItemID();
		} else if (item.getClass().getAnnotation(Alias.class) != null) {
			id = item.getClass().getAnnotation(Alias.class).value();
		}
		getItems(service).put(id, item);
	}

	public synchronized Mapx<String, Object> getItems(String service) {
		if (!services.containsKey(service)) {
			services.put(service, new Mapx<String, Object>());
		}
		return services.get(service);
	}
}
