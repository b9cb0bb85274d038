/*
 * Wraps Apache Commons Net FTPClient with stored connection details, boolean or null results, and
 * reconnects after failures. connect() builds a new FTPClient each time. Once logged in, it
 * applies passive mode and binary type again if passive() or bin() were called earlier, so those
 * settings survive the reconnects that getFile and getDir trigger on errors. getDir lists a remote
 * directory and downloads each plain-named entry through getFile, skipping files already present
 * locally. main2 is a standalone walk-through with its own FTPClient that downloads _PROGRAM.txt
 * files and the image folders they name.
 */
package waf.net.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import waf.datatype.DateTime;
import waf.file.File;

/**
 * org.apache.commons.net.ftp.FTPClient上的一个封装
 * 
 * */
public class FtpClient2 {
	/**
	 * Other methods use this field without a null check, so connect() must run first.
	 */
	private FTPClient ftp = null;// 封装的FTPClient对象

	private String remoteIp = "";// 远程IP地址
	private int remotePort = 21; // 远程端口
	private String userName = "";// 用户名
	private String password = ""; // 密码
	private boolean passiveMode = false; // 是否设过被动模式,重连时沿用
	private boolean binaryType = false; // 是否设过2进制传输,重连时沿用

	/** 构造函数 */
	public FtpClient2(String remoteIp, int remotePort, String userName, String password) {
		this.remoteIp = remoteIp;
		this.remotePort = remotePort;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * 连接操作
	 * */
	public boolean connect() {
		boolean ret = false;
		try {
			// Only a connected client is closed; otherwise the old object is simply replaced.
			if (this.ftp != null && ftp.isConnected()) {
				this.ftp.disconnect(); // 断连接
				ftp = null; // 置空
			}
			this.ftp = new FTPClient();
			ftp.connect(remoteIp, remotePort);
			ftp.setConnectTimeout(5000);
			// Transfers and listings get a 5-second read timeout on their data connections.
			ftp.setDataTimeout(5000);
			ftp.setConnectTimeout(5000);
			ftp.setDefaultTimeout(5000);
			ftp.setSoTimeout(5000);
			// This is the reply code of the server greeting. Only a positive completion code goes
			// on to login.
			int reply = ftp.getReplyCode(); // 判断ftp服务器是否正常
			if (FTPReply.isPositiveCompletion(reply)) {
				// 登录ftp 使用用户名和密码
				ret = ftp.login(userName, password);
				if (ret == false) {
					ftp.logout();
					ftp.disconnect();
				} else {
					if (passiveMode) ftp.enterLocalPassiveMode();
					if (binaryType) ftp.setFileType(FTP.BINARY_FILE_TYPE);
				}
			} else {
				ret = false;
				ftp.disconnect();
				System.err.println("FTP server refused connection.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * 设置为2进制传输
	 * */
	public void bin() {
		try {
			ftp.setFileType(FTP.BINARY_FILE_TYPE);// 设置为2进制传输
			// The flag is set only when setFileType did not throw, so a type change that threw is
			// not applied again on reconnect.
			binaryType = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置为ascii传输
	 * */
	private void ascii() {
		try {
			ftp.setFileType(FTP.ASCII_FILE_TYPE);// 设置为ascii传输
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设为被动模式
	 */
	public void passive() {
		// connect() sets it again on the new FTPClient of a reconnect.
		ftp.enterLocalPassiveMode();
		passiveMode = true;
	}

	/**
	 * 列出目录和文件
	 * */
	public FTPFile[] listFiles(String pathName) {
		// listFiles用于列出指定远程目录下的所有文件和目录
		FTPFile[] ftpFiles = null;
		try {
			// Returns null when the listing throws.
			ftpFiles = ftp.listFiles(pathName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ftpFiles;
	}

	// 判断远程文件是否存在
	public boolean exists(String pathName) {
		boolean ret = false;
		try {
			FTPFile[] files = ftp.listFiles(pathName);
			// An empty listing counts as missing, so an empty directory reports false. A listing
			// that throws also reports false.
			if (files.length > 0) {
				ret = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 列出目录
	 * */
	public FTPFile[] listDirs(String pathName) {
		// listDirectories用于列出指定远程目录下的所有目录,注意,它不列出文件
		FTPFile[] ftpFiles = null;
		try {
			ftpFiles = ftp.listDirectories(pathName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ftpFiles;
	}

	/**
	 * 获取远程单个二进制文件
	 * */
	public boolean getBinFile(String src, String dest) {
		this.bin();
		return getFile(src, dest);
	}

	/**
	 * 获取远程单个文件,出错时重新连接
	 * @param src
	 *            远程文件名全路径
	 * @param dest
	 *            本地文件名全路径
	 * @return 是否复制成功
	 */
	public boolean getFile(String src, String dest) {
		boolean ret = false;
		try {
			// A null stream means the server did not open the transfer. The method then returns
			// false without reconnecting.
			InputStream is = ftp.retrieveFileStream(src);
			if (is != null) {
				// The stream must be closed before completePendingCommand reads the transfer's
				// final reply, also when the copy fails. Otherwise that reply is left unread and
				// later commands get out of step.
				try {
					File.copyFile(is, dest);
				} finally {
					is.close();
				}
				System.out.println(new DateTime().getDateTimeString() + " pending start");
				// The result is true only when the server's final reply reports the transfer
				// complete.
				ret = ftp.completePendingCommand();
				System.out.println(new DateTime().getDateTimeString() + " pending finish");
			} else {
				System.out.println(src + " is =null,reconnect");
			}
		} catch (Exception e) {
			// Any exception, including one from the copy, drops this connection before
			// reconnecting. The result is false even if the reconnect succeeds.
			e.printStackTrace();
			try {
				ftp.disconnect();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// connect() builds a new FTPClient and sets again the passive mode and binary type
			// set earlier.
			this.connect();
			ret = false;
		}
		return ret;
	}

	/**
	 * 下载目录
	 */
	public boolean getDir(String srcDir, String dstDir) {
		boolean ret = false;
		try {
			FTPFile[] files = ftp.listFiles(srcDir);
			for (FTPFile file : files) {
				String fileName = file.getName();
				if (!isPlainName(fileName)) {
					continue;
				}
				// Remote paths are joined with '/' and local ones with a backslash. For example,
				// srcDir /image/a/b and file x.jpg give /image/a/b/x.jpg and dstDir\x.jpg.
				String remoteFilePath = srcDir + "/" + fileName;
				String localFilePath = dstDir + "\\" + fileName;

				// Up to three attempts per file. A file already present locally is not downloaded
				// again, so a failed attempt removes what it left.
				for (int i = 0; i < 3; i++) {
					if (File.exists(localFilePath)) {
						System.out.println(localFilePath + " exists");
						break;
					}
					System.out.println(new DateTime().getDateTimeString() + " " + remoteFilePath + " start");
					ret = this.getFile(remoteFilePath, localFilePath);
					System.out.println(new DateTime().getDateTimeString() + " " + remoteFilePath + " finish");
					if (ret) {
						break;
					}
					new java.io.File(localFilePath).delete();
				}
			}
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
			try {
				ftp.disconnect();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			this.connect();
		}
		return ret;
	}

	/**
	 * Rejects null, empty, . and .. as well as any name with a slash or backslash, so the joined
	 * local path is always a direct child of dstDir.
	 */
	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	public static void main(String[] args) {

	}

	/**
	 * Standalone walk-through with its own FTPClient. It downloads each _PROGRAM.txt under
	 * /output/full/ into h:\temp, then every file in the image folders that its lines name.
	 */
	public static void main2(String[] args) throws SocketException, IOException {
		FTPClient ftp = new FTPClient();
		ftp.connect("203.0.113.10", 21);
		// 取得响应code
		int reply = ftp.getReplyCode();
		// 判断响应的合法性
		if (!FTPReply.isPositiveCompletion(reply)) {
			// 如果response不合法，使用disconnect断开FTP服务器
			ftp.disconnect();
			System.err.println("FTP server refused connection.");
			// Ends the whole JVM with status 1.
			System.exit(1);
		}

		// 如果reply合法，则登陆
		if (!ftp.login("ftp_user", "<password>")) {
			// A failed login only logs out, and the code goes on to the following steps.
			ftp.logout();
		}
		System.out.println("Remote system is " + ftp.getSystemType());

		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		// 进入被动模式
		ftp.enterLocalPassiveMode();
		FTPFile[] ftpFiles = ftp.listDirectories("/output/full/");
		for (FTPFile file : ftpFiles) {
			String name = file.getName();
			if (!isPlainName(name)) {
				continue;
			}
			String baseLoalPath = "h:\\temp";
			String path = "/output/full/" + name + "/" + name + "_PROGRAM.txt";
			String localName = name + "_PROGRAM.txt";
			String localPath = baseLoalPath + "\\" + localName;
			InputStream is = ftp.retrieveFileStream(path);
			if (is != null) {
				File.copyFile(is, localPath);
				is.close();

			}
			// 使用retrieveFileStream后须调用completePendingCommand等待本次传送完成(拒绝传送时没有)
			if (is != null && !ftp.completePendingCommand()) {
				ftp.logout();
				ftp.disconnect();
				return;
			}
			String remoteFolder = "";
			String fileContent = File.readAll(localPath);
			String[] lines = fileContent.split("\n");
			for (String line : lines) {
				String[] fields = line.split("###");
				if (fields.length >= 2) {
					remoteFolder = fields[1];
					if (remoteFolder.length() >= 10) {
						// The second ###-separated field gives the folder. Its first ten
						// characters split 4/3/3 into a nested path; for example, ABCDEFGHIJ
						// becomes ABCD/EFG/HIJ.
						String imagePath = remoteFolder.substring(0, 4) + "/" + remoteFolder.substring(4, 7) + "/" + remoteFolder.substring(7, 10);
						String remoteImagePath = "/image/" + imagePath;
						String localImagePath = baseLoalPath + "\\" + "image" + "\\" + imagePath;
						File.mkdir(localImagePath);
						FTPFile[] imageFiles = ftp.listFiles(remoteImagePath);
						for (FTPFile imageFile : imageFiles) {
							String imageFileName = imageFile.getName();
							is = ftp.retrieveFileStream(remoteImagePath + "/" + imageFileName);
							if (is != null) {
								File.copyFile(is, localImagePath + "\\" + imageFileName);
								is.close();

							}
							// A failed completion logs out and ends the whole walk-through.
							if (is != null && !ftp.completePendingCommand()) {
								ftp.logout();
								ftp.disconnect();
								return;
							}
						}
					}
				}
			}
		}
	}

}
