package com.welrano.utils.network;

/**
 * The HTTP adapter PTNetworkUtil builds its requests on.
 */
public interface HttpAdapterFactory {
}
