/*
 * One-method callback; the clicked path level is passed as its long id.
 */
package com.dalrivel.xhdlsm.inter;

/** A tap on the path bar of the device load fragment (id -1 is the root). */
public interface InterfaceLoadFg {
	void pathOnClick(long currentId);
}
