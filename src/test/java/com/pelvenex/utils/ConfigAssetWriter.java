package com.pelvenex.utils;

import android.content.ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Build step: encrypts the readable SDK config (args[0]) into the asset folder (args[1]) with the
 * project's own Utils.saveFileObject, as Utils.getAssetObject reads it.
 */
public class ConfigAssetWriter {
	public static void main(String[] args) throws Exception {
		File source = new File(args[0]);
		final File assets = new File(args[1]);
		assets.mkdirs();
		JSONObject config = new JSONObject(new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
		Utils.saveFileObject(source.getName().replace(".json", ".cfg"), config, new ContextWrapper(null) {
			@Override
			public FileOutputStream openFileOutput(String name, int mode) throws java.io.FileNotFoundException {
				return new FileOutputStream(new File(assets, name));
			}
		});
	}
}
