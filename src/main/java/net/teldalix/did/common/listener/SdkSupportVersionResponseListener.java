package net.teldalix.did.common.listener;

/**
 * Interfaz destinada a informar de la versión del sdk utilizada por el dispositivo móvil
 * en el momento de realizar cualquier llamada al Servidor DetectID desde el sdk.
 */
public interface SdkSupportVersionResponseListener {
    /**
     * Método que informa de si la versión del sdk que utiliza el dispositivo móvil
     * es compatible con el Servidor DetectID o no, en caso de que sea compatible devuelve
     * el valor booleano true en caso de que no sea compatible devuelve el valor booleano false.
     *
     * @param sdkSupported Valor booleano en función de la compatibilidad de la versión del sdk.
     */
    void onSuccessResponse(boolean sdkSupported);

    /**
     * Método que informa de que ha habido un error en el proceso de verificación y en ese
     * caso no se ha podido saber si el sdk es compatible o no.
     */
    void onFailedResponse();
}
