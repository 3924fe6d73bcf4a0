/*
 * Routes an intercepted call point, identified by p and by whether it is static, either to a
 * supplied Extension or, when none is given, to the first registered DispatchListener that accepts
 * it. Callers probe with tryHandle and then run execute or executeVoid, or use dispatch, which
 * does both. A listener chosen by tryHandle is kept in a per-thread slot that execute and
 * executeVoid consume and clear, so both calls must happen on the same thread and in that order.
 */
package unnamed;

import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class ExtensionDispatcher {

    private static CopyOnWriteArrayList<DispatchListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * One pending listener per thread: tryHandle sets it, and execute or executeVoid removes it.
     */
    private static ThreadLocal<DispatchListener> pendingListener = new ThreadLocal<>();

    /**
     * Leaves handled false and result null when nothing claims the call.
     */
    public static DispatchResult dispatch(Object[] args, Object ptThis, Extension extension, boolean isStatic, int p, Class[] pClz, Class rClz) {
        final DispatchResult redirectResult = new DispatchResult();

        if (tryHandle(args, ptThis, extension, isStatic, p, pClz, rClz)) {
            redirectResult.handled = true;
            redirectResult.result = execute(args, ptThis, extension, isStatic, p, pClz, rClz);
        }
        return redirectResult;
    }

    /**
     * Replacing the ThreadLocal drops every thread's pending selection together with all
     * listeners.
     */
    public static void reset() {
        listeners = new CopyOnWriteArrayList<>();
        pendingListener = new ThreadLocal<>();
    }

    /**
     * The key has the form "::<isStatic>:<p>"; an instance point 7 gives "::false:7". The same key
     * is passed to both Extension.handle and invoke.
     */
    private static String buildKey(boolean isStatic, int p) {
        String key = "";
        try {
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append("::");
            keyBuilder.append(isStatic);
            keyBuilder.append(":");
            keyBuilder.append(p);
            key = keyBuilder.toString();
        } catch (Exception e) {
        }
        return key;
    }

    private static void notifyListeners(String trace) {
        if (listeners == null) return;
        for (DispatchListener listener : listeners) {
            listener.onDispatch(trace);
        }
    }

    /**
     * 添加监听器。
     *
     * @param listener DispatchListener
     * @return 是否添加成功。
     */
    public synchronized static boolean addListener(DispatchListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // addIfAbsent rejects a listener that is already registered and returns false.
        return listeners.addIfAbsent(listener);
    }

    /**
     * 拼接消息参数和点位插桩信息
     *
     * @param args     消息参数
     * @param ptThis   This指针
     * @param isStatic 是否static点位
     */
    private static Object[] appendArgs(Object[] args, Object ptThis, boolean isStatic) {
        // 拼装 SDK 返回参数
        final int argLen = args == null ? 0 : args.length;
        // Instance points get one extra slot for the this reference, so args [a, b] become [a, b,
        // this]; static points get a plain copy. Null args stay null, and no this reference is
        // added.
        final int retArgLen = isStatic ? argLen : (argLen + 1);
        Object[] retArgs = args == null ? null : new Object[retArgLen];
        if (args == null) {
            return retArgs;
        }
        // 1 拼装原始参数
        int index = 0;
        for (; index < argLen; index++) {
            retArgs[index] = args[index];
        }
        // 2 拼装This指针
        if (!isStatic) {
            retArgs[index] = ptThis;
        }
        return retArgs;
    }

    /**
     * 移除通知回调
     *
     * @param listener DispatchListener
     * @return 是否移除成功
     */
    public synchronized static boolean removeListener(DispatchListener listener) {
        if (listeners == null) return false;
        return listeners.remove(listener);
    }


    /**
     * 测试是否处理过扩展。
     *
     * @param args     消息参数
     * @param ptThis   This指针
     * @param isStatic 是否静态点位
     * @param p        点位编号
     * @return true 表示处理过扩展
     */
    public static boolean tryHandle(Object[] args, Object ptThis, Extension extension, boolean isStatic, int p, Class[] pClz, Class rClz) {
        // 进入测试扩展流程
        // 扩展不存在
        if (extension == null) {
            // Without an extension, the first listener in registration order whose canHandle
            // returns true wins and is remembered for this thread.
            if (listeners == null || listeners.isEmpty()) {
                return false;
            }

            for (DispatchListener listener : listeners) {
                if (listener.canHandle(new DispatchEvent(args, ptThis, isStatic, p, pClz, rClz))) {
                    pendingListener.set(listener);
                    return true;
                }
            }

            return false;
        }


        // 开始测试扩展
        String key = buildKey(isStatic, p);
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        Object[] retArgs = appendArgs(args, ptThis, isStatic);
        try {
            // Exceptions from the extension's probe count as not handled.
            return extension.handle(key, retArgs);
        } catch (Throwable e) {
            return false;
        }
    }

    public static Object execute(Object[] args, Object ptThis, Extension extension, boolean isStatic, int p, Class[] pClz, Class rClz) {
        Object retVal = null;

        // 扩展不存在
        if (extension == null) {
            DispatchListener listener = pendingListener.get();
            // Cleared before handling so a stale selection cannot carry into a later call on this
            // thread; a null listener means tryHandle chose none, and null is returned.
            pendingListener.remove();
            if (listener != null) {
                notifyListeners(listener.getName());
                retVal = listener.handle(new DispatchEvent(args, ptThis, isStatic, p, pClz, rClz));
            }
            return retVal;
        }

        // 开始执行插件逻辑
        String key = buildKey(isStatic, p);
        if (!TextUtils.isEmpty(key)) {
            notifyListeners("pt execute ,other extension will be ignore ");
            Object[] retArgs = appendArgs(args, ptThis, isStatic);
            // Unlike tryHandle, exceptions thrown by invoke reach the caller.
            retVal = extension.invoke(key, retArgs);
        }
        return retVal;
    }

    /**
     * 执行扩展或监听器，不返回结果
     */
    public static void executeVoid(Object[] args, Object ptThis, Extension extension, boolean isStatic, int p, Class[] pClz, Class rClz) {

        // 扩展不存在
        if (extension == null) {
            DispatchListener listener = pendingListener.get();
            pendingListener.remove();
            if (listener != null) {
                notifyListeners(listener.getName());
                listener.handle(new DispatchEvent(args, ptThis, isStatic, p, pClz, rClz));
            }
            return;
        }

        // 开始执行插件逻辑
        notifyListeners("pt execute ,other extension will be ignore ");
        String key = buildKey(isStatic, p);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Object[] retArgs = appendArgs(args, ptThis, isStatic);
        // The value returned by invoke is discarded.
        extension.invoke(key, retArgs);
    }
}
