/*
 * One-method callback; the line is identified only by its row position, and no id is passed.
 */
package com.dalrivel.xhdlsm.inter;

/** Opens the devices of a line (by its row index) in FA mode. */
public interface InterfaceFA {
	void entryFA(int lineIndex);
}
