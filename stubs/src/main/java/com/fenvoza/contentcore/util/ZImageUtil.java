package com.fenvoza.contentcore.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Stands in for the host's thumbnail maker: stem + "_" + width + "x" + height + extension, scaled
 * with javax.imageio; files that are no image are skipped.
 */
public class ZImageUtil {
	public static String getThumbnailPath(String path, int width, int height) {
		int dot = path.lastIndexOf('.');
		return path.substring(0, dot) + "_" + width + "x" + height + path.substring(dot);
	}

	public static void saveThumbnail(String path) {
		saveThumbnail(path, 120, 120, false);
	}

	public static String saveThumbnail(String path, int width, int height, boolean flag) {
		try {
			BufferedImage src = path.lastIndexOf('.') > 0 ? ImageIO.read(new File(path)) : null;
			if (src == null) {
				return null;
			}
			double scale = Math.min(1.0, Math.min((double) width / src.getWidth(), (double) height / src.getHeight()));
			BufferedImage dst = new BufferedImage(Math.max(1, (int) (src.getWidth() * scale)), Math.max(1, (int) (src.getHeight() * scale)),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.drawImage(src, 0, 0, dst.getWidth(), dst.getHeight(), null);
			g.dispose();
			String thumbnail = getThumbnailPath(path, width, height);
			return ImageIO.write(dst, thumbnail.substring(thumbnail.lastIndexOf('.') + 1), new File(thumbnail)) ? thumbnail : null;
		} catch (Exception e) {
			return null;
		}
	}
}
