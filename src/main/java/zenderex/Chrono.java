/*
 * Accumulates nanosecond durations under string labels. start(label) closes any running label and
 * opens a new one; stop() adds the elapsed time to that label's total in a map. Totals grow across
 * repeated timings of the same label until they are cleared or removed. Getters convert them to ms
 * or s, and log output adds an optional prefix. The first start also fixes an absolute start time,
 * which debugTotals compares against the sum of all totals.
 */
package zenderex;

import java.text.DecimalFormat;
import java.util.HashMap;

import unnamed.StringDecoder2;

/**
 * time metering class 
 */
public class Chrono {
    public static final String TAG = Chrono.class.toString();
    public static final String DEFAULT = "";
	
	/**
	 * Label currently being timed; null when nothing is running.
	 */
	protected String currentLabel;
	protected HashMap<String, Long> timePerLabel = new HashMap<String, Long>();
	protected long labelStartTime = 0;
	/**
	 * Set once by the first start and never cleared, not even by reset().
	 */
	protected long absoluteStartTime = 0;
	protected String prefix = "";

    protected DecimalFormat df1 = new DecimalFormat(StringDecoder2.decode(""));
    protected DecimalFormat df2 = new DecimalFormat(StringDecoder2.decode(""));
    protected DecimalFormat df3 = new DecimalFormat(StringDecoder2.decode(""));

	public Chrono() {
	}

    public Chrono(String startLabel) {
        start(startLabel);
    }

    /**
	 * removes all labels and results
	 */
    public void reset() {
		timePerLabel.clear();
	}

    public void start() {
        start(StringDecoder2.decode(""));
    }
	
	/**
	 * After the first start, every start calls stop first, so the previous label is closed.
	 * Example: start("a") at 100 ns, then start("b") at 250 ns, adds 150 ns to "a".
	 */
	public void start(String label) {
		if (absoluteStartTime != 0) {
			stop();
		} 
		currentLabel = label;
		labelStartTime = System.nanoTime();
		if (absoluteStartTime == 0) {
			absoluteStartTime = labelStartTime;
		}
	}

	public void stop() {
		long labelEndTime = System.nanoTime();
		// Calling stop twice, or before any start, finds no current label and only logs.
		if (currentLabel != null) {
			Long totalTime = timePerLabel.get(currentLabel);
			if (totalTime == null) {
				totalTime = 0L;
			}
			// Adds to the existing total, so the same label timed for 10 ns and then 30 ns reports
			// 40 ns.
			totalTime += labelEndTime - labelStartTime;
			timePerLabel.put(currentLabel, totalTime);
			currentLabel = null;
		} else {
			Log.d(TAG, StringDecoder2.decode(""));
		}
	}
	
	/* debug function, does not have any functional function */
	public void debugTotals() {
		long currentTime = System.nanoTime();
		// Wall time runs from the first start to now, including gaps where no label was running.
		long wallTime = currentTime - absoluteStartTime;
		long totalTime = 0;
		for (String label : timePerLabel.keySet()) {
			totalTime += timePerLabel.get(label);
		}
		if (totalTime * 1.1 < wallTime) { // only log when the measured labels miss more than 10% of the wall time
			Log.d(TAG, StringDecoder2.decode("") + df2.format(wallTime * 0.000001f) + "");
			logAll(TAG);
		}
	}

    public long getAndReset(String label) {
        // get total time and reset at the same time
        Long ns = timePerLabel.remove(label);
        if (ns == null) {
            ns = 0L;
        }
        return ns;
    }

    /**
     * Same as getAndReset: removes the label and returns its total, or 0 if it was never stopped.
     */
    public long reset(String label) {
        Long ns = timePerLabel.remove(label);
        if (ns == null) {
            ns = 0L;
        }
        return ns;
    }

    public long getNs() {
        return getNs(StringDecoder2.decode(""));
    }

    /**
     * Unknown labels, and labels whose first timing is still running, report 0.
     */
    public long getNs(String label) {
		Long ns = timePerLabel.get(label);
		if (ns == null) {
			ns = 0L;
		} 
		return ns;
	}

    public float getMs() {
        return getMs(StringDecoder2.decode(""));
    }

    public float getMs(String label) {
        // Multiplies nanoseconds by 1e-6 as a float, so 2,500,000 ns gives 2.5 ms.
        return getNs(label) * 0.000001f;
    }


    public String getMsFormatted1(String label) {
        return df1.format(getMs(label));
    }

    public String getMsFormatted2(String label) {
        return df2.format(getMs(label));
    }

    public String getMsFormatted3(String label) {
        return df3.format(getMs(label));
    }

    public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

    public float getS() {
        return getS(StringDecoder2.decode(""));
    }

    public float getS(String label) {
		return getNs(label) * 0.000000001f;
	}

    public void log(String tag, String label) {
		Log.d(tag, prefix + label + "" + getMsFormatted2(label));
	}
	
	/**
	 * Logs each label's total, then the sum of all totals in ms.
	 */
	public void logAll(String tag) {
		long total = 0;
		for (String label : timePerLabel.keySet()) {
			log(tag, label);
			total += getNs(label);
		}
		Log.d(tag, StringDecoder2.decode("") + df2.format(total * 0.000001f));
	}
}
