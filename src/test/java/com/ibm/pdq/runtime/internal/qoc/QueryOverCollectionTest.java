/*
 * Tests that the Data returned by DataFactory.getData() without a connection runs SQL over
 * in-memory Java data. In FROM, ?n.ClassName names the nth argument as a table whose element type
 * is that class. Bean properties act as columns and THIS stands for the element itself. The cases
 * cover a list of beans, an int array, a join of two lists, an iterator source and a column the
 * bean lacks.
 */
package com.ibm.pdq.runtime.internal.qoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.factory.DataFactory;

class QueryOverCollectionTest {

	/**
	 * Public class, public no-argument constructor and getter/setter pairs give the bean form that
	 * the name and age columns are read from and that result rows are mapped into.
	 */
	public static class Person {
		private String name;
		private int age;

		public Person() {
		}

		Person(String name, int age) {
			this.name = name;
			this.age = age;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}
	}

	private static final String PERSON = Person.class.getName();

	private final List<Person> people = Arrays.asList(new Person("Carl", 41), new Person("Ann", 35),
			new Person("Bob", 28), new Person("Dora", 52));

	/**
	 * Takes the first value of each row map. Every query that uses this selects a single column,
	 * so that value is the only one.
	 */
	private static List<Object> column(List<Map<String, Object>> rows) {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			values.add(row.values().iterator().next());
		}
		return values;
	}

	@Test
	void listOfBeansWithWhereOnParameterAndOrderBy() {
		Data data = DataFactory.getData();
		// Ages above 30 keep Carl 41, Ann 35 and Dora 52. Ordered by name, that gives Ann, Carl,
		// Dora.
		List<Person> result = data.queryList("SELECT name, age FROM ?1." + PERSON + " AS p WHERE age > ?2 ORDER BY name",
				Person.class, people, 30);
		assertEquals(3, result.size());
		assertEquals("Ann", result.get(0).getName());
		assertEquals(35, result.get(0).getAge());
		assertEquals("Dora", result.get(2).getName());
	}

	@Test
	void intArray() {
		Data data = DataFactory.getData();
		// The elements above 2 are 5, 9 and 3. Descending order gives 9, 5, 3.
		assertEquals(Arrays.asList(9, 5, 3), column(data.queryList("SELECT THIS FROM ?1.int WHERE THIS > ?2 ORDER BY THIS DESC",
				new int[] { 5, 1, 9, 3 }, 2)));
	}

	@Test
	void joinOfTwoLists() {
		Data data = DataFactory.getData();
		List<String> names = Arrays.asList("Bob", "Eve", "Carl");
		// Only Bob and Carl appear in both lists, since Eve has no Person. Ordered by age, that
		// gives 28, 41.
		assertEquals(Arrays.asList(28, 41), column(data.queryList("SELECT p.age FROM ?1." + PERSON
				+ " AS p, ?2.java.lang.String AS n WHERE p.name = n.THIS ORDER BY p.age", people, names)));
	}

	@Test
	void iteratorGivesTheElementsThemselves() {
		Data data = DataFactory.getData();
		// Selecting THIS returns the source objects themselves, hence assertSame. Ages under 36
		// are Ann and Bob, expected in source order because there is no ORDER BY.
		List<Person> result = data.queryList("SELECT THIS FROM ?1." + PERSON + " AS p WHERE age < ?2", Person.class,
				people.iterator(), 36);
		assertEquals(2, result.size());
		assertSame(people.get(1), result.get(0));
		assertSame(people.get(2), result.get(1));
	}

	@Test
	void columnTheBeanLacksFails() {
		Data data = DataFactory.getData();
		// Person has no salary property. The failure's SQLException cause names the column in
		// upper case.
		DataRuntimeException e = assertThrows(DataRuntimeException.class,
				() -> data.queryList("SELECT salary FROM ?1." + PERSON + " AS p", people));
		assertTrue(e.getCause() instanceof SQLException && e.getCause().getMessage().contains("SALARY"));
	}
}
