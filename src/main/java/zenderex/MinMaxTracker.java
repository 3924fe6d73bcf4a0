/*
 * Records the smallest and largest value seen for each string label, and keeps the labels in the
 * order they were first tracked so they can be listed by index.
 */
package zenderex;

import java.util.ArrayList;
import java.util.HashMap;

public class MinMaxTracker {
  protected HashMap<String,Pair<Double,Double>> data = new HashMap<String,Pair<Double,Double>>(); 
  protected ArrayList<String> labels = new ArrayList<String>();
  
  public void track(String label, double value) {
    Pair<Double,Double> p = data.get(label);
    // A new label starts with min and max both set to its first value, and later values can only
    // widen that range.
    if (p==null) {
      data.put(label, new Pair<Double,Double>(value,value));
      labels.add(label);
    } else {
      p.left  = Math.min(p.left , value);
      p.right = Math.max(p.right, value);
    }
  }
  
  public double getMin(String label) {
    Pair<Double,Double> p = data.get(label);
    // A label that was never tracked gives NaN rather than throwing.
    return p==null ? Double.NaN : p.left;
  }
  
  public double getMax(String label) {
    Pair<Double,Double> p = data.get(label);
    return p==null ? Double.NaN : p.right;
  }
  
  public int    getLabelCount() {
    return labels.size();
  }
  
  public String getLabel(int i) {
    return labels.get(i); 
  }
  
  public ArrayList<String> getLabels() {
    // returning a copy to prevent the caller from modifying the data
    return new ArrayList<String>(labels); 
  }

}
