/*
 * Appends like a normal list but drops the oldest element once size exceeds maxSize, keeping only
 * the newest items.
 */
package zenderex;

import java.util.LinkedList;

/**
 * FIFO queue with limited size
 * 
 */
public class SizeCappedList<T> extends LinkedList<T> {
  private static final long serialVersionUID = 1L;
  private int maxSize;
  
  public SizeCappedList(int maxSize) {
    this.maxSize = maxSize;
  }

  @Override
  public boolean add(T e) {
    super.add(e);
    if(size() > maxSize){
      removeFirst();
    }
    return true;
  }
  
  /**
   * Returns the evicted element, or null if none.
   */
  public T addAndGetRemoved(T e) {
    super.add(e);
    if(size() > maxSize){
      return removeFirst();
    }
    return null;
  }
}
