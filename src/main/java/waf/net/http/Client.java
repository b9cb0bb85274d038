/*
 * Wraps one Apache Commons HttpClient to send GET and POST requests with configurable headers, and
 * keeps the latest response's status, type, length, charset and encoding in fields. Every request
 * goes through commit, which first resets the per-response fields, then sets headers and executes
 * the method; for a 200 reply it also parses the headers and hands back the body stream. getByte,
 * getString and doPost read the whole body and then release the connection. openForGet instead
 * leaves the stream in the shared is field, so readBytes or readString can consume it later and
 * close can release it. strLastURL is updated after requests and becomes the Referer when no
 * explicit referer is set.
 */
package waf.net.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

import waf.convert.Converter;
import waf.io.DataInputStream;
import waf.io.EventNotify;
import waf.util.zip.GZip;

/*
Http Client发送请求和接收响应的步骤: 
1、创建 HttpClient 实例。 
2、创建某方法实例(GetMehtod或PostMethod)，如果是Get请求的话，还可以将查询参数已加到URI中。 
3、设置方法参数。 
4、调用第 1 步中创建好的实例的 execute 方法来执行第 2 步中创建好的 method 实例。 
5、读 response。 
6、释放连接。
*/
public class Client
{
	/**
	 * The single client used by every request; its connection manager and its cookie state outlive
	 * each call, so cookies from one response go out with later requests on this instance.
	 */
	private org.apache.commons.httpclient.HttpClient httpClient = new org.apache.commons.httpclient.HttpClient(); //通信中心

	/**
	 * The live connection-manager params, taken in the constructor, so the timeout setters change
	 * the configuration that later executions use.
	 */
	private HttpConnectionManagerParams clientConfig = null; //连接配置

	/**
	 * Body stream of the latest 200 response, or null. commit resets it before each request;
	 * openForGet leaves it open for the read methods.
	 */
	private InputStream is = null;      //服务器返回的内容
	/**
	 * Becomes the Referer in commit when referer is empty, and in post and doPost(byte[]); starts
	 * empty, so the first request sends an empty Referer.
	 */
	private String strLastURL = "";     //最后一次访问的URL
	/**
	 * Holds the last body read by doGet, getString, doPost or the readBytes methods; commit clears
	 * it before each request.
	 */
	private byte[] respBuffer = null;   //HTTP响应的缓冲区
	/**
	 * commit clears this with the other per-response fields.
	 */
	private String respCharset = "";    //HTTP响应的内容编码
	/**
	 * Stays -1 when executeMethod throws, because the code is read only after execution returns.
	 */
	private int respStatusCode = -1;    //HTTP 状态码，=200时表示正常
	/**
	 * On an exception, commit puts the exception type and message here instead of a status phrase.
	 */
	private String respStatusText = ""; //HTTP 状态码对应的文字
	
	private String respContentType = "";    //ContentType.
	/**
	 * Set only for a 200 response that carries a Content-Length header.
	 */
	private int    respContentLen = -1;    //ContentLength，= -1 表示未知
	/**
	 * Lower-cased value of the Content-Encoding header of the last 200 response.
	 */
	private String respContentEncoding = "";  //返回的网页编码
	/**
	 * commit clears this with the other per-response fields and sets it for a gzip response.
	 */
	private boolean respGzipEncoding = false;
	
	/**
	 * Kept in a field only by openForGet, so close can release that connection later; the other
	 * GET methods use a local of the same name instead.
	 */
	private GetMethod getMethod = null; //用于保持同一个request和Get同步调用用

	/**
	 * Sent as the User-Agent header on every request, even when empty.
	 */
	private String requestUserAgent = "";
	/**
	 * Sent as Content-Type only when it is non-empty.
	 */
	private String requestContentType = "";
	/**
	 * Sent as X-Forwarded-For only when it is non-empty.
	 */
	private String requestXForwardFor = "";
	/**
	 * Sent as the Accept header on every request, even when empty.
	 */
	private String requestAccept = "";
	/**
	 * When non-empty, commit sends this as the Referer instead of strLastURL.
	 */
	private String referer = "";        //referer
	
	private int so_Timeout = 0;         //读数据时超时
	
	

