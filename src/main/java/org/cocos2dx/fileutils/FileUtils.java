/*
 * Produces image files for media on disk. It makes a small video thumbnail from a path, and it
 * writes a JPEG into a BitmapCache folder beside the media's parent folder and returns that file's
 * path. splitString returns the part of a string after a separator.
 */
package org.cocos2dx.fileutils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileUtils {
	
	public static Bitmap createVideoThumbnail(String filePath) {
		return ThumbnailUtils.createVideoThumbnail(filePath,MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * Example: for /a/b/clip.mp4 the folder is /a/BitmapCache and the file is /a/BitmapCache/clip,
	 * with the extension dropped. Any exception, including one from a name with no dot, is printed
	 * and null is returned. Null also comes back when compress reports failure.
	 */
	public static String getBitmapFilePatch(Bitmap bitmap,String oriMediaFilePatch){
		String filePatch = null;
		try {
			String parentPath = oriMediaFilePatch.substring(0,oriMediaFilePatch.lastIndexOf("/"));
			String grandParentPath = parentPath.substring(0,parentPath.lastIndexOf("/")+1);
			 
			String absultPath = grandParentPath+"BitmapCache";
			
			mkMyDir(absultPath);
					
			String fileName = oriMediaFilePatch.substring(oriMediaFilePatch.lastIndexOf("/")+1);
			fileName = fileName.substring(0,fileName.lastIndexOf("."));
			try (OutputStream stream = new FileOutputStream(absultPath+"/"+fileName)) {
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
					filePatch = absultPath+"/"+fileName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return filePatch;
	}
	
	private static void  mkMyDir(String absultPath){
		File bitmapCachePath = new File(absultPath);
		if (!bitmapCachePath.exists()) {
			bitmapCachePath.mkdirs();
		}
	}
	public static String splitString(String ori_string,String mark){
		// If mark is absent, lastIndexOf gives -1, so index 0 is used and the whole string comes
		// back.
		return ori_string.substring(ori_string.lastIndexOf(mark)+1);
	}
}
