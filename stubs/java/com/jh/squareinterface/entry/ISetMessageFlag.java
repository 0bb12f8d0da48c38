/*
 * Stand-in for the square component's interface (com.jh.squareinterface.entry.ISetMessageFlag):
 * the "new square message" flag.
 */
package com.jh.squareinterface.entry;

public interface ISetMessageFlag {

	void arriveMessage();

	void clearMessage();

	boolean hasMessage();
}
