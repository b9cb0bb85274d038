/*
 * Wraps the JDK-internal sun.net.ftp.FtpClient so that connection checks, uploads and downloads
 * report success as a boolean instead of throwing. Connect puts a fresh client in the shared
 * client field and stores the server details, which the no-argument ConnectTillSuc reuses. The
 * other methods use that field, so a connect call must come first. GetTexFile and GetBinFile set
 * the transfer type and then copy through GetFile. GetBinFileWithReConnect wraps GetBinFile with a
 * pause, a connection probe and a reconnect, and counts its nesting depth in the iRetryTimes
 * field.
 */
package waf.net.ftp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

import sun.net.ftp.FtpProtocolException;

public class FtpClient
{
	private sun.net.ftp.FtpClient client = null;
	
	/**
	 * These hold the details of the latest Connect call so that ConnectTillSuc() can reconnect.
	 * Before any Connect they are empty strings and port 0.
	 */
	private String strServerAddr="";
	private int iServerPort=0;
	private String strUserName="";
	private String strUserPwd="";
	/**
	 * This is the nesting depth of GetBinFileWithReConnect. Every return path of that method sets
	 * it back to 0, so each top-level call starts counting from 0.
	 */
	private int iRetryTimes=0;
	
	/**
	 * Sends PWD as a cheap probe, and any IOException or FTP error counts as a dead connection. Connect must
	 * have run first, because client starts as null.
	 */
	public boolean CheckConn()
	{
		boolean bRet=false;
		
		try
		{
			client.getWorkingDirectory();
			bRet=true;			
		}
		catch (IOException | FtpProtocolException ex)
		{
			bRet=false;
		}
		
		return bRet;
	}
	
	private boolean Binary()
	{
		boolean bRet=false;
		
		try
		{
			client.setBinaryType();
			bRet=true;			
		}
		catch (IOException | FtpProtocolException ex)
		{
			bRet=false;
		}
		
		return bRet;
	}
	
	private boolean Ascii()
	{
		boolean bRet=false;
		
		try
		{
			client.setAsciiType();
			bRet=true;			
		}
		catch (IOException | FtpProtocolException ex)
		{
			bRet=false;
		}
		
		return bRet;
	}	

	/**
	 * ASCII type lets the FTP transfer convert line endings. GetFile runs even when the type
	 * change fails.
	 */
	public boolean GetTexFile(String strSrcFile,String strDestFile)
	{
		Ascii();
		return GetFile(strSrcFile,strDestFile);		
	}
	
	public boolean GetBinFile(String strSrcFile,String strDestFile)
	{
		Binary();
		return GetFile(strSrcFile,strDestFile);		
	}
	
	public boolean DisConnect()
	{
		boolean bRet=false;
		
		try
		{
			client.close();
			bRet=true;
		}
		catch (IOException ex)
		{
			bRet=false;
		}		
		
		return bRet;
	}
	
	public boolean GetBinFileWithReConnect(String strSrcFile,String strDestFile)
	{
		// With the default limit of 3, at most two downloads are tried, at depths 1 and 2, and
		// depth 3 stops at once. A limit of 1 or less returns false without trying.
		return GetBinFileWithReConnect(strSrcFile,strDestFile,3);
	}
	
	public boolean GetBinFileWithReConnect(String strSrcFile,String strDestFile,int iReTryTims)
	{
		boolean bRet=false;
		
		iRetryTimes++;
		if (iRetryTimes>=iReTryTims)
		{
			iRetryTimes=0;
			return false;			
		}
		
		if(GetBinFile(strSrcFile,strDestFile))
		{
			bRet=true;			
			iRetryTimes=0;	
		}
		else
		{
			bRet=false;	
			
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}		
			
			// A retry happens only when the PWD probe fails. A failed download on a live
			// connection returns false without another attempt.
			if ( !CheckConn() )
			{
				// ConnectTillSuc loops until Connect succeeds, and returns false only when interrupted.
				if(	ConnectTillSuc() )
				{	
					if ( GetBinFileWithReConnect(strSrcFile,strDestFile,iReTryTims) )
					{		
						bRet=true;
						iRetryTimes=0;
					}
				}
			}
			
			iRetryTimes=0;
		}		
		
