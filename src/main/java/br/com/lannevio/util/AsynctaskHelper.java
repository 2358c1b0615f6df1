package br.com.lannevio.util;

import android.os.AsyncTask;

/**
 * Executa AsyncTasks em paralelo (THREAD_POOL_EXECUTOR), e não na fila serial padrão.
 */
public class AsynctaskHelper {

    private AsynctaskHelper() {
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
