/*
 * Thin wrappers over java.io and java.nio for checking, creating, reading and writing files by
 * path string.
 */
package waf.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具
 */
public class File {
	public static boolean exists(String path) {
		return new java.io.File(path).exists();
	}

	/**
	 * 创建目录, 包括不存在的上级目录
	 */
	public static boolean mkdir(String path) {
		java.io.File dir = new java.io.File(path);
		// mkdirs returns false when the directory already exists, so isDirectory makes that case
		// report success.
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * 读取整个文本文件(UTF-8), 文件不存在时返回空串
	 */
	public static String readAll(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Any read failure, not only a missing file, returns "".
			return "";
		}
	}

	/**
	 * 将流写入dest, 流由调用者关闭
	 */
	public static void copyFile(InputStream is, String dest) throws IOException {
		// An existing dest is overwritten; the parent directory must already exist.
		Files.copy(is, Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
	}
}
