/*
 * Stand-in for SMSSDK's EventHandler: told how each SMS step ended.
 */
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
