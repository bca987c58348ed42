/*
 * Checks the grid password view inside PasswordAty. It types into the EditText the grid focuses,
 * records both listener callbacks, and reads the cells back through their transformation methods,
 * so masked and visible text can be compared. The last step taps the activity's button and reads
 * the toast it shows.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartezo.xiyike.R;
import com.gartezo.xiyike.view.GridPasswordView;
import com.gartezo.xiyike.view.PasswordType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The password grid: six digits typed in, reported through its listener, hidden or shown by its type. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAtyTest {

	@Test
	public void sixDigitsFillTheGridHiddenOrShownByType() {
		PasswordAty aty = Robolectric.buildActivity(PasswordAty.class).setup().get();
		GridPasswordView grid = (GridPasswordView) aty.findViewById(R.id.password);
		final List<String> changes = new ArrayList<String>();
		final List<String> full = new ArrayList<String>();
		// onChanged is expected at each new length, and onMaxLength only once the sixth digit is
		// in.
		grid.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onChanged(String psw) {
				changes.add(psw);
			}

			@Override
			public void onMaxLength(String psw) {
				full.add(psw);
			}
		});

		// a tap on the grid focuses its input; the keyboard types seven digits, the grid takes six
		grid.performClick();
		EditText input = (EditText) grid.findFocus();
		for (char c : "1234567".toCharArray()) {
			input.append(String.valueOf(c));
		}
		// The seventh digit produces no callback, so input stops at six.
		assertEquals(Arrays.asList("1", "12", "123", "1234", "12345", "123456"), changes);
		assertEquals(Arrays.asList("123456"), full);
		assertEquals("●●●●●●", shown(grid));

		grid.setPasswordType(PasswordType.TEXTVISIBLE);
		assertEquals("123456", shown(grid));
		grid.togglePasswordVisibility();
		assertEquals("●●●●●●", shown(grid));

		// The button shows the full password as a toast; the looper is idled so the toast is
		// posted before it is read.
		aty.findViewById(R.id.btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("123456", ShadowToast.getTextOfLatestToast());
	}

	/** What the grid's cells show. */
	private static String shown(GridPasswordView grid) {
		// Joins the text of each cell as drawn, skipping the EditText so that only the cells are
		// read; a cell with a transformation method is read through it, so a masked cell reads as
		// its mask.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (child instanceof TextView && !(child instanceof EditText)) {
				TextView cell = (TextView) child;
				TransformationMethod t = cell.getTransformationMethod();
				sb.append(t == null ? cell.getText() : t.getTransformation(cell.getText(), cell));
			}
		}
		return sb.toString();
	}
}
