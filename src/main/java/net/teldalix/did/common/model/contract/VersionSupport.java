package net.teldalix.did.common.model.contract;

/**
 * Modelo de datos para procesar las respuestas de compatibilidad de versión.
 */
public class VersionSupport {
    /**
     * Valor booleano que indica si el sdk que utiliza el dispositivo es compatible o no con la versión
     * del Servidor de DetectID.
     */
    public boolean supported;
}
