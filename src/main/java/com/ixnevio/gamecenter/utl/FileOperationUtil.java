/*
 * Deletes a directory tree by removing children depth first and then the entry itself.
 */
package com.ixnevio.gamecenter.utl;

import java.io.File;

public class FileOperationUtil {

	/** 删除文件夹及其中所有文件 */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		// listFiles is null for a plain file or an unreadable directory, which then gets deleted
		// directly.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// A directory can only be deleted once empty, so a child that could not be removed makes
		// this return false.
		return file.delete();
	}
}