	public static void main(String[] args) throws IOException
	{
		// The requests below share one Client, so cookies and the last URL carry over from each
		// call to the next.
		Client client = new Client();

		Client httpClient = client;
		String page = "";

		// An explicit referer set here overrides the last-URL Referer in commit for every
		// following request.
		httpClient.setReferer("http://wap.cmvideo.cn/wl/hetiyanbao.jsp");
		httpClient.setRequestUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 8_0 like Mac OS X) AppleWebKit/600.1.3 (KHTML, like Gecko) Version/8.0 Mobile/12A4345d Safari/600.1.4");
		httpClient.setRequestContentType("application/x-www-form-urlencoded");
		page = httpClient.getString("http://wap.cmvideo.cn/toWap1.jsp?destUrl=%2Fwap%2Fmh%2Fp%2Fsy%2Fmmyl%2Findex.jsp");
		page = client.getString("http://wap.cmvideo.cn/wap/mh/p/sy/share/xqy/index.jsp?p=n10395727d2c603148067&ymbz=1&jjbz=1&topnid=10357140&xgnid=10357585&xhnid=10357581&djnid=10357582&rmnid=10357586&channelid=20041409001");

		client.setReferer("http://wap.cmvideo.cn/wl/hetiyanbao.jsp");
		client.setReferer("http://wap.cmvideo.cn/wap/mh/p/sy/share/xqy/index.jsp?p=n10395727d2c601835569&ymbz=1&jjbz=1&topnid=10357140&xgnid=10357585&xhnid=10357581&djnid=10357582&rmnid=10357586&channelid=20041409001");

		String wml = "http://wap.cmvideo.cn/toWap1.jsp?destUrl=%2Fwap%2Fmh%2Fp%2Fsy%2Fshare%2Fxqy%2Findex.jsp%3Fp%3Dn10395727d2c601835569%26ymbz%3D1%26jjbz%3D1%26topnid%3D10357140%26xgnid%3D10357585%26xhnid%3D10357581%26djnid%3D10357582%26rmnid%3D10357586%26channelid%3D20041409001";
		String xuancai = "http://wap.cmvideo.cn/toWap2.jsp?destUrl=%2Fwap%2Fmh%2Fp%2Fsy%2Fshare%2Fxqy%2Findex.jsp%3Fp%3Dn10395727d2c601835569%26ymbz%3D1%26jjbz%3D1%26topnid%3D10357140%26xgnid%3D10357585%26xhnid%3D10357581%26djnid%3D10357582%26rmnid%3D10357586%26channelid%3D20041409001";
		page = client.getString(xuancai);

		page = client.getString("http://wap.cmvideo.cn/wap/mh/p/sy/share/xqy/index.jsp?p=n10395727d2c601835569&ymbz=1&jjbz=1&topnid=10357140&xgnid=10357585&xhnid=10357581&djnid=10357582&rmnid=10357586&channelid=20041409001");
		page = client.getString("http://wap.cmvideo.cn/wap/mh/p/sy/share/xqy/index.jsp?p=n10395727d2c601835569&ymbz=1&jjbz=1&topnid=10357140&xgnid=10357585&xhnid=10357581&djnid=10357582&rmnid=10357586&channelid=20041409001");
		page = client.getString("http://wap.cmvideo.cn/wap/mh/p/sy/share/xqy/index.jsp?p=n10395727d2c601835569&ymbz=1&jjbz=1&topnid=10357140&xgnid=10357585&xhnid=10357581&djnid=10357582&rmnid=10357586&channelid=20041409001");

		System.out.println(page);
		
		int count = 0;
		client.getString("http://172.23.27.128:8080/waf.sln.sms.platformmanager/test.jsp");

		client.getString("http://172.23.27.128:8080/waf.sln.sms.platformmanager/test.jsp");

		String ret = "";
		ret = client.getString("http://www.apple.com.cn/retail/iphone4/");
		
		// The brackets form a character class, so after "<" one character from that set is
		// matched, then the shortest run up to src=, with group 1 capturing the value up to an
		// optional quote and ">".
		Pattern p =  Pattern.compile("<[script|a].+?src=\"?(.+?)\"?>");  
		Matcher m = p.matcher(ret); 
		while(m.find()) 
		{  
			String linkAddr = m.group(1);  
			
			//GET rid of attr  
			int pos = linkAddr.indexOf(" ");  
			// Cuts the captured value at its first space so any following attributes are dropped,
			// e.g. "a.js type=x" becomes "a.js"; a space at index 0 is not cut.
			if (pos > 0)  
				linkAddr = linkAddr.substring(0,pos);  
			
			//去掉单引号和双引号
			linkAddr = linkAddr.replace("'", "");
			linkAddr = linkAddr.replace("\"", "");
			
			//virtual path  
			if ( linkAddr.startsWith("/"))   
			{  
				linkAddr = "http://www.apple.com.cn" + linkAddr;  
			}  
			else if (!linkAddr.startsWith("http"))  
			{  
				linkAddr = "http://www.apple.com.cn/retail/" + linkAddr;  
			}  
			
			System.out.println(linkAddr);  
			// Each extracted link is fetched with the same client, so it replaces the last URL and
			// becomes the Referer fallback for the next fetch.
			ret = client.getString(linkAddr);  
		} 
		ret = client.getString("http://reserve.apple.com/WebObjects/ProductReservation.woa/wa/reserveProduct?lang=zh&country=CN&prelaunch=MC605CH_A");
		
