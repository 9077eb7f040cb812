/*
 * Builds an upload part for an image path. A ".png" ending in any letter case gives image/png;
 * every other path gives image/jpeg. The file is then checked.
 */
package com.cyveren.lib.net;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * An image file to upload; a path that is no readable file is refused at once.
 */
public class ImageItem extends FormFile {

	public ImageItem(String path, String formName) throws FileNotFoundException {
		// The super call must come first, so the content type is chosen before the file check can
		// refuse the path.
		super(path, formName, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
		File f = new File(path);
		if (!f.isFile() || !f.canRead())
			throw new FileNotFoundException(path);
	}
}
