package waf.net.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import waf.db.Database;

/**
 * An FTP server on 127.0.0.1:21 (the port MiguImage names) serving a folder tree the test writes.
 */
public class FtpTest {
	static final String USER = "ftp_user";
	static final String PASSWORD = "<password>";
	static FtpServer server;
	static File root;
	/**
	 * Counted down by each RETR of a partial/ path. A transfer is cut only while the value was
	 * positive before the decrement.
	 */
	static int breakOffRetrs = 0; // RETRs of partial/ still to break off after three bytes

	/**
	 * Breaks off a RETR of partial/ after three bytes with 426, as a dropped transfer does.
	 */
	static class BreakOff extends DefaultFtplet {
		@Override
		public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
			// Because of the short-circuit, the decrement runs only for partial/ paths. With
			// breakOffRetrs at 1, the first such RETR is cut and later ones fall through to the
			// server's normal handling.
			if (!request.getArgument().contains("partial/") || breakOffRetrs-- <= 0) return FtpletResult.DEFAULT;
			session.write(new DefaultFtpReply(150, "Opening"));
			try {
				// Sends three bytes, the start of "complete", over the data connection, then
				// closes it and answers 426 so the client sees a failed transfer. SKIP keeps the
				// server from also sending the real file.
				session.getDataConnection().openConnection().transferToClient(session, "com");
			} catch (Exception e) {
				throw new IOException(e);
			}
			session.getDataConnection().closeDataConnection();
			session.write(new DefaultFtpReply(426, "Transfer aborted"));
			return FtpletResult.SKIP;
		}
	}

	static void write(String path, String text) throws Exception {
		File file = new File(root, path);
		// Parent folders are created so a nested path such as image/1234/567/890/a.jpg can be
		// written in one call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	@BeforeClass
	public static void start() throws Exception {
		root = Files.createTempDirectory("waf-ftp").toFile();
		write("docs/a.txt", "line1\nline2\n");
		write("image/1234/567/890/a.jpg", "img-a");
		write("image/1234/567/890/b.jpg", "img-b");
		write("image/2222/333/444/c.jpg", "img-c");
		// The last test expects these lines to yield the folders 1234/567/890, 2222/333/444 and
		// 5555/666/777. The first ten digits after ### are split 4/3/3, and short###123 adds none.
		write("output/full/p1/p1_PROGRAM.txt", "x###1234567890###t\ny###2222333444\n");
		write("output/full/p2/p2_PROGRAM.txt", "z###5555666777abc\nshort###123\n");

		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Passive data connections are also announced on the loopback address, so passive-mode
		// clients connect back to 127.0.0.1.
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		FtpServerFactory factory = new FtpServerFactory();
		factory.setFtplets(new HashMap<String, Ftplet>(Collections.singletonMap("breakoff", new BreakOff())));
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		// WritePermission lets the user store files, which the PutFile to /up.bin needs.
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void jdkClientPutsGetsAndChecks() throws Exception {
		FtpClient client = new FtpClient();
		// Reading the private field after the failed login captures that attempt's JDK client. It
		// must be disconnected once the next Connect succeeds, so a failed login leaves no
		// connection open.
		assertFalse(client.Connect("127.0.0.1", 21, USER, "wrong"));
		Field field = FtpClient.class.getDeclaredField("client");
		field.setAccessible(true);
		sun.net.ftp.FtpClient refused = (sun.net.ftp.FtpClient) field.get(client);
		assertTrue(client.Connect("127.0.0.1", 21, USER, PASSWORD));
		assertTrue(client.CheckConn());
		assertFalse(refused.isConnected());

		// PutFile sends in the session's transfer type, ASCII until a binary get switches it
		File src = File.createTempFile("waf-put", ".txt");
		StringBuilder report = new StringBuilder();
		// Many LF-terminated lines make any line-ending translation during transfer show up in the
		// byte comparisons below.
		for (int i = 0; i < 1000; i++) report.append("2010-02-01 line ").append(i).append('\n');
		byte[] bytes = report.toString().getBytes();
		Files.write(src.toPath(), bytes);
		assertTrue(client.PutFile(src.getPath(), "/up.bin"));
		// A missing local source must fail without creating the local file or a remote none.bin.
		assertFalse(client.PutFile(src.getPath() + ".none", "/none.bin"));
		assertFalse(new File(src.getPath() + ".none").exists() || new File(root, "none.bin").exists());
		File back = new File(src.getPath() + ".back");
		// The destination is pre-filled 100 bytes longer than the download, so equal bytes
		// afterwards prove GetBinFile replaces the file instead of writing over its start.
		Files.write(back.toPath(), new byte[bytes.length + 100]);
		assertTrue(client.GetBinFile("/up.bin", back.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(new File(root, "up.bin").toPath()));
		assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));

		File text = new File(src.getPath() + ".txt");
		assertTrue(client.GetTexFile("/docs/a.txt", text.getPath()));
		// CRs are stripped because a text-mode get may deliver CRLF line ends.
		assertEquals("line1\nline2\n", new String(Files.readAllBytes(text.toPath())).replace("\r", ""));
		assertFalse(client.GetBinFile("/docs/missing.bin", back.getPath() + "2"));
		assertTrue(client.GetBinFileWithReConnect("/up.bin", back.getPath() + "3"));
		assertTrue(client.DisConnect());
	}

	@Test
	public void commonsClientListsAndCopiesFolders() throws Exception {
		FtpClient2 client = new FtpClient2("127.0.0.1", 21, USER, PASSWORD);
		assertTrue(client.connect());
		client.passive();
		client.bin();
		List<String> names = new ArrayList<String>();
		for (FTPFile file : client.listFiles("/image/1234/567/890")) names.add(file.getName());
		assertTrue(names.toString(), names.containsAll(Arrays.asList("a.jpg", "b.jpg")));
		assertEquals("p1", client.listDirs("/output/full")[0].getName());
		assertTrue(client.exists("/docs/a.txt"));
		assertFalse(client.exists("/docs/none.txt"));

		File dest = Files.createTempDirectory("waf-get").toFile();
		assertTrue(client.getFile("/docs/a.txt", dest + "/a.txt"));
		assertEquals("line1\nline2\n", new String(Files.readAllBytes(new File(dest, "a.txt").toPath())));

		// Local paths are joined with a backslash, as getDir names its files. b.jpg is seeded
		// beforehand, so getDir must keep an existing local file while fetching a.jpg.
		Files.write(new File(dest + "\\b.jpg").toPath(), "kept".getBytes());
		assertTrue(client.getDir("/image/1234/567/890", dest.getPath()));
		assertEquals("img-a", new String(Files.readAllBytes(new File(dest + "\\a.jpg").toPath())));
		assertEquals("kept", new String(Files.readAllBytes(new File(dest + "\\b.jpg").toPath())));

		// a download broken off halfway is fetched again, not kept
		write("partial/p.bin", "complete");
		// Arms one break-off: the first fetch of p.bin receives three bytes and a 426, and the
		// content check below requires the full file to replace them.
		breakOffRetrs = 1;
		assertTrue(client.getDir("/partial", dest.getPath()));
		assertEquals("complete", new String(Files.readAllBytes(new File(dest + "\\p.bin").toPath())));
	}

	@Test
	public void commonsClientKeepsBinaryPassiveAfterReconnect() throws Exception {
		// CRLF pairs, a zero and 0xff are included, so an exact match shows the transfer ran in
		// binary mode.
		byte[] bytes = { 'A', 'B', '\r', '\n', 'C', 'D', '\r', '\n', 0, (byte) 0xff };
		Files.write(new File(root, "docs/crlf.bin").toPath(), bytes);
		FtpClient2 client = new FtpClient2("127.0.0.1", 21, USER, PASSWORD);
		assertTrue(client.connect());
		client.passive();
		client.bin();
		File dest = Files.createTempDirectory("waf-bin").toFile();
		// The failed fetch into a folder that does not exist comes first. The exact bytes of the
		// next fetch show binary passive mode still holds after it.
		assertFalse(client.getFile("/docs/crlf.bin", dest + "/missing/crlf.bin"));
		assertTrue(client.getFile("/docs/crlf.bin", dest + "/crlf.bin"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(dest, "crlf.bin").toPath()));
	}

	@Test
	public void miguImageDownloadsListedFolders() throws Exception {
		// Three rows are pending with status 0, two of them sharing 1234567890, and one has status
		// 1. Only the pending ids may be downloaded, which the absent 9999 folder checks.
		for (String sql : new String[] { "drop database if exists migu", "create database migu",
				"create table migu.program(id int auto_increment primary key, cms_id varchar(32), image_download_status int)",
				"insert into migu.program(cms_id,image_download_status) values('1234567890',0),('1234567890',0),('2222333444',0),('9999999999',1)" }) {
			assertTrue(sql, Database.executeSQL("mypc", sql));
		}
		System.setProperty("migu.ftp.host", "127.0.0.1");
		MiguImage.main(new String[0]);
		// the program joins local paths with '\', as on its Windows home
		String local = "h:\\temp\\image\\";
		assertEquals("img-a", new String(Files.readAllBytes(new File(local + "1234/567/890\\a.jpg").toPath())));
		assertEquals("img-b", new String(Files.readAllBytes(new File(local + "1234/567/890\\b.jpg").toPath())));
		assertEquals("img-c", new String(Files.readAllBytes(new File(local + "2222/333/444\\c.jpg").toPath())));
		assertFalse(new File(local + "9999").exists());

		// The expected set matches the ids in both _PROGRAM.txt files, so getImageDir reads p1 and
		// p2 alike, and a set ignores order and duplicates.
		assertEquals(new HashSet<String>(Arrays.asList("1234/567/890", "2222/333/444", "5555/666/777")), MiguImage.getImageDir());
	}
}
