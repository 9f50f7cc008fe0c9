/*
 * Route event callbacks: closeAndRetry takes no data, and route hands over a non-null Route.
 */
package com.dranoro.xingjing.imbase.socket;

import org.jetbrains.annotations.NotNull;

public interface RouteEventListener {
    void closeAndRetry();

    void route(@NotNull Route route);
}
