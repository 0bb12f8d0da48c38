/*
 * Base callback whose success and fail methods are all empty hooks, so subclasses override only
 * the ones they need.
 */
package com.jh.square.task;

public abstract class ITaskCallBack {
	public void success(){
		
	}
	public void success(Object obj){
		
	}
	public void fail(){
		
	}
	public void fail(Object obj){
		
	}

}
