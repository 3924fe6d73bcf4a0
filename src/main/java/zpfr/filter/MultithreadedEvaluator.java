/*
 * Evaluates trees of filters on named worker queues, with a result cache keyed by SHA1 and an
 * optional low-resolution preview pass. eval answers straight from the cache when it can;
 * otherwise it queues a PreEval, which estimates the cost by a recursive preEval and, if the
 * estimate is too slow, runs a preview at a capped bitmap size whose result then starts the
 * full-size pass. PrepareEval gathers each argument from the cache or by queuing a child
 * PrepareEval, and once every argument is present it queues a FinishEval that evaluates, scales,
 * caches and reports. Worker threads in QueueHandler take tasks from a blocking queue and retry
 * after out-of-memory errors by shrinking the cache. All threads share the paused flag, the
 * default cache and the reserve array.
 */
package zpfr.filter;

import android.graphics.Bitmap;

import zenderex.Bitmaps;
import zenderex.Crash;
import zenderex.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import sbzr.Task;
import sbzr.TaskCanceledException;

import unnamed.StringDecoder2;

import zpfr.filter.type.Type;
import zpfr.model.Model;
import zpfr.ui.PapActivity;

/**
 * A filter evaluator that supports multithreading and preview evaluation.
 */
public class MultithreadedEvaluator {
	/** Log debugging messages */
	public static final boolean LOG = false;
	/** Log cache hits and misses */
	public static final boolean LOG_CACHE = false;
	public static final boolean LOG_SUM = false;
	/**
	 * Class.toString() adds the "class " prefix, so the tag reads as that prefix followed by the
	 * fully qualified class name.
	 */
	public static final String TAG = MultithreadedEvaluator.class.toString();
	/**
	 * Each of these tags is TAG followed by its own suffix, decoded once at class load.
	 */
	public static final String TAG_TASKQUEUE = MultithreadedEvaluator.class.toString() + StringDecoder2.decode("");
	public static final String TAG_EVAL1 = MultithreadedEvaluator.class.toString() + StringDecoder2.decode("");
	public static final String TAG_EVAL2 = MultithreadedEvaluator.class.toString() + StringDecoder2.decode("");
	public static final String TAG_EVAL3 = MultithreadedEvaluator.class.toString() + StringDecoder2.decode("");
	public static final String TAG_TIME = MultithreadedEvaluator.class.toString() + StringDecoder2.decode("");
	public static final String TAG_DEBUG = MultithreadedEvaluator.class.toString() + StringDecoder2.decode("");
	public static final String TAG_SUM = MultithreadedEvaluator.class.toString() + StringDecoder2.decode("");
	public static final String TAG_CACHE = MultithreadedEvaluator.class.toString() + StringDecoder2.decode("");
	public static final String OOM_ERROR = "";
	/**
	 * Don't use preview evaluation when we expect full evaluation to take less
	 * than this number of seconds.
	 */
	protected static final double MAX_COMPUTE_TIME_WITHOUT_PREVIEW = 0.1;
	/** Size of the placeholder array that is released on out-of-memory errors. */
	protected static final int FREEMEM_WORK_MEMORY_SIZE = 128000;

	/**
	 * Maps each queue name to its handler. createQueue adds entries; eval and runOnQueue look
	 * queues up by name.
	 */
	protected HashMap<String, QueueHandler> queuesByName = new HashMap<String, QueueHandler>();
	/**
	 * Caps are pixel counts (width times height): 4000, 32000 and 128000. They must stay in
	 * ascending order, because getRecommendedMaxBitmapSize takes the first one that fits and
	 * PreEval tries them from the largest down.
	 */
	protected int[] PREVIEW_SIZES = new int[] { 200 * 20, 200 * 160, 200 * 640 };
	/**
	 * The out-of-memory handler passes fractions of this value to freeMemory: 50,000,000, then
	 * 25,000,000, then 12,500,000, then 0.
	 */
	protected long CACHE_SIZE = 100 * 1000 * 1000;
	/**
	 * Used whenever an EvalContext carries no cache of its own.
	 */
	protected Cache defaultCache = new UsageCache(CACHE_SIZE);
	/** Stops the worker threads when set. */
	protected boolean paused = false;
	protected long evalStartTime = 0;
	protected long evalProperTime = 0;
	/**
	 * Memory held in reserve; it is released when an out-of-memory error
	 * occurs and allocated again afterwards.
	 */
	protected int[] freememPlaceHolder = new int[FREEMEM_WORK_MEMORY_SIZE];
	protected DecimalFormat FORMAT = new DecimalFormat(StringDecoder2.decode(""));

