/*
 * A callback pair for asynchronous requests: loadFinish receives the result and loadFailed
 * receives a readable error message.
 */
package com.zenverex.pay.services;

public interface XJApiListener<T> {
	
	public void loadFinish(T result);
	
	public void loadFailed(String message);
	
}
