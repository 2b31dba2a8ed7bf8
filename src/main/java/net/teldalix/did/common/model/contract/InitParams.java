package net.teldalix.did.common.model.contract;

import net.teldalix.did.common.listener.SdkSupportVersionResponseListener;

/**
 * Clase para contener los parametros con los que inicializar el SDK.
 */
public class InitParams {
    private String didUrl;
    private SdkSupportVersionResponseListener sdkSupportVersionResponseListener;

    /**
     * This leaves both fields null; only the builder fills them.
     */
    public InitParams() {
    }

    /**
     * Private so that only the builder sets both values together. Neither argument is checked for
     * null.
     */
    private InitParams(final String didUrl, final SdkSupportVersionResponseListener sdkSupportVersionResponseListener) {
        this.didUrl = didUrl;
        this.sdkSupportVersionResponseListener = sdkSupportVersionResponseListener;
    }

    public String getDidUrl() {
        return didUrl;
    }

    public SdkSupportVersionResponseListener getSdkSupportVersionResponseListener() {
        return sdkSupportVersionResponseListener;
    }

    /**
     * Clase para construir la clase InitParams mediante el patrón Builder.
     */
    public static class InitParamsBuilder {
        /**
         * This holds the last instance built. Each build() call creates a new InitParams from the
         * current values. Later add calls change only later results, and build() with no add calls
         * gives null fields.
         */
        private InitParams initParamsBuilder = null;
        private String didUrlBuilder = null;
        private SdkSupportVersionResponseListener sdkSupportVersionResponseListenerBuilder = null;

        /**
         * Construye el objeto InitParams con los campos indicados anteriormente.
         *
         * @return El objeto InitParams para inicializar el SDK.
         */
        public InitParams build() {
            initParamsBuilder = new InitParams(
                didUrlBuilder,
                sdkSupportVersionResponseListenerBuilder
            );
            return initParamsBuilder;
        }

        /**
         * Añade el valor de la url del registro.
         *
         * @param didUrl La url del registro.
         * @return El objeto InitParamsBuilder para añadir más parámetros.
         */
        public InitParamsBuilder addDidUrl(String didUrl) {
            didUrlBuilder = didUrl;
            return this;
        }

        /**
         * Añade el objeto {@link SdkSupportVersionResponseListener} para recibir informacion sobre la compatibilidad del SDK.
         *
         * @param sdkSupportVersionResponseListener El listener.
         * @return El objeto InitParamsBuilder para añadir más parámetros.
         */
        public InitParamsBuilder addSdkSupportVersionResponseListener(SdkSupportVersionResponseListener sdkSupportVersionResponseListener) {
            sdkSupportVersionResponseListenerBuilder = sdkSupportVersionResponseListener;
            return this;
        }
    }
}
