package net.teldalix.did.common.model.generic;

import android.os.AsyncTask;

/**
 * Clase para ejecutar conexiones con el servidor en un hilo secundario o background.
 * @param <T> El tipo del resultado de la llamada.
 */
public class GenericTask<T> extends AsyncTask<Void, Void, T> {
    private IGenericTask<T> iGenericTask;

    /**
     * Constructor que inicializa los parámetros necesarios.
     * @param iGenericTask El delegado a utilizar.
     */
    public GenericTask(IGenericTask<T> iGenericTask) {
        this.iGenericTask = iGenericTask;
    }

    /**
     * Runs off the main thread, so connectionRequest must not touch views. Its result reaches
     * validateServerResponse on the main thread.
     */
    @Override
    protected T doInBackground(Void... voids) {
        return iGenericTask.connectionRequest();
    }

    /**
     * Recibe la respuesta del servidor y la envía a su delegado correspondiente.
     * @param t La respuesta del servidor.
     */
    @Override
    protected void onPostExecute(T t) {
        iGenericTask.validateServerResponse(t);
    }
}
