/*
 * Checks that XmlUtils.parseList and JsonHelper map each list entry onto the fields named by its
 * keys. Key order does not matter, unknown keys are skipped, and absent keys leave a field at its
 * default. It also checks that a non-200 XML reply throws WXNetResponseException carrying its code
 * and desc, that broken JSON yields null, and that two threads parsing different classes at the
 * same moment each get their own fields filled.
 */
package com.melsanor.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.lib.exception.WXNetResponseException;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** XML and JSON lists to objects: each value in its own field whatever the order, wrapper types too. */
public class XmlJsonToObjectsTest {

	/**
	 * toString joins the four fields so a whole parsed list can be compared as one string; n is an
	 * Integer, so an absent value prints "null", while the primitive m prints 0.
	 */
	public static class Item {
		String a;
		String b;
		Integer n;
		long m;

		public String toString() {
			return a + " " + b + " " + n + " " + m;
		}
	}

	@Test
	public void xmlListsFillTheNamedFields() throws Exception {
		List<Item> items = XmlUtils.parseList("<root><code>200</code><desc>ok</desc><list>"
				+ "<item><a>A1</a><b>B1</b><n>1</n></item><item><b>B2</b><x>?</x><a>A2</a></item>"
				+ "<item><n>3</n><m>30</m></item></list></root>", "list", "item", Item.class);
		// The second item has its keys in the order b, x, a and still fills a and b; x has no
		// field and is dropped, and n stays null. The third item shows a value reaching the long
		// field m.
		assertEquals("[A1 B1 1 0, A2 B2 null 0, null null 3 30]", items.toString());
		try {
			// Code 500 with no list must throw, and the message must carry both the code and the
			// desc text.
			XmlUtils.parseList("<root><code>500</code><desc>无此用户</desc></root>", "list", "item", Item.class);
			fail();
		} catch (WXNetResponseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("code:500,desc:无此用户"));
		}
	}

	@Test
	public void jsonListsFillTheNamedFields() {
		List<Item> items = new JsonHelper<Item>().fromJsonByClassList("[{\"a\":\"A1\",\"b\":\"B1\",\"n\":1},"
				+ "{\"b\":\"B2\",\"x\":0,\"a\":\"A2\"},{\"n\":3,\"m\":30}]", Item.class);
		assertEquals("[A1 B1 1 0, A2 B2 null 0, null null 3 30]", items.toString());
	}

	@Test
	public void badJsonGivesNullAndEveryElementIsRead() {
		assertNull(new JsonHelper<Item>().fromJsonByClassList("[{\"a\":\"A1\"", Item.class));
		// With a null class, fromJsonByString collects strings; a truncated array gives null, as
		// truncated object JSON does above.
		assertNull(new JsonHelper<Object>().fromJsonByString("[[\"a\"", null));
		// The strings of both arrays, x then y, come back as one array: a, b, c.
		assertArrayEquals(new String[] { "a", "b", "c" },
				new JsonHelper<Object>().fromJsonByString("{\"x\":[\"a\",\"b\"],\"y\":[\"c\"]}", null));
	}

	public static class Pair {
		String a;
		String b;

		public String toString() {
			return a + " " + b;
		}
	}

	@Test
	public void twoThreadsParsingAtOnceEachFillTheirOwnClass() throws Exception {
		AtomicInteger wrong = new AtomicInteger();
		// The other thread parses Pair with its tags reversed while this thread parses Item. Any
		// result that is filled into the wrong class's fields shows up as a mismatched string or
		// an exception.
		Thread other = new Thread(() -> parse("<b>b</b><a>a</a>", Pair.class, "[a b]", wrong));
		other.start();
		parse("<a>A</a><b>B</b>", Item.class, "[A B null 0]", wrong);
		other.join();
		assertEquals(0, wrong.get());
	}

	private static void parse(String item, Class<?> type, String expected, AtomicInteger wrong) {
		// The repeat count only gives the two threads enough overlap for a mix-up between them to
		// appear.
		for (int i = 0; i < 3000; i++) {
			try {
				if (!expected.equals(XmlUtils.parseList("<root><code>200</code><list><item>" + item + "</item></list></root>",
						"list", "item", type).toString())) {
					wrong.incrementAndGet();
				}
			} catch (Exception e) {
				wrong.incrementAndGet();
			}
		}
	}
}
