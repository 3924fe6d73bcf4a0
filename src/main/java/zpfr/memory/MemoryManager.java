/*
 * Runs memory-hungry work with retries on OutOfMemoryError. Between tries it asks every registered
 * MemoryUser to free a growing fraction of memory. When all tries fail, a failure callback runs.
 * One overload of that callback notifies every Listener through fireTaskFailed. User registration
 * and clearMemory are synchronized on this manager, while the attempt loops and the listener set
 * are not.
 */
package zpfr.memory;

import zenderex.TypedFunction0;

import java.util.HashSet;

public class MemoryManager {
	public static final String TAG = MemoryManager.class.toString();
	
	protected HashSet<MemoryUser> memoryUsers = new HashSet<MemoryUser>();
	protected HashSet<Listener> listeners = new HashSet<Listener>();
	
	public synchronized void addMemoryUser(MemoryUser user){
		memoryUsers.add(user);
	}
	
	public synchronized void removeMemoryUser(MemoryUser user){
		memoryUsers.remove(user);
	}
	
	/**
	 * Returns function's result, or null after failedMethod runs. A retryCount of zero or less
	 * never calls function.
	 */
	public <T> T attempt(TypedFunction0<T> function, int retryCount, Runnable failedMethod){
		boolean retry = true;
		T t = null;
		for(int i = 1; retry && i <= retryCount; i++){
			try {
				t = function.eval();
				retry = false;
			}
			catch(OutOfMemoryError e){
				// The fraction is (i+1)/retryCount. With retryCount 3, the first failure passes
				// 2/3 and the second passes 1.
				clearMemory(i+1, retryCount);
			}
		}
		if(retry){
			failedMethod.run();
		}
		return t;
	}
	public <T> T attempt(TypedFunction0<T> function, int retryCount, final int messageType, final String message){
		return attempt(function, retryCount, new Runnable(){
			public void run(){
				fireTaskFailed(messageType, message);
			}
		});
	}
	/**
	 * Same loop as above, plus retryAction runs after each memory clearing and before the next
	 * try.
	 */
	public <T> T attempt(TypedFunction0<T> function, Runnable retryAction, int retryCount, Runnable failedMethod){
		boolean retry = true;
		T t = null;
		for(int i = 1; retry && i <= retryCount; i++){
			try {
				t = function.eval();
				retry = false;
			}
			catch(OutOfMemoryError e){
				clearMemory(i+1, retryCount);
				retryAction.run();
			}
		}
		if(retry){
			failedMethod.run();
		}
		return t;
	}
	
	public synchronized void clearMemory(int retryI, int retryN){
		float amountRemaining = (float)retryI / retryN;
		for(MemoryUser memoryUser : memoryUsers){
			memoryUser.freeMemory(amountRemaining);
		}
	}
	
	public static interface Listener {
		public void taskFailed(int errorType, String errorMessage);
	}
	
	public void addListener(Listener listener){
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener){
		listeners.remove(listener);
	}
	
	public void fireTaskFailed(int failureReason, String message){
		for(Listener listener : listeners){
			listener.taskFailed(failureReason, message);
		}
	}
}
