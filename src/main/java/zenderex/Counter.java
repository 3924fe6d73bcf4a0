/*
 * Counts occurrences of string keys and remembers each key in first-seen order, so callers can
 * walk labels by index. Unseen keys read as zero, and getLabels hands back a copy of the label
 * list.
 */
package zenderex;

import java.util.ArrayList;
import java.util.HashMap;

public class Counter {

	protected HashMap<String,Integer> data;
	protected ArrayList<String> labels;

	public Counter () {
		data = new HashMap<String,Integer>();
		labels = new ArrayList<String>();
	}

	public void inc (String key) {
		Integer  val = data.get(key);
		if(val == null)
			labels.add(key);
		data.put(key, val==null ? 1 : val+1);
	}

	public int get (String label) {
		Integer val = data.get(label);
		return val==null ? 0 : val;
	}
	
	public int getLabelCount () {
		return labels.size();
	}

	public String getLabel (int i) {
		return labels.get(i);
	}
	
	public ArrayList<String> getLabels () {
		return new ArrayList<String>(labels);
	}

}
