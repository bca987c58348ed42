/*
 * Keeps WXCheckButtons in the order added and applies either single selection (any type other than
 * TYPE_MULTI_CHOOSE) or independent toggling. It also answers which buttons are checked, by
 * position or by their text and values.
 */
package com.melsanor.lib.ui.widget;

import java.util.LinkedList;
import java.util.List;

public class WXCheckButtonGroup {
	public static final int TYPE_RADIO = 1;
	public static final int TYPE_MULTI_CHOOSE = 2;
	private List<WXCheckButton> radios;
	private int type;

	public WXCheckButtonGroup(int type) {
		this.type = type;
		radios = new LinkedList<WXCheckButton>();
	}

	public void addRadio(WXCheckButton radio) {
		radios.add(radio);
		radio.setGroup(this);
	}

	public void clearRadio() {
		radios.clear();
	}

	/**
	 * Out-of-range indexes are ignored. Every other button is unchecked even in multi-choose mode,
	 * so one button ends up checked; in radio mode the focus hooks then run through
	 * setChecked(WXCheckButton).
	 */
	public void setChecked(int index) {
		int size;
		if (index >= 0 && index < radios.size()) {
			size = radios.size();
			for (int i = 0; i < size; i++) {
				if (i != index) {
					radios.get(i).setChecked(false);
				} else {
					radios.get(i).setChecked(true);
					if (type != TYPE_MULTI_CHOOSE) {
						setChecked(radios.get(i));
					}
				}
			}
		}
	}

	/**
	 * Multi-choose toggles the button. Radio mode checks the equal button and unchecks the rest,
	 * giving focus before checking and removing it after unchecking; a button not in the list
	 * leaves every listed one unchecked.
	 */
	public void setChecked(WXCheckButton radio) {
		if (radio == null) return;
		if (type == TYPE_MULTI_CHOOSE) {
			radio.setChecked(!radio.isChecked());
		} else {
			for (WXCheckButton item : radios) {
				if (item.equals(radio)) {
					item.setFocused();
					item.setChecked(true);
				} else {
					item.setChecked(false);
					item.removeFocus();
				}
			}
		}
	}

	/**
	 * In multi-choose mode each listed button is toggled, in radio mode the last valid index wins,
	 * and the first index at or past the size stops the rest.
	 */
	public void setMultiChecked(int[] array) {
		if (array == null) return;
		for (int index : array) {
			if (index >= radios.size()) return;
			setChecked(radios.get(index));
		}
	}
	
	public void setMultiChecked(WXCheckButton radio) {
		if (radio == null) return;
		radio.setChecked(!radio.isChecked());
	}
	
	public boolean isHaveChecked() {
		boolean isHaveChecked = false;
		for (WXCheckButton item : radios) {
			if (item.isChecked()) {
				isHaveChecked = true;
				break;
			}
		}
		
		return isHaveChecked;
	}
	
	public int getCheckedSize() {
		int size = 0;
		for (WXCheckButton item : radios) {
			if (item.isChecked()) {
				size++;
			}
		}
		return size;
	}
	
	/**
	 * Position of the first checked button, or the list size when none is, e.g. 4 buttons with
	 * none checked returns 4.
	 */
	public int getCheckedLabel() {
		int label = 0;
		for (WXCheckButton item : radios) {
			if (item.isChecked()) {
				break;
			}
			label++;
		}
		
		return label;
	}
	
	/**
	 * Ascending positions of checked buttons, e.g. checked at 0 and 2 gives {0, 2}.
	 */
	public int[] getMultiCheckedLabel() {
		int size = getCheckedSize();
		if (size == 0) return null;
		int[] labels = new int[size];
		int label = 0;
		int i = 0;
		for (WXCheckButton item : radios) {
			if (item.isChecked()) {
				labels[i] = label;
				i++;
			}
			label++;
		}
		
		return labels;
	}
	
	/**
	 * Text, value1 and value2 with null values turned into empty strings; if several are checked
	 * the last in the list wins, and with none checked all three stay null.
	 */
	public String[] getCheckedValues() {
		String[] values = new String[3];
		for (WXCheckButton item : radios) {
			if (item.isChecked()) {
				String text = item.getText();
				values[0] = text;
				String value1 = "";
				if (item.getValue1() != null) 
					value1 = item.getValue1();
				values[1] = value1;
				String value2 = "";
				if (item.getValue2() != null)
					value2 = item.getValue2();
				values[2] = value2;
			}
		}
		
		return values;
	}
	
	public String[][] getMultiCheckedValues() {
		int size = getCheckedSize();
		if (size == 0) return null;
		String[][] values = new String[size][3];
		int i = 0;
		for (WXCheckButton item : radios) {
			if (item.isChecked()) {
				String text = item.getText();
				values[i][0] = text;
				String value1 = "";
				if (item.getValue1() != null) 
					value1 = item.getValue1();
				values[i][1] = value1;
				String value2 = "";
				if (item.getValue2() != null)
					value2 = item.getValue2();
				values[i][2] = value2;
				
				i++;
			}
		}
		
		return values;
	}
}
