/*
 * Wraps Hibernate sessions from HibernateSessionFactory with helpers to query, save, flush, evict
 * and clear. Most operations come in three overloads: with no session argument they use the
 * thread's default session, a String picks a named session through getSession(name), and a Session
 * argument does the actual work. PO methods return entities still attached to their session, while
 * VO methods evict them afterwards so later edits are not flushed. The query and update helpers
 * print exceptions and return an empty list, null or -1. The save, delete and find helpers log
 * runtime exceptions and rethrow them.
 */
package waf.hibernate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;

import waf.datatype.DateTime;

/**
 *DAO父类
 * 主要处理主键和状态
 */
public class BaseHibernateDAO implements IBaseHibernateDAO {
	private static final Log log = LogFactory.getLog(BaseHibernateDAO.class);

	/**
	 * 打开会话
	 */
	public boolean openSession() {
		// True when the factory hands back a session for this thread; getSession() yields null,
		// for example, when no default factory can be built.
		return HibernateSessionFactory.getSession() != null;
	}
	/**
	 * 
	 * @param name sessionFactory名字
	 * @return session
	 */
	public Session getSession(String name){
		// Null when no factory was registered under this name; build(File) registers the default
		// factory under the empty name.
		return	HibernateSessionFactory.getSession( name );
	}
	@Override
	public Session getSession() {
		Session session = HibernateSessionFactory.getSession();
		return session;
	}

	public void closeSession() {
		HibernateSessionFactory.closeSession();
	}

	/**
	 * 数据库是否连接正常
	 */
	public boolean isConnected() {
		// A trivial native probe; executeSQLQuery returns null when it catches an exception, so
		// any failure reads as disconnected.
		return executeSQLQuery("select 1") != null;
	}

	/**
	 * 重新连接
	 * @return 是否连接成功
	 */
	public boolean reconnect() {
		// Closing first drops the thread's default session, so openSession() binds a fresh one;
		// the result comes from a new probe, not from openSession().
		closeSession();
		openSession();
		return isConnected();
	}

	/**
	 * 保持数据库链接
	 * @return 是否能保持连接
	 */
	public boolean keepConn() {
		boolean ret = true;
		// Reconnects only after a failed probe, so the result is true when either the first probe
		// or the probe after reconnecting succeeds.
		if (!isConnected()) {
			ret = reconnect();
		}
		return ret;
	}

