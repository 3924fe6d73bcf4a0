/*
 * Keeps an undo/redo history of FilterStates and a per-state memory record so that history can be
 * trimmed under memory pressure. push makes the new state current, moves the old current onto the
 * undo list, drops the oldest state once the list holds maxSize, and discards all redo states.
 * undo and redo move the current state between the two lists. freeMemory (from MemoryUser) evicts
 * the largest undo/redo states first, using sizes measured at push time. Every change notifies the
 * registered listeners. Most mutators synchronize on the instance; clear and the listener methods
 * do not.
 */
package zpfr.filter;

import zenderex.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

import unnamed.StringDecoder2;

import zpfr.memory.MemoryUser;

public class History implements MemoryUser{
	public static final String TAG = History.class.toString();
	
	/**
	 * undoStates runs from oldest to newest, and redoStates starts with the state redo would
	 * restore next. currentState is held in neither list.
	 */
	protected LinkedList<FilterState> undoStates = new LinkedList<FilterState>();
	protected LinkedList<FilterState> redoStates = new LinkedList<FilterState>();
	protected FilterState currentState = null;
	
	private int maxSize;
	/**
	 * size is a separate counter. It goes up on pushes below capacity and down when redo states
	 * are discarded; undo, redo, clear and freeMemory leave it unchanged.
	 */
	private int size;
	
	/**
	 * Each state's byte estimate is taken once, when it is pushed. States without an entry count
	 * as 1 during freeMemory.
	 */
	protected HashMap<FilterState, Long> memorySizes = new HashMap<FilterState, Long>();	
	protected HashSet<Listener> listeners = new HashSet<History.Listener>();
	
	
	public interface Listener{
		public void historyChanged();
	}
	
	
	public History(int maxHistorySize){
		this.maxSize = maxHistorySize;
	}
	
	public void push(Filter filter, Filter preview, Filter sized){
		push(new FilterState(filter, preview, sized));
	}
	
	public synchronized void push(FilterState state){
						
		// When the undo list is full, its oldest state and that state's memory record are dropped
		// before the old current is appended. With maxSize 3, the undo list therefore stays at 3.
		if(undoStates.size()==maxSize){
            FilterState s = undoStates.removeFirst();
            memorySizes.remove(s);
		}else
			size++;
		
		if(currentState!=null){
			undoStates.addLast(currentState);
		}
		currentState= state;
		memorySizes.put(currentState, (long)Filters.getValueSize(currentState.result));
		
		// must clear redo, since we aren't in the same state any more.
		if(!redoStates.isEmpty()){
			// The counter is reduced by the number of redo states thrown away.
			this.size -= redoStates.size();
			for(FilterState s: redoStates)
				memorySizes.remove(s);
			redoStates.clear();
		}		
		
		Log.d(TAG, StringDecoder2.decode("")+state);
		
		fireHistoryChanged();
}

	public synchronized FilterState undo(){
		if(!canUndo())
			return null;		
		// Prepending keeps redo in reverse order of undo: after undoing C and then B, redo
		// restores B first.
		redoStates.addFirst(currentState);
		currentState = undoStates.removeLast();
	
		Log.d(TAG, StringDecoder2.decode("")+currentState);
		
		fireHistoryChanged();		
		
		return currentState;
	}
	
	/**
	 * Returns the state undo would make current, without changing anything.
	 */
	public synchronized FilterState poll(){
		if(!canUndo())
			return null;		
		return undoStates.getLast();
	}
	
	public synchronized FilterState redo(){
		if(!canRedo())
			return null;
		undoStates.addLast(currentState);
		currentState = redoStates.removeFirst();
	

		Log.d(TAG, StringDecoder2.decode("")+currentState);
		
		fireHistoryChanged();		
		
		return currentState;
	}
	
	public boolean canUndo(){
		return !undoStates.isEmpty();
	}
	
	public boolean isEmpty(){
		return size==0;
	}
	
	public boolean canRedo(){
		return !redoStates.isEmpty();
	}
	
	@Override
	public synchronized void freeMemory(float proportion){
		try{
  		// The target is a share of all tracked memory, current state included: with a total of 100
  		// and proportion 0.3, 30 must be freed.
  		long memToFree = (long)Math.ceil(getTotalMemory()*proportion);
  		
  		// sort list in order of memory used, small to large
  		ArrayList<FilterState> list = new ArrayList<FilterState>();
  		list.addAll(undoStates);
  		list.addAll(redoStates);
  		Collections.sort(list, new Comparator<FilterState>(){
  			@Override
  			public int compare(FilterState s1, FilterState s2) {
  				long m1 = memorySizes.containsKey(s1) ? memorySizes.get(s1) : 1;
  				long m2 = memorySizes.containsKey(s2) ? memorySizes.get(s2) : 1;
  				return m1<m2 ? -1 : m1>m2 ? 1 : 0;
  			}  			
  		});
  		
  		
  		
  		// iterate over list, freeing memory  by removing items until freed sufficient memory
  		for(int i=list.size()-1; memToFree>0 && i>=0; i--){ // iterate in reverse to free memory from larger to smaller states
  			FilterState s = list.get(i);
  			memToFree -= memorySizes.containsKey(s) ? memorySizes.get(s) : 1; 
  			removeState(s);  			
  		}
  		fireHistoryChanged();
		}catch(OutOfMemoryError e){
	    // If sorting or eviction runs out of memory, the whole undo/redo history is dropped
	    // instead.
	    clear();
		}
	}
	
	/**
	 * Empties both lists and their memory records. currentState and its record stay, so
	 * getTotalMemory still counts it afterwards.
	 */
	public void clear(){
		ListIterator<FilterState> i = undoStates.listIterator();
		while(i.hasNext()){
			FilterState s = i.next();
			memorySizes.remove(s);
			i.remove();
		}
		i = redoStates.listIterator();
		while(i.hasNext()){
			FilterState s = i.next();
			memorySizes.remove(s);
			i.remove();
		}
		
		fireHistoryChanged();
	}
	
	public synchronized long getTotalMemory() {
		long sum=0;
		for(Long mem : memorySizes.values())
			sum+=mem;
		return sum;
	}	
	
	public void addListener(Listener listener){
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener){
		listeners.remove(listener);
	}
	
	public void fireHistoryChanged(){
		for(Listener l: listeners)
			l.historyChanged();
	}
	
	/**
	 * Removes the state from whichever list holds it, so callers need not know which side it is
	 * on.
	 */
	protected void removeState(FilterState state){
		undoStates.remove(state);
		redoStates.remove(state);
		memorySizes.remove(state);		
	}
}
