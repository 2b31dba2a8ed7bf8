package net.teldalix.did.common.model.generic;

/**
 * Interfaz que deberán implementar las clases que quieran ejecutar una tarea en segundo plano mediante {@link GenericTask}.
 * @param <T> El tipo del objeto de retorno.
 */
public interface IGenericTask<T> {
    /**
     * Método que implementará la ejecución de la llamada al servidor.
     * @return El resultado de la llamada.
     */
    T connectionRequest();

    /**
     * Recibe la respuesta del servidor y la procesa.
     * @param result El resultado de la llamada al servidor.
     */
    void validateServerResponse(T result);
}
