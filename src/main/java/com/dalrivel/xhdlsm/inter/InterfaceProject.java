/*
 * One-method callback; both the row position and the project's id string are passed.
 */
package com.dalrivel.xhdlsm.inter;

/** A tap on a project row: its position and project id. */
public interface InterfaceProject {
	void onItemClick(int index, String id);
}
