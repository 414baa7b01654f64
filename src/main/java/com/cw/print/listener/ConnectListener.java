package com.cw.print.listener;

public interface ConnectListener {

	/**
	 * connectType receives the printer id from EthernetPort, and state receives one of its STATE_
	 * constants.
	 */
	void connectState(int connectType, int state);

}
