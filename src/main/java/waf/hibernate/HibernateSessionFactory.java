/*
 * Holds Hibernate session factories and hands each thread its own open sessions. The default
 * factory is either built lazily from a configuration resource or built explicitly from a file;
 * named factories are registered with build(name, path). getSession() and getSession(name) open a
 * new session only when the thread's session is missing or closed, and closeSession() closes only
 * the default one. setConfigFile resets the default factory, so the next getSession() rebuilds it.
 */
package waf.hibernate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import waf.file.File;

/**
 * 配置管理类
 * 
 */
public class HibernateSessionFactory {

    /**
    * 定义配置文件所在的路径，
    * 需根据实际情况进行修改
    */
    private static String CONFIG_FILE_LOCATION = "/hibernate.cfg.xml";
    private static final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();
    private static Configuration configuration = new Configuration();

    private static SessionFactory sessionFactory;


    private static String configFile = CONFIG_FILE_LOCATION;
    
	/**
	 * Named factories are shared by all threads. Each thread opens its own named sessions, as it
	 * does its default one. closeSession() never closes the named sessions.
	 */
	private static Map<String,SessionFactory>  sessionFactoryMap =  Collections.synchronizedMap(new HashMap<String,SessionFactory>());
	private static final ThreadLocal<Map<String,Session>> sessionMap = ThreadLocal.withInitial(HashMap::new);
	
	private static boolean isLoadDefaultConf		= true;
	/**
	 * 是否加载默认的配置文件
	 * @return
	 */
	public static boolean isLoadDefaultConf() {
		return isLoadDefaultConf;
	}

	public static void setLoadDefaultConf(boolean isLoadDefaultConf) {
		HibernateSessionFactory.isLoadDefaultConf = isLoadDefaultConf;
	}

	private HibernateSessionFactory() {
    }

    public static void build( Class cls ){
    	
    	 String hibernateConfFile = waf.system.System.getRunPath(cls) + "hibernate.cfg.xml";
    	 // If the run-path file is missing, nothing is built and the default factory is left to
    	 // lazy building from configFile.
    	 if( File.exists(hibernateConfFile) ){
    		 System.out.println("hibernate conf file:"+hibernateConfFile);
    		 HibernateSessionFactory.build( new java.io.File(hibernateConfFile) );
    	 }
    	 
     }
    
    /**
     * 构建SessionFactory
     * @return
     */
    public static boolean  build( java.io.File file )
    {
    	boolean ret = false;
    	Configuration configuration = new Configuration();
    	try {
			configuration.configure(file);
			sessionFactory = configuration.buildSessionFactory();
			ret = true;
		} catch (Exception e) 
		{
			// If the given file fails, the classpath resource /hibernate.cfg.xml is tried on the
			// same Configuration object.
			try {
				configuration.configure(CONFIG_FILE_LOCATION);
				sessionFactory = configuration.buildSessionFactory();
				ret = true;
				
				
			} catch (Exception e2) 
			{
				ret = false;
			}
		}
    	// The default factory is also registered under the empty name, so getSession("") opens
    	// sessions from it.
    	sessionFactoryMap.put("",sessionFactory);
    	return ret;
    	
    }
    
    public static void build( String name,String configFilePath )
    {
    	Configuration configuration = new Configuration();
    	//使用配置文件指定数据库连接SessionFactory
    	try {
			configuration.configure(configFilePath);
		} catch (Exception e) {
			
			e.printStackTrace();
			// No factory is built from an empty configuration.
			return;
		}
		// Exceptions from the build are not caught here.
		SessionFactory sessionFactory = configuration.buildSessionFactory();
    	sessionFactoryMap.put(name,sessionFactory);
    }
    
    public static Session getSession( String name )
    {
    	// A named session is opened once per thread and then reused until it is closed.
    	Session session = sessionMap.get().get(name);
    	// A closed session is replaced by a new one from the same named factory.
    	if( session == null || !session.isOpen())
    	{
    		SessionFactory sessionFactory = sessionFactoryMap.get(name);
    		// With no factory under this name, the stored session (or null) is returned unchanged.
    		if( sessionFactory != null )
    		{
    			session = sessionFactory.openSession();
    			sessionMap.get().put(name, session);
    		}
    	}
    	
    	return session;
    }
    
    public static void init()
    {
    	
    }
    
    public static Session getSession() throws HibernateException {
        Session session = threadLocal.get();

        // When default loading is off, the thread's bound session is returned as it is, possibly
        // null, and no factory is built.
        if( isLoadDefaultConf )//仅在加载默认配置时获取会话
        {
        	if (session == null || !session.isOpen()) 
        	{
				if (sessionFactory == null) {
					// Built lazily from configFile; if that fails, sessionFactory stays null and
					// null is bound to the thread.
					rebuildSessionFactory();
				}
				session = (sessionFactory != null) ? sessionFactory.openSession()
						: null;
				threadLocal.set(session);
			}
		}
		
		return session;
    }

    public static void rebuildSessionFactory() {
        try {
            // Applies configure() to the static Configuration, which setConfigFile replaces before
            // the next rebuild.
            configuration.configure(configFile);
            sessionFactory = configuration.buildSessionFactory();
        } catch (Exception e) {
            System.err.println("%%%% Error Creating SessionFactory %%%%");
            e.printStackTrace();
        }
    }

    public static void closeSession() throws HibernateException {
        Session session = threadLocal.get();
        // The thread-local is cleared before closing, so the next getSession() opens a new session
        // even if close throws.
        threadLocal.set(null);

        if (session != null) {
            session.close();
        }
    }

    /**
     * May be null before the first getSession() or after setConfigFile.
     */
    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }


    public static void setConfigFile(String configFile) {
        HibernateSessionFactory.configFile = configFile;
        // Clearing the factory makes the next getSession() rebuild from the new file, in a new
        // configuration. Sessions already bound to threads stay open.
        sessionFactory = null;
        configuration = new Configuration();
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

}
