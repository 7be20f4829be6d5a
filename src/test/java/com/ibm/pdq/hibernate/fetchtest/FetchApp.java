package com.ibm.pdq.hibernate.fetchtest;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects.ConfigurationEnhancer;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners.MonitorAutoFlushEventListener;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners.MonitorInitializeCollxn;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners.MyPostLoadEventListener;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners.MyPreLoadEventListener;

import java.util.Arrays;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Restrictions;
import org.hibernate.event.EventListeners;
import org.hibernate.impl.SessionFactoryImpl;

/**
 * A small Hibernate application on Derby: departments with a one-to-many set of employees.
 * Arguments: mode (plain, monitor or tune), Derby database folder, tuned-settings file. In the
 * monitor and tune modes it switches the tuning module on as Initialization does after its
 * licence check, and calls the hooks the agent would call from Configuration. The use case
 * queries the departments in HQL and reads every employee's name; it prints one line per
 * department: whether its employees were already loaded when the query returned, and their names.
 * A last session finds one department with a criteria query.
 */
public class FetchApp {

	public static void main(String[] args) {
		String mode = args[0];
		// Plain mode runs Hibernate with no tuning hooks at all.
		if (!mode.equals("plain")) {
			// the hook the agent runs on entry to Configuration.configure(String)
			ConfigurationEnhancer.instrumentConfigure("hibernate/fetchtest.cfg.xml");
		}
		Configuration cfg = new Configuration().configure("hibernate/fetchtest.cfg.xml");
		// create=true makes Derby create the database on the first run; later runs reuse it.
		cfg.setProperty("hibernate.connection.url", "jdbc:derby:" + args[1] + ";create=true");
		if (!mode.equals("plain")) {
			cfg.setProperty("pdq.hibernate.tunedSettings", args[2]);
			// monitor switches on analyze, and tune switches on optimize.
			cfg.setProperty(mode.equals("monitor") ? "pdq.hibernate.fetchMode.analyze" : "pdq.hibernate.fetchMode.optimize", "on");
			// the hook the agent runs on return from Configuration.configure(String)
			ConfigurationEnhancer.instrumentConfigure(cfg);
			// Must come before buildSessionFactory, which reads the listeners and properties from
			// cfg.
			startTuningModule(cfg);
		}
		SessionFactory sf = cfg.buildSessionFactory();
		if (!mode.equals("plain")) {
			sf = ConfigurationEnhancer.instrumentBuildSessionFactory((SessionFactoryImpl) sf, cfg);
		}
		fill(sf);
		// Runs the use case three times; only the third run prints.
		for (int i = 0; i < 3; i++) {
			useCase(sf, i == 2);
		}
		Session s = sf.openSession();
		// The criteria query provides the CRITERIA entry that the monitor record is expected to
		// hold.
		Dept d1 = (Dept) s.createCriteria(Dept.class).add(Restrictions.eq("name", "D1")).uniqueResult();
		System.out.println("criteria " + d1.getName());
		s.close();
		sf.close();
	}

	/** The listeners and the batcher factory that Initialization.initialize sets. */
	public static void startTuningModule(Configuration cfg) {
		EventListeners l = cfg.getEventListeners();
		l.setInitializeCollectionEventListeners(add(new MonitorInitializeCollxn(), l.getInitializeCollectionEventListeners(), null));
		l.setAutoFlushEventListeners(add(new MonitorAutoFlushEventListener(), l.getAutoFlushEventListeners(), null));
		l.setPreLoadEventListeners(add(new MyPreLoadEventListener(), l.getPreLoadEventListeners(), null));
		// The tuning listeners go ahead of the existing ones, except the post-load listener, which
		// runs after them.
		l.setPostLoadEventListeners(add(null, l.getPostLoadEventListeners(), new MyPostLoadEventListener()));
		cfg.setProperty("hibernate.jdbc.batch_size", "500");
		cfg.setProperty("hibernate.jdbc.factory_class", "com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory");
	}

	/**
	 * A null first or last leaves that end unchanged. copyOf(existing, 0) gives an empty array of
	 * existing's runtime type, so toArray returns that type.
	 */
	private static <T> T[] add(T first, T[] existing, T last) {
		List<T> all = new java.util.ArrayList<T>(Arrays.asList(existing));
		if (first != null) {
			all.add(0, first);
		}
		if (last != null) {
			all.add(last);
		}
		return all.toArray(Arrays.copyOf(existing, 0));
	}

	private static void fill(SessionFactory sf) {
		Session s = sf.openSession();
		// Fills only an empty database, since every run shares the folder: 2 departments with 3
		// employees each.
		if (((Number) s.createQuery("select count(*) from Dept").uniqueResult()).intValue() == 0) {
			s.beginTransaction();
			for (int d = 1; d <= 2; d++) {
				Dept dept = new Dept();
				dept.setName("D" + d);
				for (int e = 1; e <= 3; e++) {
					Emp emp = new Emp();
					emp.setName("E" + d + e);
					dept.getEmps().add(emp);
				}
				s.save(dept);
			}
			s.getTransaction().commit();
		}
		s.close();
	}

	private static void useCase(SessionFactory sf, boolean print) {
		Session s = sf.openSession();
		List<?> depts = s.createQuery("from Dept d order by d.name").list();
		for (Object o : depts) {
			Dept dept = (Dept) o;
			// Checked before the loop, because iterating the set loads it.
			boolean loaded = Hibernate.isInitialized(dept.getEmps());
			StringBuilder names = new StringBuilder();
			for (Emp emp : dept.getEmps()) {
				names.append(' ').append(emp.getName());
			}
			if (print) {
				System.out.println("dept " + dept.getName() + " loaded=" + loaded + " emps:" + names);
			}
		}
		s.close();
	}
}
