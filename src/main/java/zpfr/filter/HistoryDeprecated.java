/*
 * Holds an undo/redo history in a fixed ring of maxSize slots, tracked through indices into the
 * ring. push advances the current slot, overwrites the oldest state when the ring wraps, and nulls
 * every slot after the new one, which discards redo states. pop and unpop step the current index
 * back or forward, and poll peeks one step back without moving. Nothing is synchronized.
 */
package zpfr.filter;

import zenderex.Log;

import java.util.ArrayList;

import unnamed.StringDecoder2;

public class HistoryDeprecated {	
	public static final String TAG = HistoryDeprecated.class.toString();
	
	/**
	 * start is the oldest slot, current is the slot of the active state, and lastItem is one past
	 * the newest slot, all modulo maxSize.
	 */
	private int startAbsoluteIndex, currentAbsoluteIndex, currentRelativeIndex, lastItemAbsoluteIndex;
	
	private int size;
	private int maxSize;
		
	private ArrayList<FilterState> states;
	
	public HistoryDeprecated(int maxHistorySize){
		startAbsoluteIndex=0;
		currentAbsoluteIndex=0;
		currentRelativeIndex=0;
		lastItemAbsoluteIndex=0;
		size=0;
				
		this.maxSize = maxHistorySize;
		states = new ArrayList<FilterState>(maxHistorySize);
		// The list is padded with nulls because ArrayList.set throws for an index at or beyond its
		// size.
		for(int i=0; i<maxHistorySize; i++){
			states.add(null);
		}
	}
	
	public void push(Filter root, Filter sized, Filter preview){
		push(new FilterState(root, sized, preview));
	}
	
	public void push(FilterState state){
		// increment current index, well within bounds
		if(size!=0){ // if there is some stuff in array
			currentAbsoluteIndex++;
			currentAbsoluteIndex%=maxSize;
			
			if(currentAbsoluteIndex== startAbsoluteIndex){ // if our start is here now, move start ahead one, freeing memory (the oldest stuff is "freed")			
				startAbsoluteIndex++;
				startAbsoluteIndex%=maxSize; 
			}
		}
		
		states.set(currentAbsoluteIndex, state);
			
		// now, when we overwrite previous, keep integrity of last
				
		lastItemAbsoluteIndex = currentAbsoluteIndex+1; 
		lastItemAbsoluteIndex%=maxSize;
		
		int i= lastItemAbsoluteIndex;
		
		// now, keep integrity for all that is in front
		size=maxSize;
		while(i!=startAbsoluteIndex){
			states.set(i, null);
			i++;
			i%=maxSize;
			size--;
		}
		
		Log.d(TAG, StringDecoder2.decode("")+state);		
		debugLog();		
	}
	
	public FilterState pop(){
		if(!canPop())
			return null;
		// Adding maxSize before the modulo keeps the index non-negative: current 0 with maxSize 3
		// becomes 2.
		currentAbsoluteIndex = currentAbsoluteIndex+maxSize-1;
		currentAbsoluteIndex = currentAbsoluteIndex%maxSize;
		
		FilterState out = states.get(currentAbsoluteIndex);
		
		Log.d(TAG, StringDecoder2.decode("")+out);		
		debugLog();
		
		return out;
	}
	
	public FilterState poll(){
		if(!canPop())
			return null;
		// This local shadows the field, so poll leaves the history untouched.
		int currentAbsoluteIndex = this.currentAbsoluteIndex+maxSize-1;
		currentAbsoluteIndex = currentAbsoluteIndex%maxSize;
		
		return states.get(currentAbsoluteIndex);
	}
	
	public FilterState unpop(){
		if(!canUnpop())
			return null;
		
		this.currentAbsoluteIndex = (currentAbsoluteIndex+1)%maxSize;
		
		FilterState out = states.get(currentAbsoluteIndex);
		
		Log.d(TAG, StringDecoder2.decode("")+out);		
		debugLog();
		
		return out;
	}
	
	public boolean canPop(){		
		if((size!=0||startAbsoluteIndex!=lastItemAbsoluteIndex) && startAbsoluteIndex!=currentAbsoluteIndex){			
			return true;
		}
		return false;
	}
	
	public boolean isEmpty(){
		return size==0;
	}
	
	public boolean canUnpop(){
		// Stepping forward is allowed only while current sits before the newest slot, (lastItem -
		// 1) mod maxSize.
		if(size!=0 && currentAbsoluteIndex!= (lastItemAbsoluteIndex+maxSize-1)%maxSize)
			return true;
		return false;
	}
	
	public void debugLog(){
		String s;
		Log.d(TAG, s=StringDecoder2.decode(""));
		String separator = StringDecoder2.decode("");
		Log.d(TAG, StringDecoder2.decode("")+startAbsoluteIndex+separator+currentAbsoluteIndex+separator+lastItemAbsoluteIndex+StringDecoder2.decode("")+size);
		if(size>0){
			int i = startAbsoluteIndex;
			// A do-while is used because a full ring has lastItem equal to start, and a while loop
			// would print nothing.
			do{
				Log.d(TAG, (i==currentAbsoluteIndex ? StringDecoder2.decode("") : StringDecoder2.decode(""))+i+""+states.get(i));
				i++;
				i%=maxSize;
			}while(i!=lastItemAbsoluteIndex);
		}
		Log.d(TAG, s);
	}
}