		int done = 0;
		if(done == 0)
		{
			return;
		}
		
		//发送XML格式的请求
		String strData = "<soap:Envelope xmlns:soap=' http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd=' http://www.w3.org/2001/XMLSchema' xmlns:xsi=' http://www.w3.org/2001/XMLSchema-instance'><soap:Header><ns2:RequestSOAPHeader xmlns:ns2=' http://www.chinatelecom.com.cn/schema/ctcc/common/v2_1'><spId>SP_ID</spId><spPassword>SP_PASSWORD</spPassword><timeStamp>0250110247</timeStamp><productId>PRODUCT_ID</productId><SAN></SAN><transactionId></transactionId><transEnd>0</transEnd><linkId>02191058190100800585</linkId><OA>tel:+8613800000000</OA><FA></FA><multicastMessaging>false</multicastMessaging></ns2:RequestSOAPHeader></soap:Header><soap:Body xmlns:ns1=' http://www.chinatelecom.com.cn/schema/ctcc/sms/send/v2_1/local'><ns1:sendSms><ns1:senderName>1060000000</ns1:senderName><ns1:charging><amount>100.0</amount><code></code></ns1:charging><ns1:message>abc</ns1:message><ns1:receiptRequest><endpoint>tel:+8613800000000</endpoint><interfaceName>sendSms</interfaceName><correlator>200902191101324735962</correlator></ns1:receiptRequest></ns1:sendSms></soap:Body></soap:Envelope>";

		URL url = new URL("http://127.0.0.1:8080/ISAG/FreeMoReceiver"); 
		URLConnection conn = url.openConnection();
		conn.setUseCaches(false);
		conn.setDoInput(true); 
		conn.setDoOutput(true); 
		conn.setRequestProperty("Content-Length", Integer.toString(strData.length()));        
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

		conn.setRequestProperty("SOAPAction", "\"http://tempuri.org/getWeather\"");
		OutputStream os = conn.getOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(os, "utf-8");  
		
		osw.write(strData);  
		osw.flush();
		osw.close();
		InputStream is=conn.getInputStream();  
		
		URL url1 = new URL("http://127.0.0.1:8080/ISAG/FreeMoReceiver"); 
		HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("content-type", "text/html;charset="+"utf-8");
		connection.setRequestProperty("SOAPAction", "\"http://tempuri.org/FreeMoReceiver\"");
		connection.connect();
		PrintWriter out = new PrintWriter(connection.getOutputStream());
		out.print(strData);
		out.flush();
		out.close();
		int responsCode = connection.getResponseCode();
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String line;
		while((line=in.readLine())!=null)
		{
			System.out.println(line);
		}
		in.close();
		
		strData = new String(strData.getBytes(), "utf-8");
		NameValuePair[] data = { new NameValuePair("", strData)};
		
