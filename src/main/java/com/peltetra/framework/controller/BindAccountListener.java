package com.peltetra.framework.controller;

/**
 * Type of UserMovgaall.bindAccountListener; bind results reach the login listener as codes 32/33/34.
 */
public interface BindAccountListener {
}
