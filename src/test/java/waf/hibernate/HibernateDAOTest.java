/*
 * Drives BaseHibernateDAO against the Item entity through two session factories. One is the
 * default factory built from hibernate.cfg.xml, and the other is registered as "named" from the
 * same file and reached through the DAO's overloads that take that name. Before each test the
 * table is emptied and refilled with rows a to e, each with its letter's position as amount, and
 * the session is cleared. The tests cover attached (PO) and detached (VO) finds, paging, HQL and
 * SQL updates, per-thread named sessions, connection keeping, and the values returned on errors.
 */
package waf.hibernate;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class HibernateDAOTest {
	static BaseHibernateDAO dao = new BaseHibernateDAO();

	@BeforeClass
	public static void build() throws Exception {
		assertTrue(HibernateSessionFactory.build(new File(HibernateDAOTest.class.getResource("/hibernate.cfg.xml").toURI())));
		HibernateSessionFactory.build("named", "/hibernate.cfg.xml");
	}

	/**
	 * Hibernate 5.2 runs update and delete queries only inside a transaction, which the caller opens.
	 */
	static int inTransaction(Session session, java.util.function.IntSupplier work) {
		// Commits after the work returns and passes the work's count through unchanged, including
		// -1 when the statement fails.
		Transaction tx = session.beginTransaction();
		int count = work.getAsInt();
		tx.commit();
		return count;
	}

	@Before
	public void fill() {
		inTransaction(dao.getSession(), () -> dao.executeUpdateSQL("delete from Item"));
		for (String name : new String[] { "a", "b", "c", "d", "e" }) {
			// amount is the letter's position in the alphabet, so 'a' gives 1 and 'e' gives 5.
			dao.saveAndFlush(new Item(name, name.charAt(0) - 'a' + 1));
		}
		// Clearing detaches the objects saved here, so the finds in each test load rows from the
		// database.
		dao.clear();
	}

	@Test
	public void findsSavedEntities() {
		assertEquals(5, dao.findPO("from Item").size());
		// With page number and page size both 2, rows ordered by name skip a and b, so the page
		// holds c and d.
		List<Item> page2 = dao.findPagedPO("from Item order by name", 2, 2);
		assertEquals("c", page2.get(0).name);
		assertEquals("d", page2.get(1).name);
		Item e = (Item) dao.findOnePO("from Item where name='e'");
		assertEquals(5, e.amount);
		assertEquals(e.id, ((Item) dao.findByProperty(Item.class, "amount", 5, 10).get(0)).id);
		Item byId = dao.findById(e.id, Item.class.getName());
		// findById returns the very instance findOnePO loaded, because both run in the same
		// session.
		assertSame(e, byId);

		// findVO returns objects the session does not hold, and deepClone copies one into a
		// distinct instance with the same values.
		List<Item> detached = dao.findVO("from Item where name='a'");
		assertFalse(dao.getSession().contains(detached.get(0)));
		Item copy = (Item) dao.deepClone(detached.get(0));
		assertEquals("a", copy.name);
		assertNotSame(detached.get(0), copy);

		assertEquals(5, dao.findAll("Item", "named").size());
		assertEquals(1, dao.findPO("from Item where name='b'", "named").size());
		Item named = dao.findById(e.id, Item.class.getName(), "named");
		assertEquals("e", named.name);
	}

	@Test
	public void updatesAndDeletes() {
		List<Item> items = dao.findVO("from Item where name='b'");
		Item b = items.get(0);
		b.amount = 20;
		dao.updateDO(b);
		dao.flush();
		// Flushing sends the change to the detached b to the database before the raw SQL query
		// reads it back.
		assertEquals(20, ((Number) dao.executeSQLQuery("select amount from Item where name='b'").get(0)).intValue());

		// The counts chain: c and d go to 0, then the three rows still non-zero (a at 1, b at 20,
		// e at 5) become 7, then the named session deletes e.
		assertEquals(2, inTransaction(dao.getSession(), () -> dao.executeUpdateSQL("update Item set amount=0 where name in ('c','d')")));
		assertEquals(3, inTransaction(dao.getSession(), () -> dao.executeUpdateHQL("update Item set amount=7 where amount<>0")));
		assertEquals(1, inTransaction(dao.getSession("named"), () -> dao.executeUpdateSQL("delete from Item where name='e'", "named")));

		dao.clear();
		Item a = (Item) dao.findOnePO("from Item where name='a'");
		// With e already deleted, removing a leaves b, c and d.
		dao.deleteAndFlush(a);
		assertEquals(3, dao.findPO("from Item").size());
	}

	@Test
	public void namedSessionsAreDetachedReopenedAndPerThread() throws Exception {
		Session named = dao.getSession("named");
		List<Item> page = dao.findPagedVO("from Item order by name", 1, 2, "named");
		// Paged VO results are detached too. Closing the named session and asking again yields an
		// open one, and another thread gets a different session under the same name.
		assertFalse(named.contains(page.get(0)));
		named.close();
		assertTrue(dao.getSession("named").isOpen());
		Session other = Executors.newSingleThreadExecutor().submit(() -> dao.getSession("named")).get();
		assertNotSame(dao.getSession("named"), other);
		other.close();
	}

	@Test
	public void keepsAndRenewsConnection() {
		assertTrue(dao.isConnected());
		// After closeSession, keepConn and reconnect must both report success. The database clock
		// is then read and must be within a minute of the local clock.
		dao.closeSession();
		assertTrue(dao.keepConn());
		assertTrue(dao.reconnect());
		long diff = Math.abs(dao.getDateTimeFromDB().getTime() - System.currentTimeMillis());
		assertTrue("db clock " + diff + " ms away", diff < 60000);
	}

	@Test
	public void errorPathsGiveDocumentedResults() {
		// An unmapped entity gives an empty list, a failing update -1, and a failing SQL select
		// null. Building from a missing file still returns true, and the DAO keeps working
		// afterwards.
		assertTrue(dao.findPO("from NoSuchEntity").isEmpty());
		assertEquals(-1, inTransaction(dao.getSession(), () -> dao.executeUpdateSQL("update no_such_table set x=1")));
		assertNull(dao.executeSQLQuery("select * from no_such_table"));
		assertTrue(HibernateSessionFactory.build(new File("/no/such/hibernate.cfg.xml")));
		assertEquals(5, dao.findPO("from Item").size());
	}
}
