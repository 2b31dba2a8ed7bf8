package net.teldalix.did.common.model.generic;

/**
 * Clase que implementarán las clases que necesiten recibir información de una transacción.
 */
public abstract class TransactionTask {
    /**
     * Recibe la respuesta de una transacción y la procesa.
     * @param result La respuesta de la transacción.
     */
    protected abstract void validateTransactionResponse(String result);
}