		byte[] resp = client.post("http://127.0.0.1:8080/ISAG/FreeMoReceiver", data);
		System.out.print(new String(resp) );
	}

	/**
	 * 增加移动互联网常用的请求头扩展设置
	 */
	public void enableWmlRequest()
	{
		// Both values are stored in fields; commit sends them as the Accept and Content-Type
		// headers on each later request.
		setRequestAccept("text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		setRequestContentType("text/vnd.wap.wml;charset=UTF-8");
	}
	
	
	
	
	/**
	 * @return Returns the requestXForwardFor.
	 */
	public String getRequestXForwardFor()
	{
		return requestXForwardFor;
	}

	/**
	 * @param xForwardFor
	 *            The requestXForwardFor to set.
	 */
	public void setRequestXForwardFor(String xForwardFor)
	{
		this.requestXForwardFor = xForwardFor;
	}

	public String getReferer()
	{
		return referer;
	}

	public void setReferer(String referer)
	{
		this.referer = referer;
	}

	public int getSo_Timeout()
	{
		return so_Timeout;
	}

	public void setSo_Timeout(int soTimeout)
	{
		so_Timeout = soTimeout;
	}

	public boolean isRespGzipEncoding()
	{
		return respGzipEncoding;
	}

	public void setRespGzipEncoding(boolean respGzipEncoding)
	{
		this.respGzipEncoding = respGzipEncoding;
	}

	public String getRespContentEncoding()
	{
		return respContentEncoding;
	}

	public void setRespContentEncoding(String respContentEncoding)
	{
		this.respContentEncoding = respContentEncoding;
	}

	public String getRequestUserAgent()
	{
		return this.requestUserAgent;
	}

	public void setRequestUserAgent(String requestUserAgent)
	{
		this.requestUserAgent = requestUserAgent;
	}

	public String getRequestContentType()
	{
		return requestContentType;
	}

	public void setRequestContentType(String requestContentType)
	{
		this.requestContentType = requestContentType;
	}

	public void setRequsetRange(int startByte, int endByte)
	{
	}

	public int getRespContentLen()
	{
		return respContentLen;
	}

	public void setRespContentLen(int respContentLen)
	{
		this.respContentLen = respContentLen;
	}

	public String getRespContentType()
	{
		return respContentType;
	}

	public void setRespContentType(String respContentType)
	{
		this.respContentType = respContentType;
	}

	/**
	 * @return Returns the respStatusCode.
	 */
	public int getRespStatusCode()
	{
		return respStatusCode;
	}

	/**
	 * @param respStatusCode
	 *            The respStatusCode to set.
	 */
	public void setRespStatusCode(int respStatusCode)
	{
		this.respStatusCode = respStatusCode;
	}

	/**
	 * @return Returns the respStatusText.
	 */
	public String getRespStatusText()
	{
		return respStatusText;
	}

	/**
	 * @param respStatusText
	 *            The respStatusText to set.
	 */
	public void setRespStatusText(String respStatusText)
	{
		this.respStatusText = respStatusText;
	}

	/**
	 * @return Returns the respBuffer.
	 */
	public byte[] getRespBuffer()
	{
		return respBuffer;
	}

	/**
	 * @param respBuffer
	 *            The respBuffer to set.
	 */
	public void setRespBuffer(byte[] respBuffer)
	{
		this.respBuffer = respBuffer;
	}

	/**
	 * @return Returns the respCharset.
	 */
	public String getRespCharset()
	{
		return respCharset;
	}

	/**
	 * @param respCharset
	 *            The respCharset to set.
	 */
	public void setRespCharset(String respCharset)
	{
		this.respCharset = respCharset;
	}

	/**
	 * 设置代理服务器地址和端口
	 */
	public void setProxy(String proxyHost, int proxyPort)
	{
		// Sets the proxy on the client's host configuration, so all later executions on this
		// instance go through it.
		httpClient.getHostConfiguration().setProxy(proxyHost, proxyPort);
	}

	/**
	 * 缺省连接参数
	 */
	public Client()
	{
		// Keeps a reference to the connection manager's params, so the timeout setters modify the
		// configuration used by every later request.
		clientConfig = httpClient.getHttpConnectionManager().getParams();

		// Selects the browser-compatible cookie policy for cookie parsing and matching on this
		// client.
		httpClient.getParams().setParameter("http.protocol.cookie-policy", "compatibility");
	}

	public void setConnectTimout(int timeout)
	{
		// Uses the same value, in milliseconds, for the connect timeout and the socket read
		// timeout.
		clientConfig.setConnectionTimeout(timeout);
		clientConfig.setSoTimeout(timeout);
	}

	public void setReadTimeout(int timeout)
	{
		clientConfig.setSoTimeout(timeout);
	}

	/**
	 * 执行Get方法到strURL，并返回响应流
	 */
	public InputStream getRespStream(String strURL)
	{
		// These are JVM-wide properties for the JDK's built-in URL handling, so setting them
		// affects every caller in the process.
		System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(10 * 1000));
		System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(10 * 1000));
		GetMethod getMethod = null;
		try
		{
			// The stream is returned unread and the connection stays open; the caller must consume
			// it, since only exceptions trigger abort here.
			getMethod = new GetMethod(strURL);
			is = this.commit(getMethod);
			strLastURL = strURL;
		}
		catch (Exception e)
		{
			if (getMethod != null)
			{
				getMethod.abort(); //强行释放连接
			}
		}

		return is;
	}

	/**
	 * 执行Get方法到strURL，并返回结果
	 */
	public byte[] doGet(String strURL)
	{
		//处理返回结果
		respBuffer = this.getByte(strURL);
		// respBuffer is set again here, after commit has cleared it, so it ends up holding the
		// body, or null when getByte failed.
		return respBuffer;
	}
	
	public long peekByte(String strURL)
	{
		// Delegates with mode 1 and limit 0, so the whole body is peeked and no progress notify is
		// given.
		return peekByte(strURL,null,1,0);
	}

	public long peekByte(String strURL,EventNotify notify)
	{
		return peekByte(strURL,notify,1,0);
	}

	public long peekByte(String strURL,EventNotify notify, int mode)
	{
		return peekByte(strURL,notify,mode,0);
	}

	/**
	 * 读取响应数据，limitBytes为0时读取全部
	 */
	public long peekByte(String strURL,EventNotify notify, int mode,long limitBytes)
	{
		// Stays 0 when commit returns no stream, such as for a non-200 status or a failed request.
		long ret=0;
		System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(10 * 1000));
		System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(10 * 1000));
		GetMethod getMethod = null;
		try
		{
			getMethod = new GetMethod(strURL);
			is = this.commit(getMethod);

			//获取page页面内容; respCharset为commit从Content-Type读出的编码, 没有时为空
			if (is != null)
			{
				DataInputStream dis = new DataInputStream(is);

				// A limit of 0 peeks the whole body; any other value peeks at most limitBytes
				// bytes, passing notify along in both cases.
				if (limitBytes == 0)
				{
					ret = dis.peekAll(notify);
				}
				else
				{
					ret = dis.peek(limitBytes,notify);
				}
			}
			// A body read only in part is cut off, a whole one released.
			if (limitBytes == 0)
			{
				// In Commons HttpClient, releaseConnection consumes whatever body is left so the
				// connection can be reused, while abort closes it at once without reading the
				// rest.
				getMethod.releaseConnection();
			}
			else
			{
				getMethod.abort();
			}
			strLastURL = strURL;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (getMethod != null)
			{
				getMethod.abort(); //强行释放连接
			}
		}

		return ret;
	}
	
	
	
	public byte[] getByte(String strURL)
	{
		System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(10 * 1000));
		System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(10 * 1000));
		// Stays null when commit yields no stream, so a caller sees null for non-200 responses and
		// for failures.
		byte[] b = null;

		GetMethod getMethod = null;
		try
		{
			getMethod = new GetMethod(strURL);
			is = this.commit(getMethod);

			//获取page页面内容; respCharset为commit从Content-Type读出的编码, 没有时为空
			if (is != null)
			{
				DataInputStream dis = new DataInputStream(is);
				// The body is read in full before releaseConnection, because releasing first would
				// close the stream that is being read.
				b = dis.readAll();
			}
			// The last URL is recorded even when the status was not 200.
			strLastURL = strURL;
			getMethod.releaseConnection(); //释放连接
		}
		catch (Exception e)
		{
			if (getMethod != null)
			{
				getMethod.abort(); //强行释放连接
			}
		}

		return b;
	}

	/**
	 * 执行Get方法到strURL，并返回结果
	 */
	public String getString(String strURL)
	{
		String strRet = "";
		// Null bytes give an empty string. An unsupported charset name decodes in the platform
		// default charset.
		byte[] byteRet = this.getByte(strURL);
		// The raw bytes are kept in respBuffer as well as being decoded.
		respBuffer = byteRet;

		//处理返回结果
		if (byteRet == null)
		{
			strRet = "";
		}
		else
		{
			// respCharset comes from commit's Content-Type parsing; e.g. "text/html;charset=UTF-8"
			// yields "UTF-8", which is then used to decode the bytes.
			if (respCharset != null && respCharset.length() > 0)
			{
				try
				{
					strRet = new String(byteRet, respCharset);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					strRet = new String(byteRet);
				}
			}
			else
			{
				System.out.println("no charset");
				strRet = new String(byteRet);
			}
		}
		return strRet;
	}

	/**
	 * 向strURL发送post请求，参数由map表示，并返回结果
	 */
	public byte[] doPost(String strURL, Map<String, String> map)
	{
		// Each map entry becomes one form pair, in key-set order; a null map throws at the loop.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for(String key: map.keySet())
		{
			String value = map.get(key);
			list.add(new NameValuePair(key, value));
		}
		NameValuePair[] pairs = new NameValuePair[list.size()];

		list.toArray(pairs);
		
		return this.doPost(strURL, pairs);
	}
	
	public byte[] doPost(String strURL, NameValuePair[] postData)
	{
		respBuffer = this.post(strURL, postData);
		return respBuffer;
	}

	public byte[] doPost(String strURL, byte[] bytes)
	{
		PostMethod postMethod = new PostMethod(strURL);
		// commit later replaces this header with the configured referer, or sets it to strLastURL
		// again, so it never differs from what commit sends.
		postMethod.setRequestHeader("Referer", this.strLastURL);
		// The bytes are sent as the raw request body, not form-encoded.
		postMethod.setRequestBody(new ByteArrayInputStream(bytes));
		return doPost(strURL, postMethod);
	}
	
	public byte[] doPost(String strURL, PostMethod postMethod)
	{
		byte[] b = null;
		// Sends the prepared method through commit, which adds the shared headers and records the
		// response fields.
		InputStream is = this.commit(postMethod);
		DataInputStream dis = new DataInputStream(is);
		// Read fully before releaseConnection for the same reason as in getByte; the last URL is
		// updated only after the read.
		b = dis.readAll();
		postMethod.releaseConnection(); //释放连接
		strLastURL = strURL;
		return b;
	}
	
	public byte[] post(String strURL, NameValuePair[] postData)
	{
		PostMethod postMethod = new PostMethod(strURL);
		postMethod.setRequestHeader("Referer", this.strLastURL);
		// Prepare a request object
		postMethod.setRequestBody(postData);
		return doPost(strURL, postMethod);
	}
	

	/**
	 * 执行请求，该请求可以是Get，也可以是Post
	 * 本操作一般对应一个request和response操作
	 */
	private InputStream commit(HttpMethod httpMethod)
	{
		// Clears per-response state first, so the getters never report a previous response's
		// status, type, length, charset or encoding.
		respBuffer = null;
		respCharset = "";
		respStatusCode = -1;
		respStatusText = "";
		respContentType = "";
		respContentLen = -1;
		respContentEncoding = "";
		respGzipEncoding = false;
		is = null;

		// Receives executeMethod's result; the 200 and redirect branches test it.
		int iStatus = 0;

		try
		{
			// setRequestHeader replaces any header of the same name, while addRequestHeader below
			// appends one more.
			httpMethod.setRequestHeader("Accept", this.getRequestAccept());
			httpMethod.setRequestHeader("User-Agent", this.getRequestUserAgent());
			if (this.getRequestContentType().length() > 0)
				httpMethod.setRequestHeader("Content-Type", this.getRequestContentType());
			httpMethod.addRequestHeader("Connection", "keep-alive");
			
			//转发的客户端IP
			if (this.getRequestXForwardFor().length() > 0)
				httpMethod.addRequestHeader("X-Forwarded-For", this.getRequestXForwardFor());
			
			// An explicit referer wins; otherwise the previous request's URL is used, which gives
			// an empty header on the first request.
			if(this.getReferer().length()>0)
			{
				httpMethod.setRequestHeader("Referer", this.getReferer());
			}
			else
			{
				httpMethod.setRequestHeader("Referer", this.strLastURL);
			}
			
			Header[] reqHeader = httpMethod.getRequestHeaders(); //看请求头
			
			reqHeader = httpMethod.getRequestHeaders("Cookie");
			int len1 = reqHeader.length;
			if(reqHeader!=null &&len1>0)
			{
				for(int i=0;i<len1;i++)
				{
				}
				
			}			

			
			// Execute the method.
			iStatus = httpClient.executeMethod(httpMethod);
			
			//获取状态码，错误信息
			respStatusCode = httpMethod.getStatusCode(); //得到返回的状态码
			respStatusText = httpMethod.getStatusText(); //statusLine.getStatusCode
			// Only a 200 reply fills in the stream and the header fields; other statuses leave the
			// stream null and only the status code and text set.
			if (iStatus == HttpStatus.SC_OK)
			{
				httpClient.getState().getCookies();
				httpMethod.getResponseHeader("Set-Cookie");

				is = httpMethod.getResponseBodyAsStream();
				String contentType = null;
				
			    if(httpMethod.getResponseHeader("Content-Type")!=null)
			    {
					contentType = httpMethod.getResponseHeader("Content-Type").getValue();
				    
					// Spaces are removed before the charset is looked up, so "text/html;
					// charset=gbk" is stored as "text/html;charset=gbk".
					contentType= contentType.replace(" ", "");
					setRespContentType(contentType);
				    
				    String charset = "";
				    charset = waf.lang.String.subStringToEnd(contentType,"charset=");
				  
				    // Keeps only the text before the first semicolon, so trailing parameters are
				    // dropped, e.g. "gbk;x=y" becomes "gbk".
				    String[] charsetParts = charset.split(";", 2);
				    charset=charsetParts[0];
				    
				    respCharset=charset;
										
				}
			    
				if(httpMethod.getResponseHeader("Content-Length")!=null)
				{
					String contentLength = httpMethod.getResponseHeader("Content-Length").getValue();
					// Lower-cases the value and strips any "contentlength" text and semicolons
					// before converting, e.g. " 1024;" becomes "1024", which becomes 1024; -1 is
					// the fallback passed to the conversion.
					contentLength=contentLength.toLowerCase();
					contentLength=contentLength.replace("contentlength", "");
					contentLength=contentLength.replace(";", "");
					contentLength =contentLength.trim();
					int len = Converter.str2Int(contentLength, -1);
					setRespContentLen(len);
				}
			    
			    
				if(httpMethod.getResponseHeader("Content-Encoding")!= null)
				{
					String contentEncoding = httpMethod.getResponseHeader("Content-Encoding").getValue();
					contentEncoding=contentEncoding.toLowerCase();
					setRespContentEncoding(contentEncoding);

					// Any value containing "gzip" sets the flag, e.g. "gzip" or "x-gzip".
					if(contentEncoding.indexOf("gzip")>=0)
					{
						setRespGzipEncoding(true);
					}
				}
				
				
				
			}
			
			else if (isRedirect(iStatus))
			{
				String strProxyHost = httpClient.getHostConfiguration().getProxyHost();
				if (strProxyHost != null )
				{
					strProxyHost.length();
				}
			}
		}

		catch (HttpException e)
		{
			// Each handler records the exception type and message in respStatusText; the stream
			// stays null, so callers see a null body.
			respStatusText = "HttpException:" + e.getMessage();
			e.printStackTrace();
		}

		catch (IOException e)
		{
			respStatusText = "IOException:" + e.getMessage();
			e.printStackTrace();
		}
		catch (Exception e)
		{
			respStatusText = "Exception:" + e.getMessage();
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 根据http的状态码，判断是否发生了重定向
	 */
	private boolean isRedirect(int iStatus)
	{
		boolean bRet = false;

		// Treats 302, 301, 303 and 307 as redirects; every other code returns false.
		if (iStatus == HttpStatus.SC_MOVED_TEMPORARILY ||
		    iStatus == HttpStatus.SC_MOVED_PERMANENTLY ||
		    iStatus == HttpStatus.SC_SEE_OTHER ||
		    iStatus == HttpStatus.SC_TEMPORARY_REDIRECT)
		{
			bRet = true;
		}

		return bRet;
	}

	/**
	 * 获取在发生重定向后新的url地址，如果没有url地址则返回空串
	 */
	static String getRedirectURL(HttpMethod httpMethod)
	{
		String strNewURL = "";

		// The absolute URL is built from the request's Host header and the response's Location
		// header.
		Header hostHeader = httpMethod.getRequestHeader("host");

		Header locationHeader = httpMethod.getResponseHeader("location");
		if (locationHeader != null)
		{
			String newPath = locationHeader.getValue();
			if (newPath.length() >= 1 && newPath.substring(0, 1).equals("/"))
			{
				newPath = newPath.substring(1, newPath.length());
			}
			if (newPath.length() >= 2 && newPath.substring(0, 2).equals("./"))
			{
				newPath = newPath.substring(2, newPath.length());
			}
			if (newPath != null && !newPath.equals(""))
			{
				strNewURL = "http://" + hostHeader.getValue() + "/" + newPath;
			}
			else
			{
				strNewURL = "http://" + hostHeader.getValue();
			}
		}

		// Stays empty when the response has no Location header.
		return strNewURL;
	}

	public String getLastURL()
	{
		return this.strLastURL;
	}

	/**
	 * 打开一个页面，用于翻页的用途
	 */
	public void openForGet(String strURL)
	{
		// The method is held in the field so close can release it; the stream is left open in is
		// for readBytes and readString, and the caller must call close when done.
		getMethod = null;
		is = null;
		try
		{
			getMethod = new GetMethod(strURL);
			// Lets the method follow redirects itself, so the final page's body ends up in the
			// stream.
			getMethod.setFollowRedirects(true);
			is = this.commit(getMethod);
			// Any exception is ignored here; commit has already reset is to null before executing.
			strLastURL = strURL;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 读取输入流
	 * @how_to_do 尽量读取数据
	 */
	public byte[] readBytes()
	{
		byte[] b = null;
		// Returns null without reading when no stream is open, such as after a non-200 response.
		if (is != null)
		{
			DataInputStream dis = new DataInputStream(is);
			b = dis.readAll();
			if (b != null)
			{
				// respBuffer is replaced only when something was read, so a null read keeps its
				// previous value.
				setRespBuffer(b);
			}
		}

		return b;
	}

	

	/**
	 * 读取输入流
	 * @how_to_do 尽量读取数据
	 */
	public byte[] readBytes(int maxLen)
	{
		byte[] ret = null;
		if (is != null)
		{
			DataInputStream dis = new DataInputStream(is);
			try
			{
				// Allocates a buffer of maxLen bytes, then copies only the first readedLen bytes
				// into an array of exact size.
				byte[] b = new byte[maxLen];
				int readedLen = dis.readFully(b, maxLen);
				ret = new byte[readedLen];
				System.arraycopy(b, 0, ret, 0, readedLen);
				b = null;
				if (ret != null)
				{
					setRespBuffer(ret);
				}
			}
			catch (IOException e)
			{
			}
		}

		return ret;
	}

	public String readGZipString()
	{
		String ret = "";
		// readBytes leaves the still-compressed bytes in respBuffer.
		byte[] b = this.readBytes();
		if (b != null)
		{
			if (respCharset != null && respCharset.length() > 0)
			{
				// Once a charset is known, decompressed text is decoded in it. With no
				// charset, it is decoded as GBK, the fallback of readString.
				ret = GZip.uncompress(b, respCharset);
				// A null result from uncompress is turned into an empty string, so callers always
				// get a non-null string.
				if (ret == null)
				{
					ret = "";
				}
			}
			else
			{
				System.out.println("no charset");
				ret = GZip.uncompress(b, "GBK");
				if (ret == null)
				{
					ret = "";
				}
			}
		}
		return ret;
	}

	public String readString()
	{
		String ret = "";
		byte[] b = this.readBytes();
		if (b != null)
		{
			// Without a known charset, the bytes are decoded once in the platform default only to
			// search for charset names; with a charset, ret stays empty, the search finds nothing
			// and respCharset is kept.
			if (respCharset == null || respCharset.length() == 0)
			{
				ret = new String(b);
			}

			// Checks "utf-8", then "gb2312", then "gbk", case-insensitively; a match at index 0
			// does not count. E.g. a body "<meta charset=UTF-8>" sets respCharset to "utf-8", and
			// the bytes are decoded again with it.
			if (ret.toLowerCase().indexOf("utf-8") > 0)
			{
				// The guessed charset stays in respCharset for later reads until the next commit
				// resets it.
				respCharset = "utf-8";
			}
			else if (ret.toLowerCase().indexOf("gb2312") > 0)
			{
				respCharset = "gb2312";
			}
			else if (ret.toLowerCase().indexOf("gbk") > 0)
			{
				respCharset = "gbk";
			}
			if (respCharset != null && respCharset.length() > 0)
			{
				ret = Converter.bytes2String(b, respCharset);
			}
			else
			{
				System.out.println("no charset");
				// When no charset is found, the bytes are decoded as "gbk".
				ret = Converter.bytes2String(b, "gbk");
			}
		}
		return ret;
	}

	/**
	 * 读取处理内容,返回字符串
	 */
	public String readString(int limitLen)
	{
		String ret = "";
		// Only the first limitLen bytes are read, so the charset search sees just that prefix.
		byte[] b = this.readBytes(limitLen);

		if (b != null)
		{
			if (respCharset == null || respCharset.length() == 0)
			{
				ret = new String(b);
			}

			if (ret.toLowerCase().indexOf("utf-8") > 0)
			{
				respCharset = "utf-8";
			}
			else if (ret.toLowerCase().indexOf("gb2312") > 0)
			{
				respCharset = "gb2312";
			}
			else if (ret.toLowerCase().indexOf("gbk") > 0)
			{
				respCharset = "gbk";
			}
			if (respCharset != null && respCharset.length() > 0)
			{
				ret = Converter.bytes2String(b, respCharset);
			}
			else
			{
				// Falls back to "gbk" and prints the last URL so the page lacking a charset can be
				// traced.
				ret = Converter.bytes2String(b, "gbk");
				System.out.println("no charset" + this.getLastURL());
			}

		}
		return ret;
	}

	public void close()
	{
		try
		{
			// getMethod is set only by openForGet, so this does nothing unless openForGet has run
			// since the last close.
			if (getMethod != null)
			{
				getMethod.releaseConnection(); //释放连接
				getMethod = null;
				// A zero idle time closes every connection that is currently idle in the manager,
				// not only the one just released.
				httpClient.getHttpConnectionManager().closeIdleConnections(0); //关闭空闲连接
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getStrLastURL()
	{
		return strLastURL;
	}

	public void setStrLastURL(String strLastURL)
	{
		// Changes the Referer fallback that commit and post use on the next request.
		this.strLastURL = strLastURL;
	}

	/**
	 * @return Returns the requestAccept.
	 */
	public String getRequestAccept()
	{
		return requestAccept;
	}

	/**
	 * @param requestAccept The requestAccept to set.
	 */
	public void setRequestAccept(String requestAccept)
	{
		this.requestAccept = requestAccept;
	}
}
