/*
 * Holds the key names of a registration server response together with plain fields for the values
 * read from it. The *Tag constants name the fields in the response, and the public string fields
 * hold the extracted values.
 */
package net.teldalix.did.common.registration.model;

public class ServerResponse {
    /**
     * The camelCase tags match the field names in the response body.
     */
    public static final String responseCodeTypeDescriptionTag = "responseCodeTypeDescription";
    public static final String responseMessageTag = "responseMessage";
    public static final String responseCodeTypeTag = "responseCodeType";
    public static final String serviceDefinitionTag = "serviceDefinition";
    public static final String organizationNameTag = "organizationName";
    public static final String authenticationFactorsTag = "authenticationFactors";
    public static final String additionalDefinitionsTag = "additionalDefinitions";
    /**
     * The RSA key entity nests the modulus and exponent tags, whose values go to the modulus and
     * exponent fields.
     */
    public static final String RSA_PUBLIC_KEY_TAG = "rsaPublicKeyEntity";
    public static final String MODULUS_TAG = "modulus";
    public static final String EXPONENT_TAG = "exponent";
    /**
     * The DSA key entity nests y, p, q and g, and these four values go to the fields of the same
     * names.
     */
    public static final String DSA_PUBLIC_KEY_TAG = "dsaPublicKeyEntity";
    public static final String Y_TAG = "y";
    public static final String P_TAG = "p";
    public static final String Q_TAG = "q";
    public static final String G_TAG = "g";

    /**
     * All fields start as null and stay null for any value missing from the response.
     */
    public String responseMessage;
    public String responseCodeType;
    public String exponent;
    public String modulus;
    public String y;
    public String p;
    public String q;
    public String g;
    public String serviceDefinition;

}
