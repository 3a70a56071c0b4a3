/*
 * Callback that receives a service time in milliseconds along with a possible error.
 */
package com.ixrenix.apaas.servicese.truetime;

public interface ServiceTimeDelegate {
	void currentServiceTime(long milliseconds, Exception error);
}
