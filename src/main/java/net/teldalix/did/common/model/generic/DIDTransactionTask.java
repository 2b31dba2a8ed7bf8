package net.teldalix.did.common.model.generic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.teldalix.did.application.ConnectionHelper;

/**
 * Clase para ejecutar todas las conexiones de transacciones en un hilo secundario o background.
 */
public class DIDTransactionTask extends AsyncTask<ArrayList<String>, Void, String> {
    private TransactionTask delegate;
    private ConnectionHelper connection;

    /**
     * Constructor que inicializa los parámetros necesarios.
     *
     * @param delegate El delegado para devolver el resultado.
     * @param context El contexto actual.
     */
    public DIDTransactionTask(TransactionTask delegate, Context context) {
        this.delegate = delegate;
        this.connection = new ConnectionHelper(context);
    }

    /**
     * Ejecuta una llamada al servidor.
     *
     * @param arrayLists Los argumentos necesarios para la llamada.
     * @return El resultado de la llamada.
     */
    @Override
    protected String doInBackground(ArrayList<String>... arrayLists) {
        // Only the first list is used. It must hold the encrypted content at index 0 and the
        // server at index 1, or get throws IndexOutOfBoundsException.
        ArrayList<String> parameters = arrayLists[0];
        String encryptedContent = parameters.get(0);
        String server = parameters.get(1);
        return connection.postConfirmTransaction(encryptedContent, server);
    }

    /**
     * Envía la respuesta al delegado.
     *
     * @param s La respuesta del servidor.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the main thread once doInBackground returns. The server result is passed on
        // unchanged.
        delegate.validateTransactionResponse(s);
    }
}
