package com.melsanor.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.lib.exception.WXNetResponseException;

import java.util.List;

import org.junit.Test;

/** XML and JSON lists to objects: each value in its own field whatever the order, wrapper types too. */
public class XmlJsonToObjectsTest {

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
		assertEquals("[A1 B1 1 0, A2 B2 null 0, null null 3 30]", items.toString());
		try {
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
}
