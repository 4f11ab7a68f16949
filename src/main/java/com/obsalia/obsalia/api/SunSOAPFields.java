/*
 * Names of the request parameters, used as element names by the SOAP body builder.
 */
package com.obsalia.obsalia.api;

public final class SunSOAPFields {
    public static final String PAGE = "page";
    public static final String COUNT = "count";
    public static final String ID = "id";
    public static final String FROM = "from";
    public static final String TO = "to";
}