	/**
	 * Creates one queue with a single thread and no sleep between tasks, and starts cache garbage
	 * collection so the cache is trimmed from the start.
	 */
	public static MultithreadedEvaluator createDefault() {
		MultithreadedEvaluator evaluator = new MultithreadedEvaluator();
		evaluator.createQueue(StringDecoder2.decode(""), 1, 0f);
		evaluator.defaultCache.startGarbageCollection();
		return evaluator;
	}

	/**
	 * Acts only when a positive cap is set and the value is not null. A Bitmap or ScaledBitmap
	 * whose pixel count is over the cap is downscaled and wrapped so that it keeps its original
	 * width and height. In preview mode the result is keyed by the size-capped SHA1 built from the
	 * sha1 argument; otherwise it keeps the value's own sha1. Example: a 400x300 bitmap (120000
	 * pixels) with a cap of 32000 is scaled down and recorded as 400x300.
	 */
	protected Value transformIfNeeded(Value value, String sha1, EvalContext evalContext) {
		if (evalContext.maxBitmapSize > 0 && value != null) {
			Object valueObject = value.getValue();
			if (valueObject instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) valueObject;
				if (bitmap.getWidth() * bitmap.getHeight() > evalContext.maxBitmapSize) {
					Value newValue;
					// Preview results are keyed with the size-capped SHA1.
					if (evalContext.preview)
						newValue = Value.createWithSHA1(
								new ScaledBitmap(Bitmaps.scaleIfNeeded(bitmap, evalContext.maxBitmapSize),
										bitmap.getWidth(), bitmap.getHeight()),
								getSizeCapSHA1(sha1, evalContext.maxBitmapSize));
					else
						newValue = Value.createWithSHA1(
								new ScaledBitmap(Bitmaps.scaleIfNeeded(bitmap, evalContext.maxBitmapSize),
										bitmap.getWidth(), bitmap.getHeight()),
								value.sha1);
					// Counts each downscale performed during this evaluation.
					evalContext.previewResizes++;
					return newValue;
				} else {
					// Within the cap nothing is scaled, but a preview value is re-keyed under the
					// size-capped SHA1 so that later preview lookups find it.
					if (evalContext.preview) {
						return Value
								.createWithSHA1(bitmap, getSizeCapSHA1(sha1, evalContext.maxBitmapSize));
					}
				}
			} else if (valueObject instanceof ScaledBitmap) {
				// An already-scaled value may be scaled again. Its width and height are copied
				// forward so they always describe the first, unscaled image.
				ScaledBitmap scaledBitmap = (ScaledBitmap) valueObject;
				Bitmap bitmap = scaledBitmap.bitmap;
				if (bitmap.getWidth() * bitmap.getHeight() > evalContext.maxBitmapSize) {
					bitmap = Bitmaps.scaleIfNeeded(bitmap, evalContext.maxBitmapSize);
					Value newValue;
					if (evalContext.preview)
						newValue = Value
								.createWithSHA1(
										new ScaledBitmap(bitmap, scaledBitmap.width, scaledBitmap.height),
										getSizeCapSHA1(sha1, evalContext.maxBitmapSize));
					else
						newValue = Value
								.createWithSHA1(
										new ScaledBitmap(bitmap, scaledBitmap.width, scaledBitmap.height),
										value.sha1);
					evalContext.previewResizes++;
					return newValue;
				} else {
					if (evalContext.preview) {
						return Value.createWithSHA1(scaledBitmap,
								getSizeCapSHA1(sha1, evalContext.maxBitmapSize));
					}
				}
			}
		}
		return value;
	}

	public static String getSizeCapSHA1(String sha1, int maxBitmapSize) {
		// Appends the cap to the SHA1, so the same source cached at different caps gets separate
		// keys, and the same pair always gives the same key.
		return sha1 + "" + maxBitmapSize;
	}

	public int[] getPreviewSizes() {
		// Returns the internal array itself, so a caller that writes into it changes the caps used
		// by every evaluation.
		return PREVIEW_SIZES;
	}

	public void eval(Filter filter, String queueName, final EvalContext evalContext,
			final EvalListener evalListener) {
		// Fast-forwarding before taking the SHA1 makes the cache lookup use the same filter that
		// the queued tasks evaluate.
		Cache cache = evalContext.cache == null ? defaultCache : evalContext.cache;
		filter = fastForward(filter);
		evalContext.startTime = System.nanoTime();
		String sha1 = evalContext.requestedSHA1 = filter.getSHA1();
		Value result = cache.get(sha1);
		// A cache hit is reported at once on the calling thread. The hit is skipped when an
		// interaction is set, so that case always goes through the queue.
		if (result != null && evalContext.interaction == null) {
			evalListener.onEvalResult(filter, null, result);
			return;
		}
		// An unknown queue name yields null here and then a NullPointerException, so the queue
		// must be created before eval is called.
		QueueHandler queueHandler = queuesByName.get(queueName);
		// This wrapper stamps endTime on each result and always passes a null argName on to the
		// caller's listener.
		queueHandler.queue.offer(new PreEval(filter, evalContext, new EvalListener() {
			@Override
			public void onEvalResult(Filter filter, String argName, Value result) {
				debugLogQueues();
				evalContext.endTime = System.nanoTime();
				evalListener.onEvalResult(filter, null, result);
			}

			@Override
			public void onEvalPartialResult(Filter filter, String argName, Value result) {
				debugLogQueues();
				evalContext.endTime = System.nanoTime();
				evalListener.onEvalPartialResult(filter, null, result);
			}

			@Override
			public void onEvalError(Filter filter, String argName, String message) {
				evalListener.onEvalError(filter, null, message);
			}
		}));
	}

	/**
	 * Threads start at once through resume. sleep is in seconds, and each thread waits that long
	 * after every task it takes.
	 */
	public void createQueue(String queueName, int threadCount, float sleep) {
		QueueHandler queueHandler = new QueueHandler();
		queueHandler.threadCount = threadCount;
		queueHandler.sleep = sleep;
		queueHandler.queue = new LinkedBlockingQueue<MultithreadedEvaluator.EvalTask>();
		queueHandler.resume();
		queuesByName.put(queueName, queueHandler);
	}

	/**
	 * Threads check the flag only between tasks, so a thread blocked in take on an empty queue
	 * exits only after the next task arrives and has been run.
	 */
	public void pause() {
		paused = true;
		defaultCache.stopGarbageCollection();
	}

	/**
	 * Each handler is topped up to its threadCount. Threads that have not yet left the pool are
	 * counted, so no thread is added for them.
	 */
	public void resume() {
		paused = false;
		for (final QueueHandler queueHandler : queuesByName.values()) {
			queueHandler.resume();
		}
		defaultCache.startGarbageCollection();
	}

	/**
	 * Estimates the cost of a filter tree without evaluating it. A cached node is given a
	 * computation time of 0 and its arguments are not visited, so cached subtrees add nothing to
	 * the total. Each visited node is recorded in resultCache, and declared to the task under its
	 * hashCode.
	 */
	public PreValue preEval(Filter filter, HashMap<Filter, PreValue> resultCache, Task task,
			EvalContext evalContext) {
		Cache cache = evalContext.cache != null ? evalContext.cache : defaultCache;
		filter = fastForward(filter);
		PreValue result;
		if (filter instanceof Constant) {
			result = filter.preEval(null, evalContext);
		} else {
			Value cachedValue = null;
			// In preview-mode, we first try the resized (smaller) version of a
			// bitmap.
			if (!(filter instanceof ImageFilter) || !evalContext.preview
					|| (cachedValue = cache.get(getSizeCapSHA1(filter.getSHA1(evalContext),
							evalContext.maxBitmapSize))) == null) {
				// Try the full (not resized) item
				cachedValue = cache.get(filter.getSHA1(evalContext));
			}
			if (cachedValue != null) {
				Object value = cachedValue.getValue();
				result = PreValue.createWithSHA1(value, null, Type.getType(value), 0);
			} else {
				HashMap<String, PreValue> argValues = null;
				int argCount = filter.getArgCount();
				if (argCount > 0) {
					argValues = new HashMap<String, PreValue>();
					for (int i = 0; i < argCount; i++) {
						String argName = filter.getArgName(i);
						PreValue argPreValue = preEval(filter.getArg(argName), resultCache, task, evalContext);
						argValues.put(argName, argPreValue);
					}
				}
				result = filter.preEval(argValues, evalContext);
			}
		}
		if (resultCache != null) {
			resultCache.put(filter, result);
		}
		if (task != null) {
			task.declareTaskItem(Integer.toString(filter.hashCode()),
					(float) result.getComputationTime());
		}
		return result;
	}

	/**
	 * Validates the args of a filter against the bitmap type of one of its
	 * pre-evaluated args.
	 * 
	 * @param model
	 *            Supplies the data provider.
	 * @param filter
	 *            Filter to validate.
	 * @param maxBitmapSize
	 *            The maximum bitmap size.
	 * 
	 * @return The filter's verdict, or false if there is no bitmap arg.
	 */
	public boolean validateArgs(Model model, Filter filter, int maxBitmapSize) {
		// The temporary context uses getCache(), which returns this same default cache, so the
		// arguments and the final lookup read one cache. The cap and the data provider are set on
		// this context only, so no caller's context changes.
		Cache cache = defaultCache;
		filter = fastForward(filter);
		EvalContext evalContextTemp = new EvalContext(null);
		evalContextTemp.cache = getCache();
		evalContextTemp.maxBitmapSize = maxBitmapSize;
		evalContextTemp.dataProvider = model.dataProvider;
		int argCount = filter.getArgCount();
		HashMap<String, PreValue> argPreValues = new HashMap<String, PreValue>();
		for (int i = 0; i < argCount; i++) {
			String argName = filter.getArgName(i);
			PreValue argPreValue = preEval(filter.getArg(argName), null, null, evalContextTemp);
			argPreValues.put(argName, argPreValue);
		}
		PreValue result = filter.preEval(argPreValues, evalContextTemp);
		// A cached value fills a result that preEval left empty, and its computation time is set
		// to 0.
		Value value = cache.get(filter.getSHA1());
		if (value != null && result.getValue() == null) {
			result.setValue(value.getValue());
			result.setComputationTime(0);
		}
		// Only the argument under this one decoded name is checked. If that argument is missing or
		// is not a bitmap type, the method returns false without asking the filter.
		PreValue imageResult = argPreValues.get(StringDecoder2.decode(""));
		if (imageResult != null && imageResult.getType() instanceof zpfr.filter.type.Bitmap) {
			zpfr.filter.type.Bitmap bitmapType = (zpfr.filter.type.Bitmap) imageResult.getType();
			return filter.validateArgs(bitmapType.getWidth(), bitmapType.getHeight(),
					evalContextTemp.maxBitmapSize, argPreValues);
		}
		return false;
	}

	/**
	 * An empty map gives 0.
	 */
	public float getTotalComputationTime(HashMap<Filter, PreValue> preValues) {
		Iterator<PreValue> prevalueIterator = preValues.values().iterator();
		float totalComputationTime = 0;
		while (prevalueIterator.hasNext()) {
			totalComputationTime += prevalueIterator.next().getComputationTime();
		}
		return totalComputationTime;
	}

	protected static class ComputationTime {
		public float time = 0;
	}

	/**
	 * The first task queued for each eval. It decides whether a preview pass runs before the full
	 * pass.
	 */
	public class PreEval extends EvalTask {
		public Filter filter;
		public float totalComputationTime;

		public PreEval(Filter filter, EvalContext evalContext, EvalListener evalListener) {
			super(evalContext, evalListener);
			this.filter = fastForward(filter);
		}

		@Override
		public void run(final BlockingQueue<EvalTask> queue) {
			Cache cache = evalContext.cache == null ? defaultCache : evalContext.cache;
			long preevalStartTime = System.nanoTime();
			HashMap<Filter, PreValue> preValues = new HashMap<Filter, PreValue>();
			// This first estimate passes the task, so it also declares the task items. The later
			// estimates pass null.
			preEval(filter, preValues, evalContext.task, evalContext);
			totalComputationTime = getTotalComputationTime(preValues);
			preValues.clear();
			// The test is written as !(time <= 0.1), so an estimate of NaN also counts as slow and
			// takes the preview path.
			if (!evalContext.preview && filter.isPreviewable()
					&& !(totalComputationTime <= MAX_COMPUTE_TIME_WITHOUT_PREVIEW)) {
				final int savedMaxBitmapSize = evalContext.maxBitmapSize;
				int i = PREVIEW_SIZES.length - 1;
				// The context must be a PapActivity, or this cast throws ClassCastException.
				float previewMaxComputeTime = ((PapActivity) evalContext.context).getSettings().previewMaxComputeTime;
				boolean firstFit = false;
				// This local shadows the field, so the field keeps the first full-size estimate.
				float totalComputationTime;
				// Try smaller preview sizes until one is estimated to be fast
				// enough.
				do {
					evalContext.maxBitmapSize = PREVIEW_SIZES[i];
					preValues.clear();
					preEval(filter, preValues, null, evalContext);
					totalComputationTime = getTotalComputationTime(preValues);
					if (totalComputationTime < previewMaxComputeTime) {
						firstFit = true;
					}
					i--;
				} while (totalComputationTime > previewMaxComputeTime && i > 0);
				if (!firstFit) {
					evalContext.maxBitmapSize = PREVIEW_SIZES[0];
				}
				// The child PrepareEvals share this same EvalContext, so all of them see preview
				// mode and the chosen cap.
				evalContext.preview = true;
				long preprev = System.nanoTime();
				queue.offer(new PrepareEval(filter, evalContext, null, new EvalListener() {
					@Override
					public void onEvalResult(Filter filter, String argName, Value result) {
						if (evalContext.task != null) {
							evalContext.task.unlockProgress();
						}
						long eval1EndTime = System.nanoTime();
						if (evalContext.task != null) {
							// Lowers a non-positive task priority to -1 once the preview has been
							// delivered.
							if (evalContext.task.getPriority() <= 0) {
								evalContext.task.setPriority(-1);
							}
						}
						evalListener.onEvalPartialResult(PreEval.this.filter, null, result);
						// Continue with the full-size evaluation.
						evalContext.maxBitmapSize = savedMaxBitmapSize;
						evalContext.preview = false;
						evalContext.startTime = System.nanoTime();
						evalContext.transformTime = evalContext.computeTime = 0;
						evalContext.evaluatedFilterNames.clear();
						evalContext.evaluatedFilterSHA1s.clear();
						queuePrepareEval(queue);
					}

					@Override
					public void onEvalError(Filter filter, String argName, String message) {
						evalListener.onEvalError(PreEval.this.filter, null, message);
					}
				}));
			} else {
				queuePrepareEval(queue);
			}
		}

		/**
		 * Queues the full-size pass with a null argName. Results and errors are reported against
		 * PreEval's filter.
		 */
		private void queuePrepareEval(final BlockingQueue<EvalTask> queue2) {
			queue2.offer(new PrepareEval(filter, evalContext, null, new EvalListener() {
				@Override
				public void onEvalResult(Filter filter, String argName, Value result) {
					evalListener.onEvalResult(PreEval.this.filter, null, result);
				}

				@Override
				public void onEvalError(Filter filter, String argName, String message) {
					evalListener.onEvalError(PreEval.this.filter, null, message);
				}
			}));
		}
	}

	public void debugLogQueues() {
		for (QueueHandler queueHandler : queuesByName.values()) {
		}
	}

	public String getQueueSizes() {
		// Builds one name-and-size entry per queue. The order follows HashMap iteration, not the
		// order in which queues were created.
		String result = "";
		for (String queueName : queuesByName.keySet()) {
			result += queueName + "" + queuesByName.get(queueName).queue.size() + " ";
		}
		return result + "";
	}

	/**
	 * Owns one blocking queue and the threads that drain it. threadPool is guarded by this
	 * handler's monitor.
	 */
	public class QueueHandler {
		public int threadCount;
		public float sleep;
		public BlockingQueue<EvalTask> queue;
		public ArrayList<Thread> threadPool = new ArrayList<Thread>();

		public synchronized void newThread() {
			final QueueHandler queueHandler = this;
			Thread thread = new Thread() {
				@Override
				public void run() {
					// loop until paused
					while (!paused) {
						try {
							EvalTask task = queueHandler.queue.take();
							// A task whose Task is already canceled is not run. Its listener
							// receives an error instead.
							if (task.evalContext.task == null || !task.evalContext.task.isCanceled()) {
								boolean isOutOfMemoryError;
								boolean canceled;
								// Retry the task after freeing cache memory on
								// out-of-memory errors.
								do {
									isOutOfMemoryError = false;
									// canceled starts true and the finally block clears it unless
									// the task was canceled, so the loop retries only after an
									// out-of-memory error on a task that is still live.
									canceled = true;
									try {
										task.run(queueHandler.queue);
									} catch (OutOfMemoryError outOfMemoryError) {
										// Dropping the reserve array gives the handler room to
										// work in while it frees cache memory.
										freememPlaceHolder = null;
										task.evalContext.outOfMemoryErrors++;
										// The counter lives in the EvalContext, so every task of
										// one evaluation shares it. Errors 1 to 4 shrink the cache
										// by steps and retry. The fifth cancels the task, or
										// reports an error when there is no task, and does not
										// retry.
										if (task.evalContext.outOfMemoryErrors <= 4) {
											switch (task.evalContext.outOfMemoryErrors) {
											case 1:
												defaultCache.freeMemory(CACHE_SIZE * 2 / 4);
												break;
											case 2:
												defaultCache.freeMemory(CACHE_SIZE * 1 / 4);
												break;
											case 3:
												defaultCache.freeMemory(CACHE_SIZE * 1 / 8);
												break;
											default:
												defaultCache.freeMemory(0);
												break;
											}
											isOutOfMemoryError = true;
										} else {
											if (task.evalContext.task != null) {
												task.evalContext.task.cancel();
											} else {
												task.evalListener.onEvalError(null, null, StringDecoder2.decode(""));
											}
										}
										try {
											// If the reserve cannot be allocated again, the task
											// is canceled with a message. With no task, nothing
											// more is done.
											freememPlaceHolder = new int[FREEMEM_WORK_MEMORY_SIZE];
										} catch (OutOfMemoryError outOfMemoryError2) {
											if (task.evalContext.task != null) {
												task.evalContext.task.cancel(StringDecoder2.decode(""));
											}
										}
									} catch (final Throwable throwable) {
										Crash.logException(throwable);
										task.evalListener.onEvalError(null, null, StringDecoder2.decode(""));
									} finally {
										if (task.evalContext.task == null || !task.evalContext.task.isCanceled()) {
											canceled = false;
										}
									}
								} while (isOutOfMemoryError && !canceled);
							} else {
								task.evalListener.onEvalError(null, null, StringDecoder2.decode(""));
							}
							// A sleep of 0 gives no pause between tasks.
							Thread.sleep((int) (queueHandler.sleep * 1000));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Removing the thread under the handler's lock keeps the pool count correct
					// for resume, which may then start replacements.
					synchronized (queueHandler) {
						queueHandler.threadPool.remove(this);
					}
				}
			};
			threadPool.add(thread);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}

		public synchronized void resume() {
			while (threadPool.size() < threadCount) {
				newThread();
			}
		}
	}

	/**
	 * onEvalPartialResult does nothing by default. Only the preview path in PreEval calls it.
	 */
	public abstract static class EvalListener {
		public abstract void onEvalResult(Filter filter, String argName, Value value);

		public void onEvalPartialResult(Filter filter, String argName, Value value) {
		}

		public abstract void onEvalError(Filter filter, String argName, String message);
	}

	/**
	 * An inner class, so tasks can reach the evaluator's cache and fastForward. run receives the
	 * queue so a task can queue follow-up tasks on the same queue.
	 */
	public abstract class EvalTask {
		public EvalListener evalListener;
		public EvalContext evalContext;

		public EvalTask(EvalContext evalContext, EvalListener evalListener) {
			this.evalContext = evalContext;
			this.evalListener = evalListener;
		}

		public abstract void run(BlockingQueue<EvalTask> queue);
	}

	public class PrepareEval extends EvalTask {
		/**
		 * Filled both by run and by the children's callbacks on other threads, always while
		 * holding this PrepareEval's lock. finish sets it to null.
		 */
		public HashMap<String, Value> argValues = new HashMap<String, Value>();
		/**
		 * The name under which this result is delivered to the parent. It is null for the root.
		 */
		public String argName;
		/**
		 * Set once a FinishEval has been queued. Any later run returns at once.
		 */
		public boolean finishing = false;
		public Filter filter;
		public int n;

		public PrepareEval(Filter filter, EvalContext evalContext, String argName,
				EvalListener evalListener) {
			super(evalContext, evalListener);
			this.filter = fastForward(filter);
			this.argName = argName;
		}

		@Override
		public void run(final BlockingQueue<EvalTask> taskQueue) {
			Cache cache = evalContext.cache == null ? defaultCache : evalContext.cache;
			if (finishing) {
				return;
			}
			if (argValues == null) {
				argValues = new HashMap<String, Value>();
			}
			n = filter.getArgCount();
			HashMap<String, Value> temporarySubresults = new HashMap<String, Value>();
			HashMap<String, String> temporarySubfilterSHA1s = new HashMap<String, String>();
			// Holding the lock for the whole scan stops a child that finishes quickly on another
			// thread from completing the arguments and finishing while this loop is still running.
			synchronized (this) {
				for (int i = 0; i < n; i++) {
					String argNameLocal = filter.getArgName(i);
					Filter argFilter = filter.getArg(argNameLocal);
					argFilter = fastForward(argFilter);
					String argFilterSHA1 = argFilter.getSHA1();

					Value cachedValueInResultCache = null;
					// Constants are evaluated inline and never looked up in the cache.
					if (argFilter instanceof Constant) {
						// Get value without cache.
						Value result = ((Constant) argFilter).eval(evalContext.task, temporarySubresults,
								argFilterSHA1, evalContext);
						argValues.put(argNameLocal, result);
					} else {
						if (evalContext.preview) {
							cachedValueInResultCache = cache.get(getSizeCapSHA1(argFilterSHA1,
									evalContext.maxBitmapSize));
						}

						// If the filter wants a full-size argument, the raw lookup is done even
						// after a capped hit, and a raw hit then replaces the capped one.
						boolean prioritizeFullsizeForPreviewArg = filter
								.prioritizeFullsizeForPreviewArg(argNameLocal);
						Value cachedValueInRawResultCache = null;
						if (cachedValueInResultCache == null || prioritizeFullsizeForPreviewArg) {
							cachedValueInRawResultCache = cache.get(argFilterSHA1);
							if (cachedValueInRawResultCache != null
									&& cachedValueInResultCache != null) {
								cachedValueInResultCache = null;
							}
						}
						if (cachedValueInResultCache != null) {
							argValues.put(argNameLocal, cachedValueInResultCache);
							if (evalContext.preview) {
								evalContext.previewCachedFilters++;
							} else {
								evalContext.cachedFilters++;
							}
						} else if (cachedValueInRawResultCache != null) {
							// A full-size argument that the filter prioritizes is passed unscaled.
							// Otherwise transformIfNeeded applies the cap and the preview key.
							if (prioritizeFullsizeForPreviewArg) {
								argValues.put(argNameLocal, cachedValueInRawResultCache);
							} else {
								Value transformedArgValue = transformIfNeeded(
										cachedValueInRawResultCache, argFilterSHA1, evalContext);
								argValues.put(argNameLocal, transformedArgValue);
							}
							if (evalContext.preview) {
								evalContext.previewCachedFilters++;
							} else {
								evalContext.cachedFilters++;
							}
						} else {
							// Not cached: evaluate the arg first and finish once all
							// args are available.
							PrepareEval prepareEval = new PrepareEval(argFilter, evalContext, argNameLocal,
									new EvalListener() {
										@Override
										public void onEvalResult(Filter resultFilter, String resultArgName,
												Value argValue) {
											if (evalContext.preview) {
												evalContext.previewEvaluatedFilters++;
											} else {
												evalContext.evaluatedFilters++;
											}
											if (resultFilter instanceof Identity) {
												if (evalContext.preview) {
													evalContext.previewEvaluatedIdFilters++;
												} else {
													evalContext.evaluatedIdFilters++;
												}
											}
											boolean allArgs = false;
											// A null value is not stored, so it cannot complete
											// the set of arguments.
											if (argValue != null) {
												synchronized (PrepareEval.this) {
													argValues.put(resultArgName, argValue);
													allArgs = allArgsComputed();
												}
											}
											synchronized (PrepareEval.this) {
												// The finishing check keeps a single FinishEval when
												// both the last child callback and the check after
												// the scan see every argument present.
												if (allArgs && !finishing) {
													for (String key : argValues.keySet()) {
													}
													finish(taskQueue);
												}
											}
										}

										@Override
										public void onEvalError(Filter filter, String argName,
												String message) {
											// Errors are passed up under this task's filter and
											// argName, so they reach the root listener through
											// each parent.
											evalListener.onEvalError(PrepareEval.this.filter,
													PrepareEval.this.argName, message);
										}
									});
							taskQueue.offer(prepareEval);
						}
					}
				}
			}
			// When every argument came from the cache or from constants, or the filter has no
			// arguments (n is 0), the task finishes here. Example: two cached arguments give a
			// size of 2 equal to n of 2.
			synchronized (this) {
				if (allArgsComputed() && !finishing) {
					for (String key : argValues.keySet()) {
					}
					finish(taskQueue);
				}
			}
		}

		public boolean allArgsComputed() {
			// Returns false after finish, because argValues is then null.
			return argValues != null && argValues.size() == n;
		}

		/**
		 * Called only while holding this task's lock. The map passes to FinishEval, and dropping
		 * the reference here ends this task's use of it.
		 */
		public final void finish(BlockingQueue<EvalTask> taskQueue) {
			FinishEval finishEval = new FinishEval(filter, evalContext, argName,
					argValues, evalListener);
			taskQueue.offer(finishEval);
			finishing = true;
			argValues = null;
		}

	}

	public class FinishEval extends EvalTask {
		public Filter filter;
		public String argName;
		public HashMap<String, Value> argValues = new HashMap<String, Value>();

		public FinishEval(Filter filter, EvalContext evalContext, String argName,
				HashMap<String, Value> argValues, EvalListener evalListener) {
			super(evalContext, evalListener);
			this.filter = filter;
			this.argValues = argValues;
			this.argName = argName;
		}

		@Override
		public void run(BlockingQueue<EvalTask> taskQueue) {
			String evalAbortError = StringDecoder2.decode("");
			Cache cache = evalContext.cache == null ? defaultCache : evalContext.cache;
			long finishEvalStartTime = System.nanoTime();
			try {
				Value evalResult = filter.eval(evalContext.task, argValues, filter.getSHA1(), evalContext);
				long finishEvalEndTime = System.nanoTime();
				Value scaledValue = transformIfNeeded(evalResult,
						evalResult != null ? evalResult.getSHA1() : "", evalContext);
				long transformEndTime = System.nanoTime();
				evalContext.addComputeTime(finishEvalEndTime - finishEvalStartTime);
				evalContext.addTransformTime(transformEndTime - finishEvalEndTime);
				for (Value value : argValues.values()) {
					value.getSHA1();
				}
				// Clears the map once the filter has its result, releasing the argument values.
				argValues.clear();
				argValues = null;
				Object actualResult;
				if (evalResult != null) {
					String evalResultStoreSHA1;
					// Preview results are stored under the size-capped SHA1.
					if (evalContext.preview && scaledValue != null) {
						evalResultStoreSHA1 = scaledValue.getSHA1();
					} else {
						evalResultStoreSHA1 = evalResult.getSHA1();
					}
					if (scaledValue != null) {
						actualResult = scaledValue.getValue();
					} else {
						actualResult = evalResult.getValue();
					}
					if (evalContext.progressiveState != null) {
						// A progressive state is returned in place of the result and is cleared
						// after one use. It is never cached.
						Log.d(TAG, StringDecoder2.decode(""));
						// The progressive state is returned instead and not cached.
						actualResult = evalContext.progressiveState;
						evalContext.progressiveState = null;
					} else {
						// The cost is in seconds, covering the eval plus the transform. Example:
						// 250,000,000 ns times 1e-9 gives 0.25.
						cache.set(evalResultStoreSHA1, actualResult,
								1e-09 * (transformEndTime - finishEvalStartTime));
						if (filter instanceof ImageFilter) {
							((ImageFilter) filter).tagLastSHA1(evalContext, evalResultStoreSHA1);
						}
					}
					// A task canceled during the eval gets an abort error, so its result is not
					// processed further.
					if (evalContext.task != null && evalContext.task.isCanceled()) {
						// The task may have been canceled meanwhile; report an
						// error so that the result is not processed further.
						evalListener.onEvalError(null, null, evalAbortError);
					} else {
						// The listener receives the possibly scaled value, labeled with the
						// unscaled result's SHA1.
						evalListener.onEvalResult(filter, argName,
								Value.createWithSHA1(actualResult, evalResult.getSHA1()));
					}
				} else {
					evalListener.onEvalError(filter, argName, StringDecoder2.decode(""));
				}
			} catch (EvalException evalException) {
				Crash.logException(evalException);
				evalListener.onEvalError(filter, argName, StringDecoder2.decode("") + evalException);
			} catch (TaskCanceledException e) {
				evalListener.onEvalError(null, null, evalAbortError);
			} catch (final OutOfMemoryError oome) {
				throw oome;
			} catch (final Throwable throwable) {
				throwable.printStackTrace();
				Crash.logException(throwable);
				evalListener.onEvalError(filter, argName, StringDecoder2.decode("") + throwable);
			}
		}
	}

	public String getTaskHashCode(EvalContext evalContext) {
		// Uses a decoded placeholder when there is no Task, and otherwise the Task's hashCode in
		// decimal.
		return evalContext.task == null ? StringDecoder2.decode("") : "" + evalContext.task.hashCode();
	}

	public Cache getCache() {
		return defaultCache;
	}

	public static String debugGetFilterType(Filter filter) {
		return filter.getClass().getName() + "" + debugGetFilterDepth(filter) + "";
	}

	/**
	 * Follows one named argument at a time down the chain and counts each step that does not land
	 * on an Identity. The null that ends the chain is counted too, so a filter with no such
	 * argument returns 1.
	 */
	public static int debugGetFilterDepth(Filter filter) {
		int depth = 0;
		do {
			filter = filter.getArg(StringDecoder2.decode(""));
			if (!(filter instanceof Identity)) {
				depth++;
			}
		} while (filter != null);
		return depth;
	}

	public static String getAbbreviatedSHA1(String sha1) {
		// A SHA1 longer than 6 characters is cut to its first 4 characters plus a literal suffix.
		// Shorter ones are returned whole, and null gives a decoded placeholder.
		return sha1 != null ? sha1.length() > 6 ? sha1.substring(0, 4) + "" : sha1 : StringDecoder2.decode("");
	}

	public void runOnQueue(String string, EvalTask evalTask) {
		// An unknown queue name silently drops the task, whereas eval throws in that case.
		QueueHandler queueHandler = queuesByName.get(string);
		if (queueHandler != null) {
			queueHandler.queue.offer(evalTask);
		}
	}

	public Filter fastForward(Filter filter) {
		// Every task resolves its filters through this method, so all cache keys are taken from
		// the fast-forwarded filter.
		return filter.fastForward();
	}

	public int getRecommendedMaxBitmapSize(int prefWidth, int prefHeight) {
		// Returns the smallest preview cap at or above the preferred area, or the area itself when
		// it exceeds every cap. Example: 100x100 (10000) gives 32000, and 500x400 (200000) gives
		// 200000.
		int maxSize = prefWidth * prefHeight;
		for (int i = 0; i < PREVIEW_SIZES.length; i++) {
			if (maxSize <= PREVIEW_SIZES[i]) {
				maxSize = PREVIEW_SIZES[i];
				break;
			}
		}
		return maxSize;
	}
}
