/*
 * Finds the directory the given class was loaded from.
 */
package waf.system;

/**
 * 系统工具
 */
public class System {
	/**
	 * cls的类所在的目录(或其jar所在的目录), 以"/"结尾
	 */
	public static String getRunPath(Class cls) {
		try {
			java.io.File file = new java.io.File(cls.getProtectionDomain().getCodeSource().getLocation().toURI());
			// A jar is a file, so its directory is used. Any failure, such as a null code source,
			// gives "./".
			if (file.isFile()) {
				file = file.getParentFile();
			}
			return file.getAbsolutePath() + "/";
		} catch (Exception e) {
			e.printStackTrace();
			return "./";
		}
	}
}