		return bRet;
	}

	/**
	 * Copies the local file to the remote path in 4096-byte chunks through putFileStream, using
	 * whichever transfer type was set last. Any I/O or FTP error prints its stack trace and
	 * returns false.
	 */
	public boolean PutFile(String strSrcFile,String strDestFile)
	{
		boolean bRet=false;
		
		try
		{
			// The source is opened read-only before the upload starts, so a missing source fails
			// without creating it or the remote file.
			File fi=new File(strSrcFile);
			RandomAccessFile srcFile=new RandomAccessFile(fi,"r");
			srcFile.seek(0);		
			
			OutputStream fput=client.putFileStream(strDestFile);
			DataOutputStream puts=new DataOutputStream(fput);		
			
			boolean bReadBytes=true;
			if (bReadBytes)
			{
				int iBufLen=4096;	
				byte[] b=new byte[iBufLen];
				
				int iRead=0;
				
				// read returns -1 only at end of file, so an empty source sends no bytes and still
				// counts as success.
				while ( (iRead=srcFile.read(b))>=0 )
					puts.write(b,0,iRead);
			}
			else
			{				
				int ch;
				
				while ( (ch=srcFile.read())>=0 )
					puts.write(ch);
			}			
			
			puts.close();
			fput.close();
			srcFile.close();
			
			bRet=true;
			System.out.print("put file suc from "+strSrcFile+"\t\t\tto\t\t"+strDestFile+"\r\n");
		}
		catch (IOException | FtpProtocolException ex)
		{
			bRet=false;	
			ex.printStackTrace();
			
		}
		
		return bRet;
	}	
	
	/**
	 * The remote stream is opened first, so if that throws, the method ends before the local file
	 * is created or touched. The local file is opened in rw mode, which creates it if absent, and
	 * is written from offset 0.
	 */
	public boolean GetFile(String strSrcFile,String strDestFile)
	{		
		boolean bRet=false;
		
		try
		{
			InputStream fget=client.getFileStream(strSrcFile);
			DataInputStream puts=new DataInputStream(fget);		
			
			File fi=new File(strDestFile);
			RandomAccessFile getFile=new RandomAccessFile(fi,"rw");
			getFile.seek(0);
			
			
			
			boolean bReadBytes=true;
			if (bReadBytes)
			{
				int iBufLen=4096;
				byte[] b=new byte[iBufLen];
				
				int iRead=0;
				
				while ( (iRead=puts.read(b))>=0 )
					getFile.write(b, 0, iRead);
			}
			else
			{
				int ch;
				
				while ( (ch=puts.read())>=0 )
					getFile.write(ch);
			}		
			
			fget.close();
			// A longer file that was there before is cut to what was received.
			getFile.setLength(getFile.getFilePointer());
			getFile.close();
			
			bRet=true;
			System.out.print("get file suc from "+strSrcFile+"\t\t\tto\t\t"+strDestFile+"\r\n");
		}
		catch (IOException | FtpProtocolException ex)
		{				
			bRet=false;	
			ex.printStackTrace();			
		}			
		
		return bRet;
	}	
	
	/**
	 * Each call closes the previous instance, replaces client with a new one and stores the
	 * details for later reconnects.
	 */
	public boolean Connect(String ServerAddr,int ServerPort,String UserName,String UserPwd)
	{
		boolean bRet=false;		
		
		if (client!=null)
			DisConnect();
		client=sun.net.ftp.FtpClient.create();
		
		// The details are stored before connecting, so even a failed attempt sets what
		// ConnectTillSuc() retries with.
		strServerAddr=ServerAddr;
		iServerPort=ServerPort;
		strUserName=UserName;
		strUserPwd=UserPwd;
		
		try
		{
			client.connect(new InetSocketAddress(strServerAddr,iServerPort));
			client.login(strUserName, strUserPwd.toCharArray());
			
			System.out.print("connect succeed\n");
			bRet=true;
		}
		catch (IOException | FtpProtocolException ex)
		{
			ex.printStackTrace();		
			bRet=false;
		}
		
		return bRet;
	}
		
	/**
	 * Reuses the details of the latest Connect. Before any Connect it retries with an empty
	 * address and port 0.
	 */
	public boolean ConnectTillSuc()
	{
		return ConnectTillSuc(strServerAddr,iServerPort,strUserName,strUserPwd);
	}
	
	/**
	 * Retries every 3 seconds with no upper limit. An interrupt stops the retries: the thread
	 * keeps its interrupt flag and the result is false.
	 */
	public boolean ConnectTillSuc(String ServerAddr,int ServerPort,String UserName,String UserPwd)
	{
		boolean bRet=true;		
		
		while( !Connect(ServerAddr,ServerPort,UserName,UserPwd) )
		{
			try 
			{
				System.out.print("connect failed,retry...\n");
				Thread.sleep(3000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return false;
			}
		}
		
		return bRet;
	}
	
    /**
     * Demonstration run. The second connection replaces the first, because Connect closes the old
     * client. The loop uploads once and then waits two minutes before disconnecting.
     */
    public static void main(String[] args) throws IOException, InterruptedException
    {      
        FtpClient client=new FtpClient();
        
        client.Connect("203.0.113.10", 21, "ftp_user", "<password>");
        
        client.ConnectTillSuc("127.0.0.1", 21, "local_user", "<local-password>");
        
        int i=0;
        
        for (i=0;i<1;i++)
        {
        	client.PutFile("D:\\temp\\2010-02-01.txt","/2010-02-01.txt");
        	Thread.sleep(120000);
        }
        
        client.DisConnect();
    }

}
