/*
 * Downloads image folders for program ids kept in a database. main opens the shared FtpClient2 in
 * passive binary mode and reads the distinct cms_id values whose image_download_status is 0. It
 * turns each id into a three-level folder and copies that remote folder under h:\temp\image, with
 * up to three getDir attempts. getImageDir builds the same kind of folder set from the
 * _PROGRAM.txt files on the server instead.
 */
package waf.net.ftp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.net.ftp.FTPFile;

import waf.db.DBPool;
import waf.db.Database;
import waf.file.File;

public class MiguImage {
	/**
	 * The system property migu.ftp.host points the program at another FTP host.
	 */
	static FtpClient2 ftp = new FtpClient2(System.getProperty("migu.ftp.host", "203.0.113.10"), 21, "ftp_user", "<password>");

	static String baseLoalDir = "h:\\temp";

	public static void main(String[] args) {
		boolean ret = false;
		ftp.connect();
		// Passive mode and binary type stay set when FtpClient2 reconnects.
		ftp.passive();
		ftp.bin();

		Set<String> set = new HashSet<String>();
		DBPool.load(waf.system.System.getRunPath(MiguImage.class) + "dbpool.xml");
		String sql = "select distinct cms_id from migu.program where image_download_status=0 ";
		ArrayList<HashMap<String, String>> rows = Database.getRows("mypc", sql);
		for (HashMap<String, String> row : rows) {
			String cmsId = row.get("cms_id");
			set.add(cmsId);
		}
		System.out.println(set.size());
		int count = 0;
		for (String cmsId : set) {
			// An id shorter than ten characters throws StringIndexOutOfBoundsException and ends
			// main. For example, 1234567890 maps to 1234/567/890.
			String imageDir = cmsId.substring(0, 4) + "/" + cmsId.substring(4, 7) + "/" + cmsId.substring(7, 10);
			String remoteImageDir = "/image/" + imageDir;
			String localImagePath = baseLoalDir + "\\" + "image" + "\\" + imageDir;
			File.mkdir(localImagePath);
			// getDir returns false only when its listing throws, after it has already called
			// connect() again, so each retry starts from a new FTPClient.
			for (int i = 0; i < 3; i++) {
				System.out.println("list " + remoteImageDir);
				ret = ftp.getDir(remoteImageDir, localImagePath);
				if (ret) {
					break;
				}
			}
			System.out.println(count++);
		}

	}

	public static void loadImage() {
	}

	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/**
	 * 从各个_PROGRAM.txt文件的内容中解析出图片目录,返回目录集合
	 * */
	public static Set<String> getImageDir() {
		Set<String> set = new HashSet<String>();
		FTPFile[] ftpFiles = ftp.listDirs("/output/full/");
		// listDirs gives null when the listing fails
		if (ftpFiles == null) {
			return set;
		}
		for (FTPFile file : ftpFiles) {
			String txtDirName = file.getName();
			if (!isPlainName(txtDirName)) {
				continue;
			}
			String remotePath = "/output/full/" + txtDirName + "/" + txtDirName + "_PROGRAM.txt";
			String txtFileName = txtDirName + "_PROGRAM.txt";
			String localPath = baseLoalDir + "\\" + txtFileName;
			boolean ret = false;
			// A missing _PROGRAM.txt is skipped silently. A file that fails all three getFile
			// attempts prints failed.
			if (ftp.exists(remotePath)) {
				for (int i = 0; i < 3; i++) {
					ret = ftp.getFile(remotePath, localPath);
					if (ret) {
						break;
					}
				}
				if (ret == true) {
					String remoteFolder = "";
					String fileContent = File.readAll(localPath);
					String[] lines = fileContent.split("\n");
					for (String line : lines) {
						String[] fields = line.split("###");
						if (fields.length >= 2) {
							remoteFolder = fields[1];
							// This is the same 4/3/3 split of the first ten characters as in main.
							// Shorter fields are skipped, and the set drops duplicate paths.
							if (remoteFolder.length() >= 10) {
								String imagePath = remoteFolder.substring(0, 4) + "/" + remoteFolder.substring(4, 7) + "/" + remoteFolder.substring(7, 10);
								set.add(imagePath);
							}
						}
					}
				} else {
					System.out.println("failed");
				}
			}
		}
		return set;
	}

}
