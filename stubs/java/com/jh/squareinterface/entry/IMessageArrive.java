/*
 * Stand-in for the square component's interface (com.jh.squareinterface.entry.IMessageArrive):
 * told when a square message arrives.
 */
package com.jh.squareinterface.entry;

public interface IMessageArrive {

	void hasMessage();
}
