package net.teldalix.did.common.model.contract;

/**
 * Clase en formato enum para guardar las posibles respuestas por parte del servidor
 * de DetectID a un modelo.
 */
public enum DetectIDServerResponse {
    DETECT_ID_SERVER_RESPONSE_99("99"),
    DETECT_ID_SERVER_RESPONSE_98("98"),
    DETECT_ID_SERVER_RESPONSE_96("96");

    /**
     * The code is kept as the string the server uses, such as "98", not as a number.
     */
    private String code;

    DetectIDServerResponse(String code){
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
