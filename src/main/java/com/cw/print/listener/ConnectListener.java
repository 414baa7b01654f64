package com.cw.print.listener;

public interface ConnectListener {

	/**
	 * printerId receives the printer id from EthernetPort, and state receives one of its STATE_
	 * constants.
	 */
	void connectState(int printerId, int state);

}
