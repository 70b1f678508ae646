// Stand-in for Google Play services' Task (play-services-tasks, served only as an AAR): a result
// that completes once, with a value or an exception, and runs its listeners when it does.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean m_complete = false;
    private TResult m_result;
    private Exception m_exception;
    private final List<OnCompleteListener<TResult>> m_listeners = new ArrayList<>();

    /** A task that has already succeeded with the given result. */
    public static <T> Task<T> forResult(T result) {
        // Here on Task; the library puts forResult and forException in Tasks and completes tasks
        // through TaskCompletionSource.
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    /** A task that has already failed with the given exception. */
    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<>();
        task.setException(e);
        return task;
    }

    public synchronized boolean isSuccessful() {
        return m_complete && m_exception == null;
    }

    public synchronized Exception getException() {
        return m_exception;
    }

    public synchronized TResult getResult() {
        if (!m_complete)
            throw new IllegalStateException("Task is not yet complete");
        if (m_exception != null)
            throw new RuntimeException(m_exception);
        return m_result;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (m_complete && exceptionType.isInstance(m_exception))
            throw exceptionType.cast(m_exception);
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!m_complete) {
                m_listeners.add(listener);
                return this;
            }
        }
        // Runs at once on the calling thread; the library runs this listener on the main thread.
        listener.onComplete(this);
        return this;
    }

    /** The service's side: completes the task with a result. */
    public void setResult(TResult result) {
        complete(result, null);
    }

    /** The service's side: completes the task with a failure. */
    public void setException(Exception e) {
        complete(null, e);
    }

    private void complete(TResult result, Exception e) {
        List<OnCompleteListener<TResult>> listeners;
        synchronized (this) {
            if (m_complete)
                throw new IllegalStateException("Task is already complete");
            m_complete = true;
            m_result = result;
            m_exception = e;
            listeners = new ArrayList<>(m_listeners);
            m_listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : listeners)
            listener.onComplete(this);
    }
}
