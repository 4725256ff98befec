/*
 * Callback for an asynchronous result, with one method for a received value and one for failure.
 */
package com.sylaro.controlbus.util;

public interface SomethingReceivedListener<T> {
	public void onSomethingReceived(T something);
	public void onSomethingReceivedError();
}
