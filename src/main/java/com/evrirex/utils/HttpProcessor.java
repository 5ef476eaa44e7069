package com.evrirex.utils;

import java.util.Map;

public interface HttpProcessor {

    /**
     * Get the reply data.
     * 
     * @param params
     *            Request parameters.
     * @param headers
     *            Request headers.
     * @return The response bytes.
     */
    public abstract byte[] process(Map<String, String> params, Map<String, String> headers);

}
