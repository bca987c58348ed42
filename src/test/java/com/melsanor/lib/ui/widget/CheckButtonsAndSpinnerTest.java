/*
 * Exercises WXCheckButtonGroup in radio and multi-choose modes, and SearchSpinner filtering, on a
 * plain Activity built by Robolectric. In radio mode a click unchecks the button checked before
 * it, and the group reports the checked index and values. Each button's image shows the checked or
 * unchecked drawable named in its attributes, read back as the resource id its shadow drawable was
 * created from. SearchSpinner gets a key-to-name map, filters its list by the typed word, and
 * hands the key and name of a clicked row to its listener.
 */
package com.melsanor.lib.ui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.xiyike.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckButtonsAndSpinnerTest {

	private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void aRadioGroupKeepsOneButtonCheckedWithTheDrawablesOfItsAttributes() {
		// The same attribute set is used for all three buttons, so each resolves value1 and both
		// drawables the same way.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.value1, "@string/app_name")
				.addAttribute(R.attr.drawableChecked, "@drawable/icon_point_pre")
				.addAttribute(R.attr.drawableUnchecked, "@drawable/icon_point").build();
		WXCheckButtonGroup group = new WXCheckButtonGroup(WXCheckButtonGroup.TYPE_RADIO);
		WXTextCheckButton dry = new WXTextCheckButton(screen, attrs);
		dry.setText("干洗");
		WXTextCheckButton wet = new WXTextCheckButton(screen, attrs);
		wet.setText("水洗");
		WXEditTextCheckButton other = new WXEditTextCheckButton(screen, attrs);
		other.setText("手洗");
		group.addRadio(dry);
		group.addRadio(wet);
		group.addRadio(other);

		dry.performClick();
		wet.performClick();
		assertEquals(1, group.getCheckedSize());
		// The checked button gives three values: its text, value1's resource resolved, and an
		// empty third.
		assertArrayEquals(new String[] { "水洗", "xiyike", "" }, group.getCheckedValues());
		assertEquals("水洗", ((TextView) wet.findViewById(R.id.tv)).getText().toString());
		assertEquals(R.drawable.icon_point_pre, mark(wet));
		assertEquals(R.drawable.icon_point, mark(dry));

		other.performClick();
		// The checked label is the index in the order of addRadio calls, so the third button added
		// gives 2.
		assertEquals(2, group.getCheckedLabel());
		assertEquals("手洗", group.getCheckedValues()[0]);
		// Checking the edit-text button unchecks wet as well, so both button kinds share the radio
		// rule.
		assertEquals(R.drawable.icon_point, mark(wet));
	}

	@Test
	public void aMultiChooseGroupChecksTheButtonOfAnIndex() {
		WXCheckButtonGroup group = new WXCheckButtonGroup(WXCheckButtonGroup.TYPE_MULTI_CHOOSE);
		for (String text : new String[] { "衬衫", "西裤", "外套" }) {
			WXTextCheckButton button = new WXTextCheckButton(screen);
			button.setText(text);
			group.addRadio(button);
		}
		// setChecked(1) marks the second button added, and getMultiCheckedLabel lists the checked
		// indices.
		group.setChecked(1);
		assertArrayEquals(new int[] { 1 }, group.getMultiCheckedLabel());
	}

	/**
	 * Needs the button's layout to hold an ImageView with id iv whose drawable came from a
	 * resource.
	 */
	private static int mark(WXCheckButton button) {
		return shadowOf(((ImageView) button.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchSpinnerNarrowsToWhatIsTypedAndHandsOnTheChoice() {
		Map<String, String> cities = new LinkedHashMap<>();
		cities.put("SH", "Shanghai");
		cities.put("SZ", "Shenzhen");
		cities.put("BJ", "Beijing");
		SearchSpinner spinner = new SearchSpinner(screen);
		spinner.init(cities, "城市");
		// An array, so the anonymous listener can write the key and the name.
		final String[] chosen = new String[2];
		spinner.setOnClickListener(new SearchSpinner.OnClickListener() {
			public void onClick(String key, String value) {
				chosen[0] = key;
				chosen[1] = value;
			}
			public void onEditorAction(String value) {
			}
		});

		// "shen" matches only Shenzhen, whose name starts with a capital letter, so the match
		// ignores case.
		spinner.getEdit().setText("shen");
		// Reaches the row list by position: the first child of the spinner's second child.
		ViewGroup list = (ViewGroup) ((ViewGroup) spinner.getChildAt(1)).getChildAt(0);
		assertEquals(2, list.getChildCount()); // the city and its line
		list.getChildAt(0).performClick();
		assertArrayEquals(new String[] { "SZ", "Shenzhen" }, chosen);

		// The rows must be filtered again from the whole map, since no row matching "shen" also
		// matches "bei".
		spinner.getEdit().setText("bei"); // a new word, not a longer one
		assertEquals(2, list.getChildCount());
		list.getChildAt(0).performClick();
		assertArrayEquals(new String[] { "BJ", "Beijing" }, chosen);
	}
}