	public String safeField(String field){
		// Replaces every ASCII apostrophe with the quotation mark ‘, so it‘s comes back for it's
		// and no ' is left in the value.
		return field.replace("'", "‘");
	}

///////////// select ////////////////
	public List findPO(String hql) {
		return findPO(hql, this.getSession());
	}
	public List findPO(String hql, String sessinName) {
		return findPO(hql, this.getSession(sessinName));
	}
	public List findPO(String hql, Session session) {
		Query q = null;
		List list = null;
		try {
			q = session.createQuery(hql);
			// Every listing query is marked cacheable; the query cache only takes effect when the
			// Hibernate configuration enables it.
			openQueryCache(q);
			list = q.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed query also ends here with an empty list, so callers cannot tell an error from
		// no rows.
		if (list == null) {
			list = new ArrayList();
		}
		return list;
	}
	public List findVO(String hql){
		List list = findPO(hql);
		// findPO loaded the rows through the same default session, so evicting them here detaches
		// each one and later changes are not flushed.
		clear(list);
		return list;
	}
	public List findPagedPO(String hql, int currPage, int pageSize, Session session) {
		Query q = null;
		List list = null;

		if (session != null) {
			try {
				q = session.createQuery(hql);
				// Pages start at 1: currPage 3 with pageSize 20 skips 40 rows and returns at most
				// 20.
				q.setFirstResult((currPage - 1) * pageSize);
				q.setMaxResults(pageSize);
				openQueryCache(q);
				list = q.list();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (list == null) {
			list = new ArrayList();
		}
		return list;
	}
	public List findPagedPO(String hql, int currPage, int pageSize, String sessinName) {
		return findPagedPO(hql, currPage, pageSize, this.getSession(sessinName));
	}
	public List findPagedPO(String hql, int currPage, int pageSize) {
		return findPagedPO(hql, currPage, pageSize, this.getSession());
	}
	public void openQueryCache(Query q) {
		q.setCacheable(true);
	}
	public List findPagedVO(String hql, int currPage, int pageSize){
		return findPagedVO(hql, currPage, pageSize, this.getSession());
	}
	public List findPagedVO(String hql, int currPage, int pageSize, String sessionName){
		return findPagedVO(hql, currPage, pageSize, this.getSession(sessionName));
	}
	public List findPagedVO(String hql, int currPage, int pageSize, Session session) {
		List list = findPagedPO(hql, currPage, pageSize, session);
		// With a null session the list is empty, so clear never touches the session.
		clear(list, session);
		return list;
	}
	/**
	 * 深度克隆
	 * @param src 源
	 * @return 克隆
	 */
	public Object deepClone(Object src) {
		// Copies by Java serialization, so src and everything it references must be Serializable;
		// otherwise the IOException is printed and null is returned.
		if(src==null) return null;
		Object o = null;
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream	 oos = new ObjectOutputStream(baos); 
			oos.writeObject(src); 
			oos.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			o = ois.readObject();
			ois.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
		return o;
	}
	public Object findOnePO(String hql, String sessionName) {
		return findOnePO(hql, this.getSession(sessionName));
	}
	public Object findOnePO(String hql) {
		return findOnePO(hql, this.getSession());
	}
	public Object findOnePO(String hql, Session session) {
		Object o = null;
		// Fetches page 1 of size 1, so at most one row comes back; the result is null when there
		// are no rows or the query failed.
		List list = findPagedPO(hql, 1, 1, session);
		if (list != null && list.size() > 0)
			o = list.get(0);
		return o;
	}
	/**
	 * 执行SQL，返回SQL执行结果，出错时返回null
	 * 
	 * @param sql
	 *            sql语句
	 * @return List
	 */
	public List executeSQLQuery(String sql) {
		Query q = null;
		List list = null;
		try {
			// Always uses the default session. A single-column native select yields the values
			// themselves per row and a wider one yields Object[] rows, which the timestamp helpers
			// below depend on.
			q = this.getSession().createSQLQuery(sql);
			list = q.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 执行SQL将记录添加到数据库中
	 * 
	 * @param sql
	 *            sql语句为更新、插入、删除的SQL语句
	 * @return 执行SQL记录数
	 */
	public int executeUpdateSQL(String sql, Session session) {

		// -1 marks a statement that threw; otherwise the result is the affected-row count from
		// executeUpdate.
		int ret = -1;

		try {
			Query q = session.createSQLQuery(sql);
			ret = q.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	public int executeUpdateSQL(String sql) {
		return executeUpdateSQL(sql, this.getSession());
	}
	public int executeUpdateSQL(String sql,String sessionName){
		return executeUpdateSQL(sql, this.getSession(sessionName));
	}
	/**
	 * 执行HQl将记录修改到数据库中
	 * 
	 * @param hql
	 *            hql语句为更新、插入、删除的hql语句
	 * @return 执行hql记录数
	 */
	public int executeUpdateHQL(String hql) {
		int ret = -1;
		try {
			// This HQL variant has no session overloads and always runs on the thread's default
			// session.
			Query q = this.getSession().createQuery(hql);
			ret = q.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * @param hql
	 * @return
	 */
	public Object findOneVO(String hql) {
		return findOneVO(hql, this.getSession());
	}
	/**
	 * @param hql
	 * @param session
	 * @return
	 */
	public Object findOneVO(String hql, Session session) {
		Object model = findOnePO(hql, session);
		if (model != null) {
			// Only the single returned object is detached; other entities in the session stay
			// attached.
			session.evict(model);
		}
		return model;
	}
	/**
	 * @param hql
	 * @param sessionName
	 * @return
	 */
	public Object findOneVO(String hql, String sessionName) {
		return findOneVO(hql, this.getSession(sessionName));
	}
	/**
	 * 获取当前时间戳
	 * @return
	 *      Timestamp
	 */
	public Timestamp getDateTimeFromDB() {
		String sql = "SELECT CURRENT_TIMESTAMP()";
		List list = executeSQLQuery(sql);
		// The query selects one column, so each row is the value itself and the first row can be
		// cast straight to Date.
		java.util.Date date = (java.util.Date) list.get(0);
		Timestamp ret = new Timestamp(date.getTime());
		return ret;
	}
	/**
	 * 获取当前SQLSERVER时间戳
	 * @return
	 *      Timestamp
	 */
	public Timestamp getDateTimeFromSQLSERVER() {
		String sql = "SELECT getdate()";
		List list = executeSQLQuery(sql);
		java.util.Date date = (java.util.Date) list.get(0);
		Timestamp ret = new Timestamp(date.getTime());
		return ret;
	}

	/**
	 * 测试用主函数
	 * 
	 * @param agrs
	 */
	public static void main(String[] agrs) {
		// Ad-hoc check that parses and prints a fixed string and calls getDateTimeFromString; the
		// DAO does not use it.
		String dates = "2006-2-6";

		java.text.DateFormat df2 = new java.text.SimpleDateFormat("yyyy-MM-dd");

		try {
			java.util.Date d2 = df2.parse(dates);
			System.out.println(df2.format(d2));
		} catch (java.text.ParseException e) {
		}
		getDateTimeFromString("2012-12-1 14:15:00");
		int m = 0;
	}
	/**
	 * 将字符串转为时间戳
	 * @param datetime
	 * @return
	 */
	public static Timestamp getDateTimeFromString(String datetime) {
		// Parsing is left to waf.datatype.DateTime; the Timestamp keeps only the millisecond value
		// of its Date.
		DateTime dt = new DateTime(datetime);
		Timestamp ret = new Timestamp(dt.getDate().getTime());
		return ret;
	}


	/////////////////////// save ///////////////////
	/**
	 * save 添加一个瞬时实例
	 * @param transientInstance the instance to be saved
	 */
	public void save(Object transientInstance, org.hibernate.Session session) {
		// The row may not reach the database until the session is flushed; saveAndFlush forces
		// that at once.
		log.debug("saving  instance " + transientInstance.getClass());
		try {
			session.save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			// The exception is rethrown after logging, so callers still see the failure.
			throw re;
		}
	}
	public void save(Object transientInstance) {
		save(transientInstance, this.getSession());
	}
	public void save(Object transientInstance, String sessionName) {
		save(transientInstance, this.getSession(sessionName));
	}
	public void saveAndFlush(Object transientInstance, org.hibernate.Session session) {
		log.debug("saving  instance " + transientInstance.getClass());
		try {
			session.save(transientInstance);
			session.flush();
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}
	public void saveAndFlushAndEvict(Object transientInstance){
		// The flush runs while the object is still attached, so its row is written; after the
		// evict, later edits to it are not flushed.
		saveAndFlush(transientInstance, getSession());
		evict(transientInstance);
	}
	public void saveAndFlush(Object transientInstance){
		saveAndFlush(transientInstance, getSession());
	}
	public void saveAndFlush(Object transientInstance, String sessionName){
		saveAndFlush(transientInstance, getSession(sessionName));
	}

	/**
	 * 添加或者更新一个对象
	 * @param vo 值对象
	 */
	public void saveOrUpdate(Object vo) {
		saveOrUpdate(vo, this.getSession());
	}
	/**
	 * 添加或者更新一个对象
	 * @param vo 值对象
	 * @param sessionName session名称
	 */
	public void saveOrUpdate(Object vo, String sessionName) {
		saveOrUpdate(vo, this.getSession(sessionName));
	}
	/**
	 * 添加或者更新一个对象
	 * @param vo 值对象
	 * @param session session
	 */
	public void saveOrUpdate(java.lang.Object vo, Session session) {
		// Hibernate decides between insert and update from the object's identifier.
		session.saveOrUpdate(vo);
	}
	/**
	 * 更新脱管状态的对象
	 * @param detached 脱管对象
	 */
	public void updateDO(java.lang.Object detached) {
		// Reattaches a detached object to the default session, so its state is written as an
		// update at the next flush.
		this.getSession().update(detached);
	}
	/**
	 * 刷新所有持久对象的状态 
	 */
	public void flushPO() {
		this.getSession().flush();
	}
	public void flush(){
		flush(getSession());
	}
	public void flushAndEvict(Object model){
		flush(getSession());
		evict(model);
	}
	/**
	 * 刷新所有持久对象的状态
	 * @param sessionName session名称
	 */
	public void flush(String sessionName){
		flush(this.getSession(sessionName));	
	}

	/**
	 * 刷新所有持久对象的状态
	 * @param session
	 */
	public void flush(Session session){
		session.flush();
	}

	/**
	 * 刷新并清除会话状态
	 */
	public void flushAndClear() {
		// Flushing before clear matters: clear discards pending changes, so reversing the order
		// would lose unflushed updates.
		getSession().flush();
		getSession().clear();
	}
	public void flushAndClear(Session session) {
		session.flush();
		session.clear();
	}
	public void flushAndClear(String sessionName) {
		Session session = this.getSession(sessionName);
		flushAndClear(session);
	}

	public void evict(java.lang.Object o){
		evict(o,this.getSession());
	}
	public void evict(java.lang.Object o,Session session){
		session.evict(o);
	}
	public void evict(java.lang.Object o,String sessionName){
		evict(o,this.getSession(sessionName));
	}
	public boolean contain(java.lang.Object o,Session session){
		return session.contains(o);
	}
	public boolean contain(java.lang.Object o,String sessionName){
		return contain(o,this.getSession(sessionName));
	}
	public void contain(java.lang.Object o){
		contain(o, this.getSession());
	}
	public void clear(java.util.List list,Session session){
		// Evicts only the listed objects and leaves the session's other entities attached, unlike
		// clearSession, which detaches everything.
		java.util.Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			session.evict(o);
		}
	}
	public void clear(java.util.List list){
		clear(list,this.getSession());
	}
	public void clear(java.util.List list,String sessionName){
		clear(list,this.getSession(sessionName));
	}
	/**
	 * 清除Session中所有的值对象
	 * @param session
	 */
	public void clearSession(Session session) {
		session.clear();
	}
	/**
	 * 清除当前Session中所有的值对象
	 */
	public void clearSession() {
		clearSession(this.getSession());
	}

	/**
	 * 清除当前SessionName名称Session中所有的值对象
	 * @param sessionName  session名称
	 */
	public void clearSession(String sessionName) {
		clearSession(this.getSession(sessionName));
	}

	/**
	 * 清除Session中所有的值对象
	 * @param session
	 */
	public void clear(Session session) {
		// Same effect as clearSession(session); the clear overloads below mirror the clearSession
		// ones.
		clearSession(session);
	}
	/**
	 * 清除当前Session中所有的值对象
	 */
	public void clear() {
		clearSession();
	}

	/**
	 * 清除当前SessionName名称Session中所有的值对象
	 * @param sessionName  session名称
	 */
	public void clear(String sessionName) {
		clearSession(sessionName);
	}

	/**
	 * 用于删除值对象
	 * @param po 要删除的对象
	 */
	public void deleteAndFlush(Object po) {
		// po.toString() runs before the delete, so po must not be null. The delete is flushed on
		// the default session before the method returns.
		log.debug("deleting instance" + po.toString());
		try {
			this.getSession().delete(po);
			this.getSession().flush();
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}
	/**
	 * 根据属性获取一组数据实例
	 * @param modelClass 类类型
	 * @param propertyName 属性名称
	 * @param value 属性值
	 * @param limits limits个
	 * @return 值对象List
	 */
	public List findByProperty(Class modelClass, String propertyName, Object value, int limits) {

		log.debug("finding Mo instance with property: " + propertyName + ", value: " + value);
		try {
			// For a class a.b.Order and property status, the query becomes "from Order as model
			// where model.status= ?", with value bound to the single positional parameter.
			String modelName = getModelName(modelClass);
			String queryString = "from " + modelName + " as model where model." + propertyName + "= ?";
			Query queryObject = this.getSession().createQuery(queryString);
			// At most limits rows are returned.
			queryObject.setMaxResults(limits);
			queryObject.setParameter(0, value);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}
	/**
	 * 获取类类型名称（实体类类型名称）
	 * @param modelClass 实体类类型
	 * @return 类类型名称
	 */
	public  static String getModelName(Class modelClass) {
		String modelName = modelClass.getName();
		// The > 0 check skips the cut for a name with no package. For example, a.b.Order becomes
		// Order, and a nested class keeps its $ part, as in Outer$Inner.
		if (modelName.lastIndexOf(".") > 0) {
			modelName = modelName.substring(modelName.lastIndexOf(".") + 1, modelName.length());
		}
		return modelName;
	}
	/**
	 * 获取所有实例
	 * @param className
	 * @param sessionName
	 * @return 值对象List
	 */
	public List findAll(String className, String sessionName) {
		log.debug("finding all Resume instances");
		try {
			// className is used as the HQL entity name, so it must match a mapped entity.
			String queryString = "from " + className;
			Query queryObject = this.getSession(sessionName).createQuery(queryString);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}
	/**
	 * 根据Id获取实例
	 * @param id
	 * @param className
	 * @param <T>
	 * @return
	 */
	public <T> T findById(java.lang.Long id,String className) {
		return findById(id, className, this.getSession());
	}
	/**
	 * 根据Id获取实例
	 * @param id
	 * @param className
	 * @param sessionName
	 * @param <T>
	 * @return
	 */
	public <T> T findById(java.lang.Long id,String className, String sessionName) {
		return findById(id, className, this.getSession(sessionName));
	}
	/**
	 * 根据Id获取实例
	 * @param id
	 * @param className
	 * @param session
	 * @param <T>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> T findById(java.lang.Long id,String className,Session session) {
		log.debug("getting Resume instance with id: " + id);
		try {
			// get returns null when no row has this id. The unchecked cast is only checked where
			// the caller assigns the result, so a wrong T fails there with ClassCastException.
			T instance = (T)session.get(className, id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
	/**
	 * 根据Id获取实例
	 * @param id
	 * @param className
	 * @param <T>
	 * @return
	 */
	public <T> T findById(java.io.Serializable id,String className) {
		// Long and Integer ids are matched by their own, more specific overloads; other
		// Serializable ids come here.
		return findById(id,className,this.getSession());
	}
	/**
	 * 根据Id获取实例
	 * @param id
	 * @param className
	 * @param sessionName
	 * @param <T>
	 * @return
	 */
	public <T> T findById(java.io.Serializable id,String className,String sessionName) {
		return findById(id,className,this.getSession(sessionName));
	}
	/**
	 * 根据Id获取实例
	 * @param id
	 * @param className
	 * @param session
	 * @param <T>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> T findById(java.io.Serializable id,String className,Session session) {
		log.debug("getting Resume instance with id: " + id);
		try {
			T instance = (T)session.get(className, id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
	/**
	 * 根据Id获取实例
	 * @param id
	 * @param className
	 * @param <T>
	 * @return
	 */
	public <T> T findById(java.lang.Integer id,String className) {
		return findById(id, className, this.getSession());
	}
	/**
	 * 根据Id获取实例
	 * @param id
	 * @param className
	 * @param sessionName
	 * @param <T>
	 * @return
	 */
	public <T>T findById(java.lang.Integer id,String className, String sessionName) {
		return findById(id, className, this.getSession(sessionName));
	}
	/**
	 * 根据Id获取实例
	 * @param id
	 * @param className
	 * @param session
	 * @param <T>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> T findById(java.lang.Integer id,String className,Session session) {
		log.debug("getting Resume instance with id: " + id);
		try {
			T instance = (T)session.get(className, id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
	/**
	 * 得到Vo队列中的第一个Vo
	 * @param list 队列
	 * @return Object Vo
	 */
	public  static Object getOneFromList(List list){
		Object obj = null;
		// Null for a null or empty list, otherwise the first element.
		if(list!=null&&list.size()>0)		obj = list.get(0);
		return obj;
	}
}
