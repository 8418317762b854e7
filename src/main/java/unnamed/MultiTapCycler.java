/*
 * Turns keypad digit presses into letters, multi-tap style, by cycling through a fixed character
 * group for each digit. nextLetter maps the key to its group. A repeat of the same key steps to
 * the next character and wraps, while a different key restarts at the group's first character.
 * reset returns to the idle state that isActive reports as inactive.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class MultiTapCycler {
	// position within the group and the group of the last key that was hit
	private byte index, group;
	// set of characters that are cycled through for every key
	private static final String[] letterGroups = { " ", " ", "\u0410\u0411\u0412\u0413",
			"\u0414\u0415\u0416\u0417", "\u0418\u0419\u041A\u041B",
			"\u041C\u041D\u041E\u041F", "\u0420\u0421\u0422\u0423",
			"\u0424\u0425\u0426\u0427", "\u0428\u0429\u042A\u042B",
			"\u042C\u042D\u042E\u042F" };

	/**
	 * Group -1 matches no digit, so the first press always starts at index 0.
	 */
	public MultiTapCycler() {
		index = 0;
		group = -1;
	}

	public MultiTapCycler(MultiTapCycler mtc) {
		this.index = mtc.index;
		this.group = mtc.group;
	}

	public final synchronized char nextLetter(int key)
			throws InvalidKeyException {
		int value = 0;
		switch (key) {
			case Canvas.KEY_NUM0 : {
				value = 0;
				break;
			}
			case Canvas.KEY_NUM1 : {
				value = 1;
				break;
			}
			case Canvas.KEY_NUM2 : {
				value = 2;
				break;
			}
			case Canvas.KEY_NUM3 : {
				value = 3;
				break;
			}
			case Canvas.KEY_NUM4 : {
				value = 4;
				break;
			}
			case Canvas.KEY_NUM5 : {
				value = 5;
				break;
			}
			case Canvas.KEY_NUM6 : {
				value = 6;
				break;
			}
			case Canvas.KEY_NUM7 : {
				value = 7;
				break;
			}
			case Canvas.KEY_NUM8 : {
				value = 8;
				break;
			}
			case Canvas.KEY_NUM9 : {
				value = 9;
				break;
			}
			default : {
				throw new InvalidKeyException();
			}
		}
		// Pressing KEY_NUM2 three times returns characters 0, 1 and 2 of group 2; the fifth press
		// wraps to character 0.
		if (value != group) {
			group = (byte) value;
			index = 0;
		}
		char next = letterGroups[value].charAt(index);
		index++;
		// The one-character groups for 0 and 1 return to index 0 after every press.
		if (index >= letterGroups[value].length())
			index = 0;
		return next;
	}

	public final void reset() {
		index = 0;
		group = -1;
	}

	/**
	 * Any press sets group to 0..9, so this stays true even when index has wrapped to 0.
	 */
	public final boolean isActive() {
		if (index == 0 && group == -1)
			return false;
		return true;
	}

	public final boolean equals(Object o) {
		// Anything that is not a MultiTapCycler, null included, is not equal.
		if (!(o instanceof MultiTapCycler))
			return false;
		MultiTapCycler mtc = (MultiTapCycler) o;
		if (mtc.index == index && mtc.group == group)
			return true;
		return false;
	}

	public final int hashCode() {
		return index * 31 + group;
	}
}
