/*
 * Contract for getting the current Hibernate session; BaseHibernateDAO implements it.
 */
package waf.hibernate;

import org.hibernate.Session;

/**
 * 数据库、session操作接口
 */
public interface IBaseHibernateDAO {
    Session getSession();
}
